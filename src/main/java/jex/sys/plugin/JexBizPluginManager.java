/*
 * Loads every .zip and .jar found under the root's plugins/biz folder, one JexBizPluginLoader per
 * file, and indexes the loaders by the plugin ids they provide. Archives that fail initiation or
 * contain no plugins are logged and left out of the index. getPluginInfo resolves an id to its
 * loader and then to that loader's plugin info, and destroy tears down every indexed loader. All
 * loading happens in the constructor.
 */
package jex.sys.plugin;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.util.FileUtil;

public class JexBizPluginManager {
	private static final JexLogger LOG = JexLogFactory.getLogger("plugins", JexBizPluginManager.class);
	
	/**
	 * Plugin id to the loader holding it; one loader appears under each of its ids. Stays null
	 * when no archive is found and after destroy().
	 */
	private Map<String, JexBizPluginLoader> _pool = null;
	
	public JexBizPluginManager(String rootPath) {
		initPlugins(rootPath);
	}
	
	private void initPlugins(String path) {
		if(LOG.isInfo()) {
			LOG.info("================================================================================");
			LOG.info(" JexBizPlugin loading... start");
			LOG.info(" load path : " + path + File.separator + "plugins" + File.separator + "biz");
			LOG.info("================================================================================");
		}
		
		// With rootPath "/app" this scans "/app/plugins/biz" on a Unix system.
		File[] files = FileUtil.getFiles(path + File.separator + "plugins" + File.separator +"biz", false, ".zip", ".jar");
		if(files == null || files.length < 1) {
			if(LOG.isInfo()) {
				LOG.info(" 설치된 JexBizPlugin 이 없습니다.");
			}
			
			return;
		}

		JexBizPluginLoader loader = null;
		Iterator<String> ite = null;
		
		_pool = new HashMap<String, JexBizPluginLoader>(); 
		
		for(File file : files){
			loader = new JexBizPluginLoader(file);

			if(loader.initiation() == false){
				if(LOG.isError()) {
					LOG.error(new StringBuilder("Plugin File [").append(file.getAbsolutePath()).append("] 을 로드 하던중 아래와 같은 오류가 발생 하였습니다. \n")
									.append(loader.getErrorMessage())
									.append("\n해당 plugin 은 로드 되지 않았습니다.").toString());
				}
			}
			else {
				if(loader.size() < 1) {
					if(LOG.isWarn()) {
						LOG.warn(new StringBuilder("Plugin File [").append(file.getAbsolutePath()).append("] 에 plugin 정보가 없습니다.").toString());
					}
				}
				else {
					ite = loader.keySet().iterator();
					
					String strId = null;
					while(ite != null && ite.hasNext()){
						strId = ite.next();
						
						// Files are processed in the order FileUtil returns them, and a later
						// file's id replaces an earlier one.
						JexBizPluginLoader old = _pool.get(strId);
						
						if(old != null && LOG.isWarn()) {
							LOG.warn(new StringBuilder("plugin id 가 중복 되었습니다.[").append(strId).append("] ")
											.append("이전파일 경로[").append(old.getFile()).append("]")
											.append(" 새로운파일 경로[").append(loader.getFile()).append("]").toString());
						}
						
						_pool.put(strId, loader);
						// The replaced loader is destroyed only when no other id still points to
						// it, since it may still serve other plugins.
						if(old != null && !_pool.containsValue(old)) {
							try{old.destroy();}
							catch(Exception ex){}
						}
						if(LOG.isInfo()) LOG.info(new StringBuilder(" load JexPlugin.[").append(strId).append("]").toString());
					}
				}
			}
		}
	}

	public JexBizPluginInfo getPluginInfo(String id){
		// Read once into a local so a destroy() nulling the field between the check and the lookup
		// does not cause a NullPointerException.
		Map<String, JexBizPluginLoader> pool = _pool;
		if(pool == null) return null;

		JexBizPluginLoader loader = pool.get(id);

		if(loader == null) return null;

		return loader.get(id);
	}

	public void destroy() {
		if(_pool == null) return;

		Map<String, JexBizPluginLoader> tempPool = _pool;
		_pool = null;
		
		Iterator<String> ite = tempPool.keySet().iterator();
		
		JexBizPluginLoader loader = null;
		String strName = null;
		// A loader registered under several ids is visited once per id; its own destroy() returns
		// at once after the first call.
		while(ite != null && ite.hasNext()){
			strName = ite.next();
			loader = tempPool.get(strName);
			try{loader.destroy();}
			catch(Exception ex){}
		}
		
		tempPool.clear();
		tempPool = null;
		
	}
}
