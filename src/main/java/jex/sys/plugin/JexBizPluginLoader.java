/*
 * Class loader over a single zip or jar that finds, instantiates and holds the business plugins it
 * contains. After construction, initiation() opens the archive and scans every .class entry,
 * loading classes child-first from the archive. Each class that implements IJexBizPlugin and
 * carries JexPluginForBiz is instantiated, has init() called, and is stored under the annotation
 * id. The archive stays open afterwards because later class and resource lookups read from it.
 * destroy() calls destroy() on each stored plugin, empties the pool and closes the archive, after
 * which the lookup methods return null or 0.
 */
package jex.sys.plugin;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.sys.plugin.annotation.JexPluginForBiz;
import jex.util.JexUtil;
import jex.util.StringUtil;

public class JexBizPluginLoader extends java.lang.ClassLoader {
	private static final JexLogger LOG = JexLogFactory.getLogger(JexBizPluginLoader.class);
	
	public static final String KEY_PLUGIN = "jex/plugin";
	private File _file = null;
	private ZipFile _zipFile = null;
	/**
	 * Maps annotation id to plugin info; destroy() sets it to null, which is how the accessors
	 * below detect a destroyed loader.
	 */
	private Map<String, JexBizPluginInfo> _pluginPool = new HashMap<String, JexBizPluginInfo>();
	/**
	 * Holds the last failure text built by setErrorMessage; stays null while nothing has failed.
	 */
	private String _strErrorMessage = null;
	
	public JexBizPluginLoader(ClassLoader parent, File file) {
		super(parent);
		_file = file;
	}
	
	public File getFile() { return _file; }
	
	public JexBizPluginInfo get(String id) {
		if(_pluginPool == null) return null;
		
		return _pluginPool.get(id);
	}
	
	public Set<String> keySet() {
		if(_pluginPool == null) return null;
		
		return _pluginPool.keySet();
	}
	
	public int size() {
		if(_pluginPool == null) return 0;
		
		return _pluginPool.size();
	}
	
	/**
	 * 
	 * @param file zip 형식의 파일..
	 */
	public JexBizPluginLoader(File file) {
		this(JexBizPluginLoader.class.getClassLoader(), file);
	}
	
	public final void destroy() {
		if(_pluginPool == null) return;

		// The field is nulled before plugins are torn down, so a second destroy() call returns at
		// once and lookups made meanwhile see no plugins.
		Map<String, JexBizPluginInfo> tempPool = _pluginPool;
		_pluginPool = null;
		
		Iterator<String> ite = tempPool.keySet().iterator();
		
		JexBizPluginInfo plugin = null;
		String strName = null;
		while(ite != null && ite.hasNext()){
			strName = ite.next();
			plugin = tempPool.get(strName);
			// A plugin throwing from destroy() is ignored so the remaining plugins and the archive
			// are still released.
			try{ plugin.getBizPlugin().destroy(); }
			catch(Exception ex){}
		}
		
		tempPool.clear();
		tempPool = null;
		closeZipFile();
	}
	
	private void closeZipFile() {
		if(_zipFile == null) return;
		try { _zipFile.close(); } catch(IOException ignore){}
		_zipFile = null;
	}
	
	protected boolean initiation() {
		try { 
			if(_file != null) {
				// The ZipFile constructor fails on a file that is not a valid archive; that lands
				// in the catch below and the file is reported as not loaded. With no file there is
				// nothing to scan and the call succeeds with an empty pool.
				_zipFile = new ZipFile(_file);
				boolean loaded = loadAnnotationInfo(_zipFile);
				if(!loaded) closeZipFile();
				return loaded;
			};
			
			return true;
		}
		catch(Throwable t) {
			setErrorMessage("plugind 검증중 오류가 발생 하였습니다.", _file.getAbsolutePath(), "\n" + StringUtil.toString(t));
			closeZipFile();
			return false;
		}
    }
	
	private boolean loadAnnotationInfo(ZipFile zipFile) throws IOException {
		if(zipFile != null){
			Enumeration<?> entries = zipFile.entries();
			
			ZipEntry entry = null;
			String strClass = null;
			Class<?> pluginClass = null;
			Method[] methods = null;
			Annotation[] classAnnotations = null;
			IJexBizPlugin plugin = null;
			
			while(entries != null && entries.hasMoreElements()) {
				try {
					entry = (ZipEntry)entries.nextElement();
					// Only class entries are loaded; "a/b/C.class" gives the class name "a.b.C".
					if(entry == null || entry.isDirectory() || !entry.getName().endsWith(".class")) continue;
					
					strClass = entry.getName().substring(0, entry.getName().length() - ".class".length()).replace('/', '.');
					
					
					// loadClass goes through the child-first override below, so the class bytes
					// come from this archive rather than the parent.
					pluginClass = loadClass(strClass);
					if (pluginClass != null) {
						// Classes that are not plugins are still defined by this loader but are
						// otherwise skipped.
						if(IJexBizPlugin.class.isAssignableFrom(pluginClass) == false) continue;
						
						classAnnotations = pluginClass.getAnnotations();
						
						for(Annotation annotation: classAnnotations) {
							if(annotation instanceof JexPluginForBiz) {
								JexPluginForBiz bizAnnotation = (JexPluginForBiz)annotation;
								// Class.newInstance needs an accessible no-argument constructor;
								// any failure here, in init() or in JexBizPluginTaskInfo, is
								// caught below and fails the whole archive.
								plugin = (IJexBizPlugin)pluginClass.newInstance();
								plugin.init();
								// A later class in the same archive with the same id replaces the
								// earlier pool entry.
								_pluginPool.put(bizAnnotation.id(), new JexBizPluginInfo(new JexBizPluginTaskInfo(bizAnnotation.id(), bizAnnotation.name(), plugin)));
								break;
							}
						}
					}
					else {
						return true;
					}
				}
				catch(Throwable t) {
					t.printStackTrace();
					System.out.println("plugin 검증중 오류가 발생 하였습니다. :: " + _file.getAbsolutePath());
					setErrorMessage("plugin 검증중 오류가 발생 하였습니다.", _file.getAbsolutePath(), "\n" + StringUtil.toString(t));
					// The first failing entry stops the scan; entries after it are not examined.
					return false;
				}
			}
		}
		
		return true;
	}
		
