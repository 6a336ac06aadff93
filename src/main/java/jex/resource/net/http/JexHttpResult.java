/*
 * Wraps the HttpURLConnection of a sent request and reads its response. The input and error
 * streams are opened lazily and cached. getInputStream gunzips when Content-Encoding is exactly
 * "gzip", and when loadMemory is set both streams are read fully into a byte array and the
 * connection's stream is closed at once. getCharSet resolves the response charset once, from
 * Content-Type or else from the platform, and the string readers decode with it. disconnect, which
 * close also reaches, releases every cached stream and then the connection.
 */
package jex.resource.net.http;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.zip.GZIPInputStream;

import jex.util.JexUtil;

public class JexHttpResult implements Cloneable
{
	private HttpCookieManager				_manager = null;
	private HttpURLConnection				_urlconn = null;
	private InputStream						_resultStream = null;
	private InputStream						_resultErrorStream = null;
	private OutputStream					_resultOutputStream = null;	
	private String							_strResultCharSet = null;
	/**
	 * Set only by the constructor; it chooses between buffering the response in memory and handing
	 * out the connection's stream.
	 */
	private boolean							_bLoadMemory = false;
	
	public JexHttpResult(HttpURLConnection conn, boolean loadMemory)
	{
		_urlconn = conn;
		_bLoadMemory = loadMemory;
	}
	
	public boolean isLoadMemory()
	{
		return _bLoadMemory;
	}
	
	protected HttpURLConnection getHttpURLConnection()
	{
		return _urlconn;
	}
	
	/**
	 * Returns -1 when the response declares no length, as HttpURLConnection does.
	 */
	public int getContentLength()
	{
		return _urlconn.getContentLength();
	}
	
	public int getResponseCode() throws IOException
	{
		return getHttpURLConnection().getResponseCode();
	}
	
	protected OutputStream getOutputStream() throws IOException
	{
		if(_resultOutputStream == null)
		{
			_resultOutputStream = getHttpURLConnection().getOutputStream();
		}
		
		return _resultOutputStream;
	}
	
	public InputStream getErrorStream() throws IOException
	{
		if(_resultErrorStream == null)
		{
			InputStream	input = getHttpURLConnection().getErrorStream();
			
			// Buffering copies the whole error body and closes the connection's error stream in
			// finally, even when copying fails.
			if(isLoadMemory() == true)
			{
				try
				{
					_resultErrorStream = new ByteArrayInputStream(JexUtil.loadStream(input, -1));
				}
				finally
				{
					if(input != null)
					{
						try{ input.close(); } catch(Throwable e) {}
					}
				}
			}
			else
			{
				_resultErrorStream = input;
			}
		}
		
		return _resultErrorStream;
	}
	
	public InputStream getInputStream() throws IOException
	{
		if(_resultStream == null)
		{
			InputStream	input = null;
			String		strEncode = getHttpURLConnection().getContentEncoding();
			
			// A null encoding, or any value other than exactly "gzip", passes the stream through
			// undecoded.
			if((strEncode != null) && ("gzip".compareTo(strEncode) == 0))
			{
				input = new GZIPInputStream(getHttpURLConnection().getInputStream());
			}
			else
			{
				input = getHttpURLConnection().getInputStream();
			}
			
			if(isLoadMemory() == true)
			{
				try
				{
					// The stream is read to the end before being cached, so later reads come from
					// memory and the connection stream is already closed.
					_resultStream = new ByteArrayInputStream(JexUtil.loadStream(input, -1));
				}
				finally
				{
					if(input != null)
					{
						try{ input.close(); } catch(Throwable e) {}
					}
				}
			}
			else
			{
				_resultStream = input;
			}
		}
		
		return _resultStream;
	}

	/**
	 * Each close failure is swallowed so the other streams and the connection are still released;
	 * nulling the fields makes a repeat call do nothing.
	 */
	public void disconnect()
	{
		if(_resultOutputStream != null)
		{
			try
			{
				_resultOutputStream.close();
			}catch(Exception e){}
		}
		
		_resultOutputStream = null;
		
		if(_resultStream != null)
		{
			try
			{
				_resultStream.close();
			}catch(Exception e){}
		}
		
		_resultStream = null;
		
		if(_resultErrorStream != null)
		{
			try
			{
				_resultErrorStream.close();
			}catch(Exception e){}
		}
		
		_resultErrorStream = null;
		
		if(_urlconn != null)
		{
			try
			{
				_urlconn.disconnect();
			}catch(Exception e){}
		}
		
		_urlconn = null;
	}
	
