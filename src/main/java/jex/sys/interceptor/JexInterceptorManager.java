/*
 * Builds named interceptor chains from the system configuration when the single instance is
 * created, and answers which chain applies to a package or class name. Each chain id is expanded
 * recursively through its extends, interceptor and depends entries into linked nodes, and its
 * mapping entries fill a prefix-to-id table. Lookups pick the longest mapped prefix and fall back
 * to the chain stored under the id default.
 */
package jex.sys.interceptor;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.sys.JexSystemClassManager;
import jex.sys.JexSystemConfig;
import jex.util.StringUtil;

/**
 * JexFrameWork InterceptorChain Manager [XML]
 */
public class JexInterceptorManager {

	private final static JexLogger LOG = JexLogFactory.getLogger(JexInterceptorManager.class);

	private final static String KEY_JEX_INTERCEPTORS = "interceptors";

	private final static String KEY_JEX_CHAINS = KEY_JEX_INTERCEPTORS + "/interceptor-chains";

	private final static String KEY_JEX_MAPPING = "mapping";

	private final static String KEY_JEX_INTERCEPTOR = "interceptor";
	
	private final static String KEY_JEX_DEFAULT = "default";
	
	/**
	 * Created eagerly, so configuration is read and interceptors are instantiated when the class
	 * is first initialized.
	 */
	private static JexInterceptorManager _instance = new JexInterceptorManager();

	/**
	 * Chain id to the root node of that chain, filled only by loadChains.
	 */
	private Map<String, JexInterceptorChain> _mapChins = new ConcurrentHashMap<String, JexInterceptorChain>();

	/**
	 * Dotted mapping prefix to chain id; a prefix repeated by a later chain overwrites the earlier
	 * id.
	 */
	private Map<String, String> _mapMappings = new ConcurrentHashMap<String, String>();
	
	private JexInterceptorManager() {
		loadChains();
	}

	private void loadChains() {
		List<String> chains = JexSystemConfig.keys(KEY_JEX_CHAINS); 
		if (chains == null || chains.size() < 1)
			return;

		Iterator<String> ite = chains.iterator(); 
		try {
			JexInterceptorChain chain = null;
			while (ite.hasNext()) {
				String strId = ite.next();
				if (! StringUtil.isBlank(strId)) {
					strId = strId.trim();
					chain = createChains(null, strId);
					_mapChins.put(strId, chain);
				}
			}
			if (LOG.isInfo())
				LOG.info(new StringBuilder("load JexInterceptor :: ")
						.append(_mapChins).toString());
		} catch (Throwable t) {
			LOG.error("JexInterceptorManager load error chain", t);
			// Any error while building, such as a missing class, stops the process instead of
			// leaving a partial chain table.
			System.exit(-1);
		}
	}

	private JexInterceptorChain getRootChain(JexInterceptorChain chain) {
		return (chain.getParentChain() == null ? chain : getRootChain(chain
				.getParentChain()));
	}

	/**
	 * Order matters: extends chains are stacked first, then one node per own interceptor, then
	 * depends chains on top. Ids reached through extends or depends are built afresh with new
	 * interceptor instances and register their own mappings too. An id with no interceptors still
	 * adds one node holding null.
	 */
	private JexInterceptorChain createChains(JexInterceptorChain parentchain,
			String id) throws Exception {
		String strTmp = JexSystemConfig.get(KEY_JEX_CHAINS+"/"+id, "extends");
		JexInterceptorChain result = parentchain;
		if (!StringUtil.isBlank(strTmp)) {
			JexInterceptorChain extendChain = parentchain;
			String[] straExtends = strTmp.split(",");
			for (String strExtends : straExtends) {
				extendChain = createChains(extendChain, strExtends.trim());
			}
			result = extendChain;
		}

		strTmp = JexSystemConfig.get(KEY_JEX_CHAINS+"/"+id, KEY_JEX_INTERCEPTOR);
		if (!StringUtil.isBlank(strTmp)) {
			String[] straFilters = strTmp.split(",");
			for (String filter : straFilters)
				result = new JexInterceptorChain(result,
						createInterceptor(filter));
		} else {
			result = new JexInterceptorChain(result, null);
		}

		strTmp = JexSystemConfig.get(KEY_JEX_CHAINS+"/"+id, KEY_JEX_MAPPING);
		if (!StringUtil.isBlank(strTmp)) {
			String[] straURLs = strTmp.split(",");
			for (String url : straURLs) {
				url = makeURL(url); 
				if (!StringUtil.isBlank(url))
					_mapMappings.put(url.trim(), id);
			}
		}
		strTmp = JexSystemConfig.get(KEY_JEX_CHAINS+"/"+id, "depends");
		if (!StringUtil.isBlank(strTmp)) {
			String[] straExtends = strTmp.split(",");
			for (String strExtends : straExtends) {
				result = createChains(result, strExtends.trim());
			}
		}
		// Walks parent links to the node with no parent, so callers get the first node, not the
		// last one added.
		return getRootChain(result);
	}
	
