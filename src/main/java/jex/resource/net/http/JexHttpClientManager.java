/*
 * Builds a pool of HTTP client adapters from the system configuration, once when the class is
 * initialized, and hands them out by id. The private constructor of the eager singleton runs
 * loadConfig. loadConfig turns each child key under /resource/net/http into one adapter holding
 * that entry's action, method, charset, timeouts, SSL flag and extra properties. The pool is
 * filled only there and is afterwards only read by the static lookups, which can fall back to the
 * entry named "default".
 */
package jex.resource.net.http;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jex.sys.JexSystemConfig;
import jex.util.StringUtil;

public class JexHttpClientManager
{
	private static final String	KEY_CONFIG_ROOT = "/resource/net/http";
	private static final String	KEY_CONFIG_CHARACTER_SET = "characterSet";
	private static final String	KEY_CONFIG_CONNECT_TIMEOUT = "connectTimeout";
	private static final String	KEY_CONFIG_READ_TIMEOUT = "readTimeout";
	private static final String	KEY_CONFIG_ACTION = "action";
	private static final String	KEY_CONFIG_METHOD = "method";
	private static final String	KEY_CONFIG_SSL_CHECK = "sslCheck";
	private static final String	KEY_CONFIG_PROPERTY = "property";
	private static final String	KEY_DEFAULT_CLIENT = "default";
	
	private static JexHttpClientManager	_instance = new JexHttpClientManager();
	/**
	 * Maps each configuration key to its adapter and is written only by loadConfig.
	 */
	private	Map<String, JexHttpClientAdapter>	_pool = new HashMap<String, JexHttpClientAdapter>();

	private JexHttpClientManager()
	{
		loadConfig();
	}
	
	
	private void loadConfig()
	{
		List<String>	list = JexSystemConfig.keys(KEY_CONFIG_ROOT);
		
		// With no configuration root the pool stays empty and every lookup returns null.
		if(list == null)
		{
			return;
		}
		
		Iterator<String>		ite = list.iterator();
		
		String					strCharSet = null;
		String					strConnectTimeOut = null;
		String					strReadTimeout = null;
		String					strAction = null;
		String					strMethod = null;
		String					strSSLCheck = null;
		Map<String, String>		_map = null;
		Iterator<String>		ite2 = null;
		
		while(ite.hasNext() == true)
		{
			String	strKey = ite.next();
			
			// null, not "", so the adapter falls back to the system charset
			strCharSet = JexSystemConfig.get(KEY_CONFIG_ROOT + "/" + strKey, KEY_CONFIG_CHARACTER_SET, null);
			strConnectTimeOut = JexSystemConfig.get(KEY_CONFIG_ROOT + "/" + strKey, KEY_CONFIG_CONNECT_TIMEOUT, "");
			strReadTimeout = JexSystemConfig.get(KEY_CONFIG_ROOT + "/" + strKey, KEY_CONFIG_READ_TIMEOUT, "");
			strAction = JexSystemConfig.get(KEY_CONFIG_ROOT + "/" + strKey, KEY_CONFIG_ACTION, "");
			strMethod = JexSystemConfig.get(KEY_CONFIG_ROOT + "/" + strKey, KEY_CONFIG_METHOD, "");
			
			// The SSL check stays on unless the entry sets sslCheck otherwise.
			strSSLCheck = JexSystemConfig.get(KEY_CONFIG_ROOT + "/" + strKey, KEY_CONFIG_SSL_CHECK, "true");
			
			// Reusing list here does not disturb the outer loop, which already holds its own
			// iterator ite.
			list = JexSystemConfig.keys(KEY_CONFIG_ROOT + "/" + strKey + "/" + KEY_CONFIG_PROPERTY);

			// Cleared on each pass so that an entry without properties does not inherit the
			// previous entry's map.
			_map = null;
			
			if(list != null)
			{
				ite2 = list.iterator();
				
				_map = new HashMap<String, String>();
				
				while(ite2.hasNext() == true)
				{
					String	strKey2 = ite2.next();
					
					// A property with a blank name or a blank value is dropped rather than passed
					// on.
					if(StringUtil.isBlank(strKey2))
					{
						continue;
					}
					
					String	strValue = JexSystemConfig.get(KEY_CONFIG_ROOT + "/" + strKey + "/" + KEY_CONFIG_PROPERTY, strKey2);
					
					if(StringUtil.isBlank(strValue))
					{
						continue;
					}
					
					_map.put(strKey2, strValue);
				}
				
				// An entry whose properties were all dropped passes null, not an empty map, to the
				// adapter.
				if(_map.size() < 1)
				{
					_map = null;
				}
			}
			
			JexHttpClientAdapter	adapter = new JexHttpClientAdapter(strKey, strAction, strMethod, strCharSet, _map, StringUtil.toInt(strConnectTimeOut), StringUtil.toInt(strReadTimeout), StringUtil.toBoolean(strSSLCheck, true));
			
			// A later entry with the same key replaces the earlier adapter.
			_pool.put(strKey, adapter);
		}
	}
	
	
	public static JexHttpClientAdapter getDefaultHttpClientAdapter()
	{
		return _instance._pool.get(KEY_DEFAULT_CLIENT);
	}
	
	
	public static JexHttpClientAdapter getHttpClientAdapter(String id)
	{
		return getHttpClientAdapter(id, false);
	}
	
	
	/**
	 * With defaultGet true, an unknown id such as "missing" yields the "default" adapter if one is
	 * configured; otherwise null is returned.
	 */
	public static JexHttpClientAdapter getHttpClientAdapter(String id, boolean defaultGet)
	{
		JexHttpClientAdapter	result = _instance._pool.get(id);
		
		if((result == null) && (defaultGet == true))
		{
			result = _instance._pool.get(KEY_DEFAULT_CLIENT);
		}
		
		return result;
	}
}