    private InputStream findZipFile(String findFile) throws ZipException, IOException{
	    ZipEntry entry = null;

	    if (_file != null){
	    	String strEntryName = null;

	    	// The name is tried as given first, then with '/' replaced by the platform separator,
	    	// e.g. a/b/C.class becomes a\b\C.class on Windows.
	    	if(_zipFile.getEntry(findFile) == null)
	      		strEntryName =findFile.replace('/', File.separatorChar);
	    	else strEntryName = findFile;

	    	entry = _zipFile.getEntry(strEntryName);

	    	// A missing entry yields null rather than an exception, so callers can fall back to
	    	// the parent.
	    	if (entry != null){
    			if(LOG.isDebug()) {
	    			LOG.debug("[" + JexBizPluginLoader.class + "] ZipFile :: " + _file.getName());
	    			LOG.debug("[" + JexBizPluginLoader.class + "] FindFile FileName :: " + findFile);
	    		}

	    		return _zipFile.getInputStream(entry);
	    	}
	    	else return null;
	    }

	    // Without a backing file there is no archive to search.
	    throw new FileNotFoundException();
    }
    
    @Override
    public InputStream getResourceAsStream(String name) {
    	InputStream input = null;
    	
        try { input = findZipFile(name); } 
        catch(Exception ex){}

        // Resources not in the archive, or a lookup that throws, fall back to the parent loader's
        // lookup.
        if(input == null) input = super.getResourceAsStream(name);
        return input;
    }
    
    /**
     * Returns the full bytes of an archive entry, or null when the entry is absent or reading
     * fails; the stream is closed in every case.
     */
    protected byte[] getFileData(String name) {
    	byte[] bytes = null;
    	
    	InputStream input = null;
    	try {
    		input = findZipFile(name);
    		if(input != null) return JexUtil.loadStream(input, -1);
    	}
    	catch(Exception ex){}
    	finally {
    		if(input != null) {
    			try { input.close(); } catch(Exception ignore){}
    		}
    	}
    	return bytes;
    }

    @Override
    protected synchronized Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
    	// A class this loader already defined is reused, since defining the same name twice would
    	// throw a LinkageError.
    	Class<?> c = findLoadedClass(name);
    	if (c != null) {
    		return c;
    	}
    	
    	// Names starting with java, org or sun go straight to the parent; all others are looked up
    	// in the archive first. The test is a plain prefix, so javax.* and any org.* library also
    	// go to the parent.
    	if (!name.startsWith("java") && !name.startsWith("org") && !name.startsWith("sun") && c == null) {
    		c = findLocalClass(name);
    		if (c != null) {
    			if (resolve) {
    				resolveClass(c);
    			}
    			return c;
    		}
    	}
    	
    	// Reached for the parent-first prefixes and for classes absent from the archive.
    	return super.loadClass(name, resolve);
    	
    }

    /**
     * 자신이 jar 파일에서 가지지있는 class들 정보를 찾는다.
     */
    protected Class<?> findLocalClass(String name) {
    	Class<?> loaded = null;
    	// For example jex.biz.Foo becomes jex/biz/Foo.class, matching the archive entry path.
    	String strClassName = name.replace('.', '/');
    	
    	if (!strClassName.endsWith(".class")) {
    		strClassName = strClassName.concat(".class");
    	}

    	byte[] baClass = getFileData(strClassName);
    	if (baClass != null) {
    		loaded = defineClass(name, baClass, 0, baClass.length);
    		// The class is linked right away, whatever resolve flag the caller passed.
    		resolveClass(loaded);
    		return loaded;
    	}
    	else return null;
    }

	/**
	 * @return the _strErrorMessage
	 */
	public String getErrorMessage() { return _strErrorMessage; }
	
	/**
	 * Joins the parts with commas, e.g. ("x", "y") gives "x,y"; a null array leaves the message
	 * null.
	 */
	private void setErrorMessage(String ...msg) {
		_strErrorMessage = null;
		
		if(msg != null) {
			StringBuilder sb = new StringBuilder();
			for(String s : msg) {
				if(sb.length() > 0) sb.append(",");
				sb.append(s);
			}
			
			_strErrorMessage = sb.toString();
		}
	}
}
