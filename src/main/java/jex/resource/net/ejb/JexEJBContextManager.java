/*
 * Builds, once when the class loads, a registry of EJB lookup settings from system config under
 * /resource/net/ejb. Each child key becomes a JexEJBInfo holding its "name" value and a JNDI
 * environment made from that key's own settings. Callers fetch entries by id through the static
 * getJexEJBInfo, which returns null for an unknown id.
 */
package jex.resource.net.ejb;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.sys.JexSystemConfig;
import jex.util.StringUtil;

public class JexEJBContextManager {
	private static final JexLogger LOG = JexLogFactory.getLogger(JexEJBContextManager.class);
	
	private static final String KEY_CONFIG_ROOT = "/resource/net/ejb";
	
	private static JexEJBContextManager _instance = new JexEJBContextManager();
	
	private Map<String, JexEJBInfo> _pool = new HashMap<String, JexEJBInfo>();
	
	private JexEJBContextManager(){
		loadConfig();
	}
	
	private void loadConfig(){
		List<String> list = JexSystemConfig.keys(KEY_CONFIG_ROOT);
		// With no entries configured, only an info message is logged and the pool stays empty.
		if(list == null) {
			if(LOG.isInfo()) {
				LOG.info("등록된 EJB 정보가 없습니다.");
			}
			return ;
		}
		
		JexEJBInfo ejbInfo = null;
		
		Iterator<String> ite = list.iterator();
		String strKey = null;
		String strKey2 = null;
		String strValue = null;
		String strLookupName = null;
		Hashtable<String, String> environment = null;
		List<String> subParam = null;
		Iterator<String> subIte = null;
		
		while(ite.hasNext()) {
			strKey = ite.next();
			strLookupName = JexSystemConfig.get(KEY_CONFIG_ROOT + "/" + strKey, "name");
			
			environment = new Hashtable<String, String>();
			// The environment is filled from every sub-key of this entry. Blank keys and blank
			// values are left out, so only entries with real values reach the Hashtable.
			subParam = JexSystemConfig.keys(KEY_CONFIG_ROOT + "/" + strKey);
			if(subParam != null && subParam.size() > 0) {
				subIte = subParam.iterator();
				if(subIte != null) {
					while(subIte.hasNext()) {
						strKey2 = subIte.next();
						if(StringUtil.isBlank(strKey2)) { continue; }
						strValue = JexSystemConfig.get(KEY_CONFIG_ROOT + "/" + strKey, strKey2);
						if(StringUtil.isBlank(strValue)) { continue; }
						environment.put(strKey2, strValue);
					}
				}
			}
			ejbInfo = new JexEJBInfo(strLookupName, environment);
			
			if(LOG.isDebug())	{
				LOG.debug(new StringBuilder().append("EJB Context id[").append(strKey).append("] loockupname[").append(strLookupName).append("] environment[").append(environment).append("]").toString());
			}
			
			// A repeated id replaces the earlier entry in the pool.
			_pool.put(strKey, ejbInfo);
		}
	}
	
	public static JexEJBInfo getJexEJBInfo(String id){
		return _instance._pool.get(id);
	}

}
