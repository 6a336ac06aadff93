/*
 * Reads parser options from a config map into typed fields once, at construction. Options include
 * trimming, padding removal, three charset names and two check flags. Keys that are missing or
 * blank keep the field defaults, and a charset name the JVM cannot encode with aborts
 * construction. The factory method taking an id caches one instance per id in a shared static
 * pool, so the first map given for an id decides its settings.
 */
package jex.resource.cci;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.sys.excepiton.JexExceptionManager;
import jex.util.JexUtil;
import jex.util.StringUtil;

public class JexParserConfig {

	private final static JexLogger LOG = JexLogFactory.getLogger(JexParserConfig.class);

	public final static String KEY_TRIM_DATA = "trimData";

	public final static String KEY_REMOVE_PADDING = "removePadding";

	public final static String KEY_SERVER_CHAR = "serverCharset";

	public final static String KEY_CLIENT_CHAR = "clientCharset";

	public final static String KEY_CHARSET = "charset";

	public final static String KEY_CHECK_MAX_SIZE = "checkMaxSize";

	public final static String KEY_CHECK_ERROR_CODE = "checkError";

	/**
	 * Shared across the JVM and filled only by parserConfig(id, map).
	 */
	public static Map<String,JexParserConfig> _pool = new ConcurrentHashMap<String, JexParserConfig>();

	/**
	 * Always builds a fresh instance and never touches the pool.
	 */
	public static JexParserConfig parserConfig(Map<?,?> map){
		return new JexParserConfig(map);
	}

	public static JexParserConfig parserConfig(String id,Map<?,?> map){
		JexParserConfig result = null;

		// A null id gives an uncached instance; for any other id, a later call returns the pooled
		// instance and ignores its map.
		if(id == null){
			result = new JexParserConfig(map);
		}else{
			// The lock makes the lookup and put one step, so two callers with the same new id get
			// the same instance.
			synchronized(JexParserConfig.class){
				result = _pool.get(id);
				if(result == null){
					result = new JexParserConfig(map);
					_pool.put(id, result);
				}
			}

		}

		return result;
	}

	private boolean _bTrimData = true;

	private boolean _bRemovePadding = true;

	private String _strServerChar = null;

	private String _strClientChar = null;

	private String _strCharSet    = null;

	private boolean _bCheckErrorCode = false;

	private boolean _bCheckMaxSize = false;

	private Map<?,?> _config = null;

	private JexParserConfig(Map<?,?> map){
		this._config = map;
		init();
	}

	public Map<?,?> getConfig(){
		return this._config;
	}

	private String getProperty(String key){
		Object obj = getConfig().get(key);
		// Any value type is accepted through its toString; an absent key gives null, which init
		// treats as blank.
		return obj != null ? obj.toString() : null;
	}

	private void init(){
		if(!StringUtil.isBlank(getProperty(KEY_REMOVE_PADDING))){
			// The current default is passed as the fallback to JexUtil.toBoolean.
			this._bRemovePadding = JexUtil.toBoolean(getProperty(KEY_REMOVE_PADDING).trim(), this._bRemovePadding);
		}

		if(!StringUtil.isBlank(getProperty(KEY_TRIM_DATA))){
			this._bTrimData = JexUtil.toBoolean(getProperty(KEY_TRIM_DATA).trim(), this._bTrimData);
		}

		if(!StringUtil.isBlank(getProperty(KEY_SERVER_CHAR))){
			try {
				// Encoding an empty string with the name validates it; an unsupported name is
				// logged and rethrown as a runtime exception, so the constructor fails.
				this._strServerChar = getProperty(KEY_SERVER_CHAR).trim();
				"".getBytes(this._strServerChar);
			} catch (Throwable e) {
				if(LOG.isError()){
					LOG.error("server char check error :: " + getProperty(KEY_SERVER_CHAR), e);
				}
				throw JexExceptionManager.toJexRuntimeException(e);
			}
		}

		if(!StringUtil.isBlank(getProperty(KEY_CLIENT_CHAR))){
			try {
				this._strClientChar = getProperty(KEY_CLIENT_CHAR).trim();
				"".getBytes(this._strClientChar);
			} catch (Throwable e) {
				if(LOG.isError()){
					LOG.error("client char check error :: " + getProperty(KEY_CLIENT_CHAR), e);
				}
				throw JexExceptionManager.toJexRuntimeException(e);
			}
		}

		// The generic charset is validated the same way, though its log message is labeled client.
		if(!StringUtil.isBlank(getProperty(KEY_CHARSET))){
			try {
				this._strCharSet = getProperty(KEY_CHARSET).trim();
				"".getBytes(this._strCharSet);
			} catch (Throwable e) {
				if(LOG.isError()){
					LOG.error("client char check error :: " + getProperty(KEY_CHARSET), e);
				}
				throw JexExceptionManager.toJexRuntimeException(e);
			}
		}

		if(!StringUtil.isBlank(getProperty(KEY_CHECK_ERROR_CODE))){
			this._bCheckErrorCode = JexUtil.toBoolean(getProperty(KEY_CHECK_ERROR_CODE).trim(), this._bCheckErrorCode);
		}

		if(!StringUtil.isBlank(getProperty(KEY_CHECK_MAX_SIZE))){
			this._bCheckMaxSize = JexUtil.toBoolean(getProperty(KEY_CHECK_MAX_SIZE).trim(), this._bCheckMaxSize);
		}

	}

	public boolean isTrimData(){
		return this._bTrimData;
	}

	public boolean isRemovePadding(){
		return this._bRemovePadding;
	}

	public String getServerCharset(){
		return this._strServerChar;
	}

	public String getClientCharset(){
		return this._strClientChar;
	}

	public String getCharset(){
		return this._strCharSet;
	}

	public boolean isCheckErrorCode(){
		return this._bCheckErrorCode;
	}

	public boolean isCheckMaxSize(){
		return this._bCheckMaxSize;
	}
}
