/*
 * Builds java.util.logging loggers from the logs/rule entries of the system configuration and
 * hands out JexLogger wrappers that look them up by rule id. A single instance is created and
 * initialised when the class loads. Each rule becomes a JexLoggerInfo in a concurrent pool,
 * holding a level, a Logger carrying the handlers named under logs/handlers, and a parent id;
 * parents are linked in a second pass once every rule exists. Initialisation also registers a
 * context listener that tears the pool down and a file watch whose changes reload per-user, per-IP
 * and per-package level overrides. The JEX.log.force system property turns every level read from
 * configuration into FINER.
 */
package jex.log;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import jex.IJexContextListener;
import jex.JexContext;
import jex.JexFileMonitor;
import jex.JexFileMonitorListener;
import jex.sys.JexSystemConfig;
import jex.util.StringUtil;
import jex.util.config.JexConfigManager;
import jex.util.config.impl.JexConfig;

public class JexLogFactory implements JexFileMonitorListener{

	/**
	 * Setting this JVM system property to "true" (any case) makes getLevel return FINER for every
	 * rule, and builds a console default logger when no rules are configured.
	 */
	public static final String KEY_JEX_LOG_FORCE = "JEX.log.force";

	/**
	 * System property naming the dynamic level file to watch; without it, the default file name
	 * under JEX_HOME/config is used.
	 */
	public static final String KEY_JEX_LOG_DYNAMIC = "JEX.log.dynamic";
	public static final String KEY_JEX_LOG_DYNAMIC_DEFAULT = "jex.log.dynamic.xml";
	
	//JEX Logger handler 이름의 prfix.
	private static final String KEY_JEX_LOG_HANDLER_PREFIX = "JEX_";
	
	//JEX Logger handler 이름의 suffix.
	private static final String KEY_JEX_LOG_HANDLER_SUFFIX = "_LOGGER";

	/**
	 * Child keys under these paths in the dynamic file map a user id, an IP string, or a package
	 * name or "prefix.*" pattern to a level name.
	 */
	private static final String KEY_JEX_LOG_DYNAMIC_RULE_USER = "jex/logs/dynamic/user";
	private static final String KEY_JEX_LOG_DYNAMIC_RULE_IP = "jex/logs/dynamic/ip";
	private static final String KEY_JEX_LOG_DYNAMIC_RULE_PACKAGE = "jex/logs/dynamic/package";

	//Properties에서 JEX Logger를 생성할 때 사용할 Property Key값.
	private static final String KEY_JEX_LOG_DEFAULT = "default";

    /**
     * Config.properties에서 Group Key를 읽기 위한 키.<br>
     */    
    private static final String KEY_JEX_LOG_GROUP = "logs/rule";

    /**
     * Config.properties에서 Log handler Group Key를 읽기 위한 키.<br>
     */
    private static final String KEY_JEX_LOG_HANDLER = "logs/handlers";

    //JEX 내장 logger
    private static JexLogFactory _instance = new JexLogFactory();

    static {
    	// Runs after the constructor, so the namespace and force flag are already set when the
    	// rules are read.
    	_instance.initiation();
    }

    protected static JexLogFactory getInstance(){
    	return _instance;
    }
    
    private String 					_strLogNameSpace = null;

    /**
     * Read once when the single instance is built; later changes to the property have no effect.
     */
    private boolean 				_bForceLogging = "true".equalsIgnoreCase(System.getProperty(KEY_JEX_LOG_FORCE));

    /**
     * True while at least one dynamic map is non-null, so callers can skip every lookup otherwise.
     */
    private boolean 				_bDynamicRule = false;
    private Map<String,Level>		_mapDynamicUser = null;
    private Map<String,Level>		_mapDynamicIP = null;
    private Map<String,Level>		_mapDynamicPackage = null;
    
    // handler가 생성된 pool.
    private Map<String,JexLoggerInfo> _pool = new ConcurrentHashMap<String,JexLoggerInfo>();

    public boolean isForceLogging(){
    	return _bForceLogging;
    }
    
    private JexLogFactory() {
    	//설정된 Log namespace와 운영체제를 설정.
        _strLogNameSpace = System.getProperty("JEX_NAMESPACE");
        // Backslashes are first turned into slashes and then into the platform separator, so
        // "a\b/c" becomes "a/b/c" on Unix and "a\b\c" on Windows.
        if (!StringUtil.isBlank(_strLogNameSpace)) {
        	_strLogNameSpace = _strLogNameSpace.replace('\\', '/');
        	_strLogNameSpace = _strLogNameSpace.replace('/', File.separatorChar);
        }else{
            _strLogNameSpace = null;
        }
    }