	public void close()
	{
		disconnect();
	}
	
	protected void setCookieManager(HttpCookieManager manager)
	{
		_manager = manager;
	}
	
	public HttpCookieManager getCookieManager()
	{
		return _manager;
	}
	
	public String getResultString() throws IOException
	{
		return getResultString(getCharSet());
	}
	
	public String getResultErrorString() throws IOException
	{
		return getResultErrorString(getCharSet());
	}
	
	public String getResultErrorString(String encoding) throws IOException
	{
		byte[]		buff = JexUtil.loadStream(getHttpURLConnection().getErrorStream(), -1);
		String		strResultCharSet = getCharSet();
		
		if(strResultCharSet != null)
		{
			return new String(buff, encoding);
		}
		else
		{
			return new String(buff);
		}
	}
	
	/**
	 * Reads straight from the connection, bypassing the cached stream of getInputStream and its
	 * memory buffer.
	 */
	public String getResultString(String encoding) throws IOException
	{
		String			strEncode = getHttpURLConnection().getContentEncoding();
		InputStream		input = null;
		
		if((strEncode != null) && ("gzip".compareTo(strEncode) == 0))
		{
			input = new GZIPInputStream(getHttpURLConnection().getInputStream());
		}
		else
		{
			input = getHttpURLConnection().getInputStream();
		}
		byte[]		buff = JexUtil.loadStream(input, -1);
		
		return new String(buff, encoding);
	}
	
	/**
	 * Decompresses like getInputStream and copies the body into the file, replacing its contents;
	 * only the file stream is closed here.
	 */
	public void saveResultStream(File f) throws IOException
	{
		String			strEncode = getHttpURLConnection().getContentEncoding();
		InputStream		input = null;
		
		if((strEncode != null) && ("gzip".compareTo(strEncode) == 0))
		{
			input = new GZIPInputStream(getHttpURLConnection().getInputStream());
		}
		else
		{
			input = getHttpURLConnection().getInputStream();
		}
		
		OutputStream	output = null;
		
		try
		{
			output = new FileOutputStream(f);
			JexUtil.copyStream(input, output, -1);
		}
		finally
		{
			if(output != null)
			{
				try
				{
					output.close();
				}catch(Exception e){}					
			}
		}
	}
	
	public String getCharSet()
	{
		// The first call resolves and caches the charset, so later calls return that same value.
		if(_strResultCharSet == null)
		{
			String		strContentType = getHttpURLConnection().getContentType();
			
			// The do-while(false) block lets break skip the parsing when Content-Type carries no
			// "charset=".
			do
			{
				if((strContentType == null) || (strContentType.indexOf("charset=") == -1))
				{
					break;
				}
				
				String				strKey = null;
				StringTokenizer		st = new StringTokenizer(strContentType, ";");
				
				while(st.hasMoreTokens() == true)
				{
					// For "text/html; charset=UTF-8" the token "charset=UTF-8" yields "UTF-8".
					strKey = st.nextToken().trim();
					
					if(strKey.startsWith("charset") == true)
					{
						_strResultCharSet = strKey.substring(strKey.indexOf("=") + 1);
						
						break;
					}
				}
				
			}while(false);
			
			// content-type에서 얻을 수 없다면 system 기본 charset을 application 기본 charset로 간주한다.
			if(_strResultCharSet == null)
			{
				_strResultCharSet = System.getProperty("file.encoding");
				
				// With no file.encoding system property UTF-8 is used, so this method never
				// returns null.
				if(_strResultCharSet == null)
				{
					_strResultCharSet = "UTF-8";
				}
			}
		}
		
		return _strResultCharSet;
	}
	
	public Map<String, List<String>>	getHeaders()
	{
		return getHttpURLConnection().getHeaderFields();
	}
	
	public String getHeader(String s)
	{
		return getHttpURLConnection().getHeaderField(s);
	}
}
