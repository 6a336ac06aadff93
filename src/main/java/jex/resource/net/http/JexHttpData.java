/*
 * Holds one HTTP request's settings and, once a connection is attached, reads its response.
 * Callers set the URL, the method, a body in one of several forms (a string, a stream, string
 * parameters or file parameters), headers, a timeout, a cookie manager and a charset.
 * setHttpURLConnection then attaches a connection whose output and input streams are opened lazily
 * and cached. Response text is decoded with the charset from the Content-Type header, falling back
 * to the configured one, and disconnect or close releases the cached streams and the connection.
 */
package jex.resource.net.http;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.zip.GZIPInputStream;

import jex.util.JexUtil;

@Deprecated
public class JexHttpData
{
	private boolean							_bPost = true;
	private boolean							_bMultipart = false;
	private String							_strURL = null;
	private String							_strInputData = null;
	private InputStream						_input = null;	
	private Map<String, List<String>>		_mapInput = null;
	private Map<String, List<File>>			_mapFileInput = null;	
	
	private Map<String, String>				_header = null;
	private int								_nTimeOut = 0;
	private HttpCookieManager				_manager = null;
	
	private HttpURLConnection				_urlconn = null;
	
	private InputStream						_resultStream = null;
	private OutputStream					_output = null;
	
	/**
	 * Public, so it is read directly as well as through getCharSet; a null value means no charset
	 * was configured.
	 */
	public String							_strCharSet = null;
	
	public String getCharSet()
	{
		return _strCharSet;
	}
	
	public void setCharSet(String s) throws UnsupportedEncodingException
	{
		_strCharSet = s;
		
		// A non-null name is checked by encoding an empty string, so an unsupported name throws
		// UnsupportedEncodingException; the field is assigned first and keeps that name even when
		// the check throws.
		if(_strCharSet != null)
		{
			"".getBytes(_strCharSet);
		}
	}
	
	protected void setHttpURLConnection(HttpURLConnection conn)
	{
		_urlconn = conn;
	}
	
	protected HttpURLConnection getHttpURLConnection()
	{
		return _urlconn;
	}
	
	public int getResponseCode() throws IOException
	{
		return getHttpURLConnection().getResponseCode();
	}
	
	/**
	 * The first call wraps the connection's output stream once; later calls return the same
	 * wrapper, which disconnect closes.
	 */
	public OutputStream getURLOutputStream() throws IOException
	{
		if(_output == null)
		{
			_output = new DataOutputStream(_urlconn.getOutputStream());
		}
		
		return _output;
	}
	
	/**
	 * Cached so that repeated calls and getResultString all read one stream, which disconnect
	 * closes.
	 */
	public InputStream getURLInputStream() throws IOException
	{
		if(_resultStream == null)
		{
			_resultStream = _urlconn.getInputStream();
		}
		
		return _resultStream;
	}
	
	/**
	 * Each close failure is swallowed so the remaining resources are still released, and the
	 * fields are nulled so a second call does nothing.
	 */
	public void disconnect()
	{
		if(_resultStream != null)
		{
			try
			{
				_resultStream.close();
			}catch(Exception e){}
		}
		
		_resultStream = null;
		
		if(_output != null)
		{
			try
			{
				_output.close();
			}catch(Exception e){}
		}
		
		_output = null;
		
		if(_urlconn != null)
		{
			try
			{
				_urlconn.disconnect();
			}catch(Exception e){}
		}
		
		_urlconn = null;
	}
	
	/**
	 * Besides disconnecting, this resets the body, headers and timeout and sets the method back to
	 * POST; the URL, charset, cookie manager, file parameters and multipart flag keep their
	 * values.
	 */
	public void close()
	{
		disconnect();		
		_strInputData = null;
		_bPost = true;
		_input = null;
		_mapInput = null;
		_header = null;
		_nTimeOut = 0;
	}
	
	public void setGET()
	{
		_bPost = false;
	}
	
	public void setPOST()
	{
		_bPost = true;
	}
	
	public void setMultipart()
	{
		_bMultipart = true;
	}
	