    @Override
    protected void finalize() {
    	destoryImpl();
    }
    
    /**
     * The live pool is swapped first for one holding only a default entry at OFF with no logger,
     * so any lookup after teardown falls back to a logger that emits nothing. Only then are the
     * old handlers closed. An exception on one entry is printed and the loop moves on, and the old
     * pool is emptied at the end.
     */
    private final void destoryImpl(){
    	Map<String,JexLoggerInfo> destoryPool = new ConcurrentHashMap<String,JexLoggerInfo>();
    	JexLoggerInfo logHandler = new JexLoggerInfo();
    	logHandler.level = Level.OFF;
    	logHandler.logger = null;
    	destoryPool.put(KEY_JEX_LOG_DEFAULT, logHandler);
    	
    	Map<String,JexLoggerInfo> tmpPool = _pool;
    	_pool = destoryPool;
    	
        if (tmpPool == null) {
            return;
        }
        Iterator<String> ite = tmpPool.keySet().iterator();
        if (ite == null) {
            return;
        }
        while(ite.hasNext()) {
        	try{
                String strId 	= ite.next();
                logHandler = tmpPool.get(strId);

                if (logHandler == null || logHandler.logger == null) {
                    continue;
                }

                Handler[] handlers = logHandler.logger.getHandlers();
                if (handlers == null) {
                    continue;
                }
                for (Handler handler : handlers) {
                    handler.close();
                }
        	}catch(Exception e){
        		e.printStackTrace();
        	}
        }
        tmpPool.clear();
    }
    
    /**
     * 초기화.<br>
     * JEX의 설정파일 프로퍼티 파일에 기술되어진 각 아이템의 처리기를 MAP에 저장.<br>
     */
    private void initiation() {
    	System.out.println(new StringBuilder().append("Jex Force Logger : ").append(this.isForceLogging()).append(":").append(System.getProperty(KEY_JEX_LOG_FORCE)).toString());
        List<String> list = JexSystemConfig.keys(KEY_JEX_LOG_GROUP);
        System.out.println(new StringBuilder().append("Jex Log group: ").append(list).toString());
        
        // With no rules the method returns here, so neither the teardown listener nor the dynamic
        // file watch is registered. Under force logging a console default is still built, and it
        // gets a handler only if "console" is defined under logs/handlers.
        if (list == null || list.size() < 1) {
        	if(this.isForceLogging()){
        		System.out.println("default 로거를  console 로 출력 합니다.");
        		this.createHandler(KEY_JEX_LOG_DEFAULT, "console", "DEBUG", "%g%n", "", new HashMap<String, String>());
        	}
            return;
        }

        Iterator<String> ite = list.iterator();

        String strKey = null;
        String strLevel = null;
        String strFormat = null;
        String strHandler = null;
        String strParent = null;
        Map<String, String> att = null;
        while (ite.hasNext()) {
            strKey = ite.next();
            // Child keys of logs/rule are rule ids; a key named "handlers" is not a rule and is
            // skipped.
            if ("handlers".equals(strKey)) {
                continue;
            }
            // A rule without a level gets OFF, a rule without a handler gets a null logger, and a
            // rule without a parent is never linked.
            strLevel = JexSystemConfig.get(new StringBuilder().append(KEY_JEX_LOG_GROUP).append("/").append(strKey).toString(), "level", "OFF");
            strFormat = JexSystemConfig.get(new StringBuilder().append(KEY_JEX_LOG_GROUP).append("/").append(strKey).toString(), "pattern", null);
            strHandler = JexSystemConfig.get(new StringBuilder().append(KEY_JEX_LOG_GROUP).append("/").append(strKey).toString(), "handler", null);
            strParent = JexSystemConfig.get(new StringBuilder().append(KEY_JEX_LOG_GROUP).append("/").append(strKey).toString(), "parent", null);
            att = JexSystemConfig.getAttributes(new StringBuilder().append(KEY_JEX_LOG_GROUP).append("/").append(strKey).toString());
            System.out.println(new StringBuilder().append("JexLoFactory :: ").append(strKey).append("::").append(strHandler).append("::").append(strLevel).append("::").append(strFormat).append("::").append(strParent).append("::").append(att).toString());
            this.createHandler(strKey, strHandler, strLevel, strFormat, strParent, att);
        }

        // Linking waits until every rule is in the pool, so a child may be listed before its
        // parent; a linked child also passes its records on to the parent's handlers.
        ite = _pool.keySet().iterator();
        JexLoggerInfo logHandler = null;
    	JexLoggerInfo parentHandler = null;
        while(ite.hasNext()){
            strKey = ite.next();
            logHandler = _pool.get(strKey); 
            // A rule whose handler is missing has a null logger, so it and any rule naming it as
            // parent are left unlinked.
            if(!StringUtil.isBlank(logHandler.parentId)){
            	parentHandler = _pool.get(logHandler.parentId);
        		if(parentHandler != null && logHandler.logger != null && parentHandler.logger != null){
        			logHandler.logger.setUseParentHandlers(true);
        			logHandler.logger.setParent(parentHandler.logger);
        		}
            }
        }

    	JexContext.addJexContextListener(new IJexContextListener(){
    		public void contextInitialized(){}
    		public void contextDestroyed(){
    			if(_instance != null){
    				JexLogFactory.this.destoryImpl();
    			}
    		}
    	});

    	// Without the property, and with JEX_HOME unset on Unix, the watched file is
    	// "./config/jex.log.dynamic.xml".
    	strKey = System.getProperty(KEY_JEX_LOG_DYNAMIC);
    	if(!StringUtil.isBlank(strKey)){
    		JexFileMonitor.addFile(JexLogFactory.this, strKey);
    	}else{
    		strKey = new StringBuilder().append(System.getProperty("JEX_HOME", ".")).append(File.separator).append("config").append(File.separator).append(KEY_JEX_LOG_DYNAMIC_DEFAULT).toString();
    		JexFileMonitor.addFile(this, strKey);
    	}
    }

