/*
 * Builds a registry of parameter agents keyed by database resource id once, then answers lookups
 * from it. The singleton is created when the class initializes, and its constructor scans every
 * registered resource spec. Only DATABASE specs whose data_agent attribute names a class get an
 * agent instance.
 */
package jex.resource.cci.ido;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jex.enums.JexResourceType;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.resource.JexResourceSpec;
import jex.sys.JexSystem;
import jex.sys.JexSystemClassManager;
import jex.util.StringUtil;

public class JexIDOParameterAgentManager {
	private static final JexLogger LOG = JexLogFactory.getLogger(JexIDOParameterAgentManager.class);
	public static final String KEY_DATA_AGENT = "data_agent";
	
	private static JexIDOParameterAgentManager _instance = new JexIDOParameterAgentManager();
	
	private Map<String, JexIDOParameterAgent> _pool = new ConcurrentHashMap<String, JexIDOParameterAgent>();
	

	private JexIDOParameterAgentManager() {
		load();
	}
	
	private void load() {
		Iterator<String> ite = JexSystem.getJexResourceSpecKeys().iterator();
		JexResourceSpec spec = null;
		String strClass = null;
		JexIDOParameterAgent agent = null;
		
		while(ite != null && ite.hasNext()) {
			spec = JexSystem.getJexResourceSpec(ite.next());
			
			if(spec.getResourceType() == JexResourceType.DATABASE) {
				strClass = spec.getAttribute(KEY_DATA_AGENT);
				if(StringUtil.isBlank(strClass)) continue;
				
				try{
					agent = (JexIDOParameterAgent)JexSystemClassManager.getClass(strClass).newInstance();
					_pool.put(spec.getId(), agent);
				}catch(Throwable t){
					if(LOG.isError()) LOG.error("JexIDOParameterAgent load error :: " + strClass, t);
				}
				
			}
		}
	}
	
	public static JexIDOParameterAgent get(String id) {
		return _instance._pool.get(id);
	}
}
