/*
 * Keeps a process-wide registry of data encryptors built from configuration. The eager singleton's
 * constructor walks every id under the config root, instantiates the class named there and
 * initialises it with that entry's settings. Callers then look encryptors up by id through
 * getJexDataCrypt.
 */
package jex.data.crypt;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jex.exception.JexResourceNotFoundException;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.sys.JexSystemClassManager;
import jex.sys.JexSystemConfig;
import jex.util.StringUtil;

public class JexDataCryptManager {
	public static final String KEY_DEFAULT = "default";
	
	private static final String KEY_ROOT = "crypt/jexData";
	private static final JexLogger LOG = JexLogFactory.getLogger(JexDataCryptManager.class);
	
	private static JexDataCryptManager _instance = new JexDataCryptManager();
	
	public static JexDataCryptManager getInstance() {
		return _instance;
	}
	
	private Map<String, IJexDataCrypt> _pool = new HashMap<String, IJexDataCrypt>();
	
	private JexDataCryptManager() {
		initiation();
	}
	
	/**
	 * Each entry's settings start from its node attributes; any non-blank child value is added on
	 * top and replaces an attribute with the same name. Any failure while building an entry stores
	 * null under its id, so a later lookup of that id throws instead of falling back to the
	 * default.
	 */
	private void initiation() {
		List<String> keys = JexSystemConfig.keys(KEY_ROOT);
		if(keys == null) return;
		
		String strClassName = null;
		Map<String, String> attribute = null;
		IJexDataCrypt crypt = null;
		for(String id : keys) {
			try {
				strClassName = JexSystemConfig.get(KEY_ROOT, id).trim();
				attribute = JexSystemConfig.getAttributes(KEY_ROOT + "/" + id);
				List<String> keys2 = JexSystemConfig.keys(KEY_ROOT + "/" + id);
				if(keys2 != null) {
					for(String id2 : keys2) {
						String strValue = JexSystemConfig.get(KEY_ROOT + "/" + id, id2);
						if(!StringUtil.isBlank(strValue)) {
							attribute.put(id2, strValue);
						}
					}
				}
				
				crypt = ((IJexDataCrypt) JexSystemClassManager.getClass(strClassName).newInstance());
				crypt.initiation(attribute);
				
				_pool.put(id, crypt);
			}
			catch (Throwable t) {
				_pool.put(id, null);
				if(LOG.isError()) {
					LOG.error(t);
				}
			}
		}
	}
	
	public IJexDataCrypt getJexDataCrypt(String id) {
		// An unknown id falls back to the "default" entry. The exception is thrown when neither
		// exists or when the configured id failed to initialise.
		IJexDataCrypt result = _pool.get(id);
		if(result == null && !_pool.containsKey(id)) {
			result = _pool.get(KEY_DEFAULT);
		}
		
		if(result == null) {
			throw new JexResourceNotFoundException("JEXR0000002", id);
		}
		
		return result;
	}
}