    public String getLogNameSpace(){
    	return _strLogNameSpace;
    }
    
    /**
     * For example, namespace "app" and id "trx" give "app::JEX_trx_LOGGER"; with no namespace,
     * StringBuilder appends the text "null" in its place.
     */
    private String makeLogId(String id) {
        return new StringBuilder().append(this.getLogNameSpace()).append("::").append(KEY_JEX_LOG_HANDLER_PREFIX).append(id).append(KEY_JEX_LOG_HANDLER_SUFFIX).toString();
    }

    /**
     * Properties의 하나의 로깅 규칙을 읽어 JEX Logger Handler를 생성.<br>
     * @param id
     * @param handler
     * @param level
     * @param format
     * @param parent
     * @param attribute
     */
    private void createHandler(String id, String handler, String level, String format, String parent, Map<String, String> attribute) {
    	// A rule id seen a second time replaces the earlier entry in the pool.
    	JexLoggerInfo logHandler = new JexLoggerInfo();
        logHandler.level 		= getLevel(level);
        logHandler.logger 		= getLogHandler(id, handler, format, attribute);
        logHandler.parentId 	= parent;
        System.out.println(new StringBuilder().append("JexLoFactory : createHandler :: ").append(id).append("::").append(logHandler.level).append("::").append(logHandler.logger).append("::").append(logHandler.parentId).toString());
        _pool.put(id, logHandler);
    }

    /**
     * Properties 설정의 Level 문자열을 java.util.logging의 Level로 변환한다.<br>
     * FATAL : SEVERE, ERROR : WARNING, WARN : INFO, INFO : FINE, DEBUG : FINER, 그 외 : OFF<br>
     * 강제 로깅 모드이면 항상 FINER를 반환한다.<br>
     * @param level
     * @return
     */
    private Level getLevel(String level) {
    	// A null or unrecognised level name yields OFF, because equalsIgnoreCase on null is false.
    	return (isForceLogging())? Level.FINER:
    		(("FATAL".equalsIgnoreCase(level))?	Level.SEVERE:
    		(("ERROR".equalsIgnoreCase(level))?	Level.WARNING:
    		(("WARN".equalsIgnoreCase(level))?	Level.INFO:
    		(("INFO".equalsIgnoreCase(level))?	Level.FINE:
    		(("DEBUG".equalsIgnoreCase(level))?	Level.FINER:Level.OFF)))));
    }

