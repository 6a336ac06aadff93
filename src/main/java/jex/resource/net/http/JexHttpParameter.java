/*
 * Collects the settings of one HTTP request without holding any connection. These are the URL, the
 * method, and a body given as a string, a stream, a byte array, string parameters or file
 * parameters. They also include multi-valued headers, a timeout, a cookie manager, a charset and
 * whether the result should be loaded into memory. Parameter and header setters create their maps
 * on first use and append values per key, so one name can carry several values. isPOST and
 * isMultipart derive the effective method from the flags and the file parameters, and close resets
 * part of the state for reuse.
 */
package jex.resource.net.http;

import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class JexHttpParameter
{
	private boolean							_bPost = true;
	private boolean							_bMultipart = false;
	private String							_strURL = null;
	private String							_strInputData = null;
	private InputStream						_inputData = null;
	private byte[]							_byteData = null;	
	private Map<String, List<String>>		_mapInput = null;
	private Map<String, List<File>>			_mapFileInput = null;	
	
	private Map<String, List<String>>		_header = null;
	private int								_nTimeOut = 0;
	private HttpCookieManager				_manager = null;

	private String							_strCharSet = null;
	
	/**
	 * Read back through isResultToMemory; it stays false unless setResultToMomory is called.
	 */
	private boolean							_bLoadMemory = false;
	
	public void setResultToMomory(boolean b)
	{
		_bLoadMemory = b;
	}
	
	public boolean isResultToMemory()
	{
		return _bLoadMemory;
	}
	
	
	public String getCharSet()
	{
		return _strCharSet;
	}
	
	
	public void setCharSet(String s) throws UnsupportedEncodingException
	{
		_strCharSet = s;
		
		// A non-null name is checked by encoding an empty string, so an unsupported charset throws
		// UnsupportedEncodingException, though the field already holds the name.
		if(_strCharSet != null)
		{
			"".getBytes(_strCharSet);
		}
	}
	
	
	/**
	 * Resets the string and stream bodies, string parameters, headers, timeout and method; the
	 * URL, charset, byte body, file parameters, cookie manager and the multipart and memory flags
	 * keep their values.
	 */
	public void close()
	{
		_strInputData = null;
		_bPost = true;
		_inputData = null;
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
	 * Multipart overrides setGET, so a request with file parameters or the multipart flag is
	 * always reported as POST.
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
	
	public void setParameterMap(Map<String, List<String>> data)
	{
		_mapInput = data;
	}
	
	/**
	 * Replacing the file map also decides isMultipart: a non-empty map makes the request
	 * multipart.
	 */
	public void setParameterFileMap(Map<String, List<File>> data)
	{
		_mapFileInput = data;
	}
	
	public void setParameter(String key, File value)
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
	
	public void removeParameter(String key, File value)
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
		
		// Removing the last file of a key drops the key, so an emptied map no longer makes the
		// request multipart.
		if(inputList.size() < 1)
		{
			_mapFileInput.remove(key);
		}
	}
	
	public void setParameter(String key, String value)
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
	
	public void removeParameter(String key, String value)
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
		
		// The key is kept even when its list becomes empty.
		inputList.remove(value);
	}	
	
	public Map<String, List<String>> getParameterMap()
	{
		return _mapInput;
	}
	
	public Map<String, List<File>> getFileParameterMap()
	{
		return _mapFileInput;
	}
	
	public void setInputStreamData(InputStream data)
	{
		_inputData = data;
	}

	public void setBytesData(byte[] data)
	{
		_byteData = data;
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
		return _inputData;
	}
	
	public byte[] getBytesData()
	{
		return _byteData;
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
	 * The first map is kept by reference; a later map is merged with putAll, which replaces whole
	 * value lists, so "Accept"→[a] merged with "Accept"→[b] gives [b].
	 */
	public void setHeaders(Map<String, List<String>> header)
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
	
	/**
	 * Appends rather than replaces: setHeader("Accept","a") followed by setHeader("Accept","b")
	 * leaves [a, b] under "Accept".
	 */
	public void setHeader(String key, String value)
	{
		if(_header == null)
		{
			_header = new HashMap<String, List<String>>();
		}
		
		List<String>	list = _header.get(key);
		
		if(list == null)
		{
			list = new LinkedList<String>();
			
			_header.put(key, list);
		}
		
		list.add(value);
	}
	
	public Map<String, List<String>> getHeaders()
	{
		return _header;
	}
}