	/**
	 * Multipart forces POST, so setGET has no effect once a file parameter is added or
	 * setMultipart is called.
	 */
	public boolean isPOST()
	{
		if((_bPost == true) || (isMultipart() == true))
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	public boolean isMultipart()
	{			
		// A request is multipart when it is flagged or when at least one file parameter remains.
		if((_bMultipart == true) || ((_mapFileInput != null) && (_mapFileInput.size() > 0)))
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	public void setURL(String url)
	{
		_strURL = url;
	}
	
	public String getURL()
	{
		return _strURL;
	}

	public void setCookieManager(HttpCookieManager manager)
	{
		_manager = manager;
	}
	
	public HttpCookieManager getCookieManager()
	{
		return _manager;
	}
		
	public void setStringInput(String data)
	{
		_strInputData = data;
	}
	
	public String getStringInput()
	{
		return _strInputData;
	}
	
	public void setMapData(Map<String, List<String>> data)
	{
		_mapInput = data;
	}
	
	public void setData(String key, File value)
	{
		if(_mapFileInput == null)
		{
			_mapFileInput = new HashMap<String, List<File>>();
		}
		
		List<File>		inputList = _mapFileInput.get(key);
		
		if(inputList == null)
		{
			inputList = new LinkedList<File>();
			
			_mapFileInput.put(key, inputList);
		}
		
		inputList.add(value);
	}
	
	public void removeData(String key, File value)
	{
		if(_mapFileInput == null)
		{
			return;
		}
		
		List<File>		inputList = _mapFileInput.get(key);
		
		if(inputList == null)
		{
			return;
		}
		
		inputList.remove(value);
		
		// Dropping the key when its last file goes lets isMultipart return false again, unless
		// setMultipart was called.
		if(inputList.size() < 1)
		{
			_mapFileInput.remove(key);
		}
	}
	
	public void setData(String key, String value)
	{
		if(_mapInput == null)
		{
			_mapInput = new HashMap<String, List<String>>();
		}
		
		List<String>		inputList = _mapInput.get(key);
		
		if(inputList == null)
		{
			inputList = new LinkedList<String>();
			
			_mapInput.put(key, inputList);
		}
		
		inputList.add(value);
	}
	
	public void removeData(String key, String value)
	{
		if(_mapInput == null)
		{
			return;
		}
		
		List<String>		inputList = _mapInput.get(key);
		
		if(inputList == null)
		{
			return;
		}
		
		// Unlike the file variant, this leaves the key in place even when its list becomes empty.
		inputList.remove(value);
	}	
	
	public Map<String, List<String>> getMapData()
	{
		return _mapInput;
	}
	
	public Map<String, List<File>> getFileMapData()
	{
		return _mapFileInput;
	}
	
	public void setInputStreamData(InputStream data)
	{
		_input = data;
	}
	
	public void removeData(String key)
	{
		if(_mapInput != null)
		{
			_mapInput.remove(key);
		}
		
		if(_mapFileInput != null)
		{
			_mapFileInput.remove(key);
		}
	}
	
	public void removeHeader(String key)
	{
		if(_header == null)
		{
			return;
		}
		
		_header.remove(key);
	}
	
	public InputStream getInputStreamData()
	{
		return _input;
	}
	
	public void setTimeOut(int timeout)
	{
		_nTimeOut = timeout;
	}
	
	public int getTimeOut()
	{
		return _nTimeOut;
	}
	
	/**
	 * The first map given is kept by reference, so later setInputHeader calls write into the
	 * caller's map; later maps are merged into it with putAll, replacing equal keys.
	 */
	public void setInputHeader(Map<String, String> header)
	{
		if(_header == null)
		{
			_header = header;
		}
		else
		{
			_header.putAll(header);
		}
	}
	
	public void setInputHeader(String key, String value)
	{
		if(_header == null)
		{
			_header = new HashMap<String, String>();
		}
		
		_header.put(key, value);
	}
	
	public Map<String, String> getInputHeader()
	{
		return _header;
	}

	/**
	 * Reads the whole cached input stream and decodes it without gzip handling; with no resolved
	 * charset the platform default is used.
	 */
	public String getResultString() throws IOException
	{
		byte[]		buff = JexUtil.loadStream(getURLInputStream(), -1);
		String		strResultCharSet = getResultCharSet();
		
		if(strResultCharSet != null)
		{
			return new String(buff, strResultCharSet);
		}
		else
		{
			return new String(buff);
		}
	}
	
	public String getResultErrorString() throws IOException
	{
		byte[]		buff = JexUtil.loadStream(getHttpURLConnection().getErrorStream(), -1);
		String		strResultCharSet = getResultCharSet();
		
		if(strResultCharSet != null)
		{
			return new String(buff, strResultCharSet);
		}
		else
		{
			return new String(buff);
		}
	}
	
	public String getResultString(String encoding) throws IOException
	{
		// Only an exact "gzip" Content-Encoding triggers decompression; a null encoding becomes ""
		// so the comparison cannot throw.
		String			strEncode = getHttpURLConnection().getContentEncoding();
		InputStream		input = null;
		
		if(strEncode == null)
		{
			strEncode = "";
		}
		
		if("gzip".compareTo(strEncode) == 0)
		{
			// The gzip path wraps the connection's stream directly, not the cached one from
			// getURLInputStream.
			input = new GZIPInputStream(getHttpURLConnection().getInputStream());
		}
		else
		{
			input = getURLInputStream();
		}
		byte[]		buff = JexUtil.loadStream(input, -1);
		
		return new String(buff, encoding);
	}
	
	/**
	 * The charset= of Content-Type, e.g. "text/html; charset=EUC-KR" gives "EUC-KR", else the
	 * configured charset. Content-Encoding names a compression, not a charset.
	 */
	public String getResultCharSet()
	{
		String	strContentType = getHttpURLConnection().getContentType();
		
		if((strContentType == null) || (strContentType.indexOf("charset=") == -1))
		{
			return getCharSet();
		}
		
		String	strKey = null;
		
		// For example, "application/json;charset=UTF-8" splits into "application/json" and
		// "charset=UTF-8", and the text after "=" gives "UTF-8".
		StringTokenizer	st = new StringTokenizer(strContentType, ";");
		
		while(st.hasMoreTokens() == true)
		{
			strKey = st.nextToken().trim();
			
			if(strKey.startsWith("charset") == true)
			{
				return strKey.substring(strKey.indexOf("=") + 1);
			}
		}
		
		return getCharSet();
	}
	
	public Map<String, List<String>>	getResultHeaders()
	{
		return getHttpURLConnection().getHeaderFields();
	}
	
	public String getResultHeader(String s)
	{
		return getHttpURLConnection().getHeaderField(s);
	}
}