    /**
     * Properties에 정의된대로 요청된 ID에 해당하는 Logger를 생성.<br>
     * @param loggerId
     * @param handlerId
     * @param format
     * @param attribute
     * @return
     */
    private Logger getLogHandler(String loggerId, String handlerId, String format, Map<String, String> attribute) {
        if (handlerId == null){
            return null;
        }
        
        // Ids are split on commas without trimming, so "console,file" gives two handler ids, and
        // each must match a key under logs/handlers exactly.
        String[] ids = handlerId.split(",");
        String strLoggerId = makeLogId(loggerId);
        Logger result = JexSystemLogger.getLogger(strLoggerId);
        // The Logger and each handler accept ALL; the rule's own level is kept in JexLoggerInfo,
        // not on the Logger.
        result.setLevel(Level.ALL);

        Map<String, String> att = null;
        String strClassName = null;
        JexLogHandler handler = null;
        // One formatter instance is shared by all handlers of this rule.
        JexLogFormatter formatter = new JexLogFormatter(format);

        // Handlers already attached to the returned logger are closed and detached first, so
        // building a rule again does not stack them; an error while closing one is ignored.
        Handler[] handlers = result.getHandlers();
        if(handlers != null){
			for(Handler h:handlers){
				if(h != null){
					try{
						h.close();
						result.removeHandler(h);
					}catch(Exception e){}
				}
			}
		}
        for (String id : ids) {
            
            strClassName = JexSystemConfig.get(new StringBuilder().append(KEY_JEX_LOG_HANDLER).append("/").append(id).toString(), "class", null);
            // An undefined handler id is reported and skipped, and the remaining ids are still
            // tried.
            if(strClassName == null){
            	System.err.println(new StringBuilder().append("LOG Handler [").append(id).append("] 가 정의되지 않았습니다.").toString());
            	continue;
            }

            // Handler attributes are merged with the rule's attributes, and on a shared key the
            // rule's value wins; when the handler has none, the rule's map is passed as it is.
            att = JexSystemConfig.getAttributes(new StringBuilder().append(KEY_JEX_LOG_HANDLER).append("/").append(id).toString());
            if(att == null){
            	att = attribute;
            }else if(attribute != null){
            	att.putAll(attribute);
            }
            
            try{
                // The class needs a no-argument constructor and must extend JexLogHandler; any
                // failure is reported and that handler is left out. The id is set before
                // initiation, and the formatter and level are applied after it.
                handler = (JexLogHandler) Class.forName(strClassName).newInstance();
                handler.setId(id);
                handler.initiation(att);
                handler.setFormatter(formatter);
                handler.setLevel(Level.ALL);
                result.addHandler(handler);
            }catch(Exception e){
            	System.err.println(new StringBuilder().append("LOG Handler [").append(id).append("] 생성중 오류 발생 ").append(e).toString());
            	e.printStackTrace();
            }
            
        }
        // Turned off here; initiation turns it on again only for rules linked to a parent.
        result.setUseParentHandlers(false);
        return result;
    }
    
    /**
     * Always returns a JexLogger, even when no entry is found, as with an unknown id and
     * defaultLogger false.
     */
    private JexLogger getLoggerImpl(String id, Class<?> caller, boolean defaultLogger){
        JexLoggerInfo handler = _pool.get(id);
        if (handler == null && defaultLogger) {
            handler = _pool.get(KEY_JEX_LOG_DEFAULT);
        }
        return new JexLogger(id, handler, caller, defaultLogger);
    }

    protected JexLoggerInfo getJexLoggerInfo(String id, boolean defaultLogger){
    	JexLoggerInfo handler = null;
    	// Guards null, because ConcurrentHashMap rejects null keys.
    	if(id != null){
    		handler = _pool.get(id);
    	}
        if (handler == null && defaultLogger) {
            handler = _pool.get(KEY_JEX_LOG_DEFAULT);
        }

        return handler;
    }
    
	public static boolean isDebugMode(Class<?> target){
    	return false;
    }

    /**
     * Overloads without an id use the default rule, with fallback enabled.
     */
    public static JexLogger getLogger(Class<?> caller) {
        return getLogger(KEY_JEX_LOG_DEFAULT, caller);
    }

    public static JexLogger getLogger(Object caller) {
    	if(caller == null){
    		// The cast selects the Class overload for a null caller.
    		return getLogger(KEY_JEX_LOG_DEFAULT, (Class<?>)null);
    	}else{
    		return getLogger(KEY_JEX_LOG_DEFAULT, caller.getClass());
    	}
    }

