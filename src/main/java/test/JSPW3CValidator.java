/*
 * Sends JSP or HTML markup to a remote markup validator and extracts the result section from its
 * HTML reply. The File overload reads and decodes the file, then hands the text to the String
 * overload. That overload strips <% ... %> blocks, builds a multipart request through
 * createJexHttpParameter, posts it and, on a 200 reply, cuts out the result with getString. Each
 * stage also prints its intermediate text to standard output.
 */
package test;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import jex.resource.net.http.JexHttpClientAdapter;
import jex.resource.net.http.JexHttpParameter;
import jex.resource.net.http.JexHttpResult;
import jex.util.JexUtil;
import jex.util.StringUtil;

public class JSPW3CValidator 
{
	/**
	 * Validator endpoint that every request from createJexHttpParameter is posted to.
	 */
	public static final String CHECK_URL = "http://validator.kldp.org/check";
	
	public static final String CHECK_STRING_START = "<h3"; /* Result가 나오는 문자열 시작 */
	public static final String CHECK_STRING_END = "</ol>"; /* Result가 나오는 문자열 끝 */
	
	public JSPW3CValidator()
	{
	
	}
	
	public String callValidator( String content , String charset , String doctype ) throws IOException
	{
		JexHttpParameter parameter = createJexHttpParameter( charset, doctype );
		parameter.setParameter( "fragment" , this.removeJSPTag( content ) );
		
		JexHttpClientAdapter client = new JexHttpClientAdapter();
		
		JexHttpResult result = client.execute( parameter );
		
		System.out.println( "\n\n\n=================================================================================" );
		
		System.out.println( this.removeJSPTag( content ) );
		
		System.out.println( "=================================================================================\n\n\n" );
		
		

		// Any status other than 200 yields null rather than an exception, so callers must check
		// for null.
		if ( result.getResponseCode() != 200 ) // HTTP 응답 오류이다.
		{
			return null;
		}
		else
		{
			String strResultString = result.getResultString();
			System.out.println( "\n\n\n=================================================================================" );
			System.out.println( strResultString );
			System.out.println( "=================================================================================\n\n\n" );
			// midx and eidx equal the marker lengths, so the slice keeps both markers: it starts
			// at the first "<h3" and ends just after the next "</ol>".
			return this.getString( strResultString , 0 , CHECK_STRING_START , CHECK_STRING_END , CHECK_STRING_START.length() , CHECK_STRING_END.length() );  
		}
	}
	
	public String callValidator( File f , String charset , String doctype ) throws IOException
	{
		FileInputStream in = null;
		
		String strContent = null;
		
		try
		{
			in = new FileInputStream( f );
			byte[] baContent = JexUtil.loadStream( in , -1 );
			
			// Without a charset the bytes are decoded with the platform default encoding.
			if ( charset != null )
			{
				strContent = new String( baContent , charset );
			}
			else
			{
				strContent = new String( baContent );
			}
		}
		finally
		{
			if ( in != null )
			{
				try { in.close(); } catch (Exception e1) {}
			}
		}
		
		
		return callValidator( strContent , charset , doctype );
	}
	
	/**
	 * Drops every <% ... %> block and keeps the text around it, so a<%x%>b becomes ab and null
	 * becomes "". With an unclosed <%, nIndex2 falls back to nIndex, so only the two characters <%
	 * are dropped: a<%x becomes ax.
	 */
	private String removeJSPTag(String s)
	{
		if ( s == null ) return "";
		
		String tmp1 = s;
		StringBuilder sbResult = new StringBuilder();
		int nIndex = 0;
		int nIndex2 = 0;
		
		while ( (nIndex = tmp1.indexOf( "<%" ) ) > -1)
		{
			sbResult.append( tmp1.substring( 0, nIndex) );
			nIndex2 = tmp1.indexOf( "%>", nIndex );
			if ( nIndex2 == -1 ) nIndex2 = nIndex;
			tmp1 = tmp1.substring(nIndex2 + 2) ;
		}
		sbResult.append(tmp1);
		System.out.println(sbResult);
		return sbResult.toString();
	}
	
	/**
	 * Returns the part of src between from and to, searching from startIndex. It returns null when
	 * src is null or shorter than startIndex, or when a marker is not found. The start moves back
	 * by midx from the end of from, and the end moves forward by eidx past the start of to. With
	 * no to, the slice runs to the end of src. With no from, it runs from index 0, not startIndex,
	 * up to to.
	 */
	public static String getString(String src, final int startIndex, String from, String to, int midx, int eidx) 
	{
 		if ((src == null) || (src.length() < startIndex))
 		{
 			return null;
 		}
 		
 		if (!StringUtil.isNull(from))
 		{
 			int nStart = src.indexOf(from, startIndex);
 			int nEnd = -1;
 			if (nStart == -1)
 			{
 				return null;
 			}
 			nStart += from.length() - midx;
 			if (!StringUtil.isNull(to))
 			{
 				nEnd = src.indexOf(to, nStart);
 				if (nEnd == -1)
 				{
 					return null;
 				}
 				nEnd += eidx;
 			}
 			if (nEnd != -1)
 			{
 				return src.substring(nStart, nEnd);
 			}
 			return src.substring(nStart);
 		}
 		if (!StringUtil.isNull(to))
 		{
 			int nEnd = src.indexOf(to, startIndex);
 			if (nEnd == -1)
 			{
 				return null;
 			}
 			return src.substring(0, nEnd);
 		}
 		return null;
	}
	
	/**
	 * Builds the multipart form posted to CHECK_URL, with the charset and doctype passed through
	 * StringUtil.null2void.
	 */
	private JexHttpParameter createJexHttpParameter(String charset , String doctype) throws UnsupportedEncodingException
	{
		JexHttpParameter parameter = new JexHttpParameter();
		parameter.setMultipart();
		parameter.setURL( CHECK_URL );
		parameter.setCharSet( charset );

		parameter.setParameter( "charset" , StringUtil.null2void( charset , "(detect automatically)" ) );
		parameter.setParameter( "doctype" , StringUtil.null2void( doctype      , "Inline" ) );
		parameter.setParameter( "group" , "0" );
		parameter.setParameter( "accept" , "text/html,text/xml,application/xhtml+xml,application/xml,*/*;q=0.1" );
		
		parameter.setParameter( "user-agent" , "W3C_Validator/1.1" );
		
		System.out.println( parameter.getParameterMap().toString() );
		
		return parameter;
	}
	
	/**
	 * Validates a fixed local JSP file as UTF-8 with no doctype and prints the extracted result or
	 * null.
	 */
	public static void main(String[] args) throws IOException 
	{
		System.out.println( new JSPW3CValidator().callValidator( new File("/media/Prog/java.new/Project/JEX_Studio/JEXSTUDIO_PT/web/w3cTest.jsp"), "utf-8", null ) );
	}
}