	/**
	 * For example, " /com/foo/ " becomes "com.foo"; blank input gives null, and "/" gives an empty
	 * string, which callers skip as blank.
	 */
	private String makeURL(String s){
		if(StringUtil.isBlank(s)) return null; 
		String strResult = s.trim(); 
		strResult = strResult.replace('/', '.').replace('\\', '.');  
		if(strResult.charAt(0)=='.')
			strResult = strResult.substring(1); 
		int nLength = strResult.length(); 
		if(nLength>0 && strResult.charAt(nLength-1)=='.')
			strResult = strResult.substring(0, nLength-1); 

		return strResult.trim(); 
	}
	
	/**
	 * The class name is read from the interceptors section by id, and that entry's attributes go
	 * to init before use.
	 */
	private IJexInterceptor createInterceptor(String id) throws Exception {
		String strClassName = JexSystemConfig.get(KEY_JEX_INTERCEPTORS, id);
		IJexInterceptor result = (IJexInterceptor) JexSystemClassManager.getClass(
				strClassName).newInstance();
		result.init(JexSystemConfig.getAttributes(KEY_JEX_INTERCEPTORS+"/"+id));
		return result;
	}
	
	/**
	 * JexInterceptorManager 반환
	 * @return JexInterceptorManager
	 */
	public static JexInterceptorManager getInstance() {
		return _instance;
	}
	
	/**
	 * package, class명을 이용하여 JexInterceptorChain 반환
	 * @param pkgName package, class 명
	 * @return JexInterceptorChain
	 */
	public static JexInterceptorChain getInterceptorChain(String pkgName) {
		// With no mappings at all the result is null, not the default chain.
		if (getInstance()._mapMappings != null && 
				getInstance()._mapMappings.size() >= 1) {
			JexInterceptorChain result = null;
			if (!StringUtil.isBlank(pkgName)) {
				Iterator<String> ite = getInstance()._mapMappings.keySet().iterator();
				if(ite==null) return null; 
				String strId = null, strResult = null, strPkg = null; 
				int nLength=0; 

				// Normalized like the mapping keys, so slashes and dots compare alike.
				strPkg = getInstance().makeURL(pkgName); 

				// longest matching mapping prefix wins
				while (ite.hasNext()) {
					strId = ite.next();
					// With keys "com" and "com.foo", the name "com.foo.Bar" picks "com.foo" as the
					// longer prefix.
					if (strPkg.startsWith(strId) && 
							strId.length() > nLength) {
						strResult = strId;
						nLength = strId.length();
					}
				}
							
				result = (strResult==null? getDefaultFilterChain() :
					getInstance()._mapChins.get(getInstance()._mapMappings.get(strResult)));
			}
			// A blank name or a mapped id with no stored chain also falls back to default, which
			// may itself be null.
			return (result != null ? result : getDefaultFilterChain());
		}
		return null;
	}
	
	/**
	 * Default fitler 인 JexInterceptorChain 반환
	 * @return JexInterceptorChain
	 */
	public static JexInterceptorChain getDefaultFilterChain(){
		return getInstance()._mapChins.get(KEY_JEX_DEFAULT); 
	}
}