    public static JexLogger getLogger(String id, Object caller) {
    	if(caller == null){
    		return getLogger(id, (Class<?>)null);
    	}else{
    		return getLogger(id, caller.getClass());
    	}
    }
    
    public static JexLogger getLogger(String id, Class<?> caller) {
        return getLogger(id, caller, true);
    }

    /**
     * With defaultLoad false, an id missing from the pool gets no default fallback.
     */
    public static JexLogger getLogger(String id, Class<?> caller, boolean defaultLoad) {
        return getInstance().getLoggerImpl(id, caller, defaultLoad);
    }

    protected static final void destory(){
        getInstance().destoryImpl();
    }

	@Override
	public void changeFile(File f) {
		// The whole file is reread on each change.
		readLogRule(f);
	}
	
	private void readLogRule(File f){
		// An error is printed to both standard streams; maps replaced before it stay replaced, and
		// the rest keep their previous values.
		try{
			JexConfig config = JexConfigManager.getConfig(f, false);
			Map<String, Level> map = loadLogRule(config, KEY_JEX_LOG_DYNAMIC_RULE_USER);
			// Each map is swapped in whole, so callers still reading the old one are not disturbed,
			// and an empty rule set becomes null so callers can test for null alone.
			if(map != null && map.size() > 0){
				_mapDynamicUser = map;
			}else{
				_mapDynamicUser = null;
			}
			
			map = loadLogRule(config, KEY_JEX_LOG_DYNAMIC_RULE_PACKAGE);
			if(map != null && map.size() > 0){
				_mapDynamicPackage = map;
			}else{
				_mapDynamicPackage = null;
			}
			
			map = loadLogRule(config, KEY_JEX_LOG_DYNAMIC_RULE_IP);
			if(map != null && map.size() > 0){
				_mapDynamicIP = map;
			}else{
				_mapDynamicIP = null;
			}
			
			_bDynamicRule = (_mapDynamicUser != null || _mapDynamicIP != null || _mapDynamicPackage != null);
		}catch(Throwable t){
			t.printStackTrace();
			t.printStackTrace(System.out);
		}
	}
	
	private Map<String, Level> loadLogRule(JexConfig config, String root){
		List<String> list = config.keys(root);
		// Returns null when the root has no keys, which readLogRule treats the same as an empty
		// map.
		if(list == null || list.size() <= 0){
			return null;
		}
		Map<String, Level> mapUser = new HashMap<String, Level>();
		String strLevel = null;
		for(String string:list){
			if(StringUtil.isBlank(string)){
				continue;
			}
			// Keys are trimmed, and when two keys trim to the same text the later one wins. Levels
			// go through getLevel, so unknown names become OFF and force logging makes every entry
			// FINER.
			strLevel = config.get(root, string);
			mapUser.put(string.trim(), getLevel(strLevel));
		}
		return mapUser;
	}
	
	protected boolean hasDynamicLogRule(){
		return _bDynamicRule;
	}

	/**
	 * The lookup uses equals against String keys, so an id of another type never matches.
	 */
	protected Level getUserLogLevel(Object id){
		if(id == null){
			return null;
		}
		return (_mapDynamicUser != null)?_mapDynamicUser.get(id):null;
	}

	/**
	 * An exact package name wins; otherwise prefix patterns are tried from the shortest, for
	 * example "a.b.c" tries "a.*" and then "a.b.*".
	 */
	protected Level getPackageLogLevel(Package callerPackage){
		if(callerPackage == null || _mapDynamicPackage == null){
			return null;
		}
		
		Level result = _mapDynamicPackage.get(callerPackage.getName());
		if(result == null){
			StringTokenizer st = new StringTokenizer(callerPackage.getName(), ".");
			String strTmp = null;
			while(st.hasMoreTokens()){
				// The last round appends the whole name, so for "a.b.c" the pattern "a.b.c.*" is
				// also tried after the exact name has missed.
				strTmp = (strTmp == null)? st.nextToken() : strTmp + "." + st.nextToken();
				result = _mapDynamicPackage.get(strTmp + ".*");
				if(result != null){
					break;
				}
			}
		}
		return result;
	}

	/**
	 * The IP is compared by equals with the trimmed keys exactly as written in the file.
	 */
	protected Level getUserIPLogLevel(Object userip){
		if(userip == null){
			return null;
		}
		return (_mapDynamicIP != null)?_mapDynamicIP.get(userip):null;
	}
}
