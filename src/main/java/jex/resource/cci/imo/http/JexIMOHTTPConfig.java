/*
 * Reads HTTP connection settings (id, parameter name, timeout, session flag, URL, charset) from a
 * resource spec's attributes and caches one instance per spec in a static concurrent map. The
 * constructor is private, so parserConfig is the only way to get an instance, and its values never
 * change after it is built.
 */
package jex.resource.cci.imo.http;

import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jex.resource.JexResourceSpec;
import jex.sys.JexSystem;
import jex.sys.excepiton.JexExceptionManager;
import jex.util.JexUtil;
import jex.util.StringUtil;

public class JexIMOHTTPConfig {

    public static final String  KEY_TIME_OUT         = "timeout";
    public static final String  KEY_PARAMETER_NAME   = "parameter_name";
    public static final String  KEY_PARAMETER_NAME2  = "parametername";
    public static final String  KEY_SESSION          = "session";
    public static final String  KEY_URL              = "url";
    public static final String  KEY_CHAR_SET          = "char_set";
    /**
     * Keyed by the spec object itself, so reuse depends on JexResourceSpec's equals and hashCode.
     */
    private static Map<JexResourceSpec, JexIMOHTTPConfig> _pool = new ConcurrentHashMap<JexResourceSpec, JexIMOHTTPConfig>();
    private String _strId = null;
    private int _nTimeout = 0;
    private String _strParameterName = null;
    private boolean _bSession = false;
    private String _strURL = null;
    private String _strCharSet = null;


    public static JexIMOHTTPConfig parserConfig(JexResourceSpec spec) {
        JexIMOHTTPConfig result = _pool.get(spec);
        if(result == null) {
            result = new JexIMOHTTPConfig(spec);
            _pool.put(spec, result);
        }
        return result;
    }

    private JexIMOHTTPConfig(JexResourceSpec spec) {
        this._strId = spec.getResourceId();
        this._strParameterName = spec.getAttribute(KEY_PARAMETER_NAME);
        // "parameter_name" wins; "parametername" is read only when the first is blank, and the
        // result may still be null, which means the body is sent with no parameter prefix.
        if(StringUtil.isBlank(this._strParameterName))
            this._strParameterName = spec.getAttribute(KEY_PARAMETER_NAME2);
        // -1 is the fallback passed to toInt, and senders apply only positive timeouts.
        this._nTimeout = JexUtil.toInt(spec.getAttribute(KEY_TIME_OUT), -1);
        this._bSession = JexUtil.toBoolean(spec.getAttribute(KEY_SESSION), false);
        this._strURL = spec.getAttribute(KEY_URL);
        // Encoding an empty string with the named charset throws UnsupportedEncodingException for
        // an unknown name, so a bad "char_set" fails construction as a runtime exception; a blank
        // value falls back to the system charset.
        if(!StringUtil.isBlank(spec.getAttribute(KEY_CHAR_SET))) {
            try {
                "".getBytes(spec.getAttribute(KEY_CHAR_SET));
                this._strCharSet = spec.getAttribute(KEY_CHAR_SET);
            } catch (UnsupportedEncodingException e) {
                throw JexExceptionManager.toJexRuntimeException(e);
            }
        } else {
            this._strCharSet = JexSystem.getCharSet();
        }
    }

    public String getCharSet() {
        return _strCharSet;
    }

    public String getURL() {
        return _strURL;
    }

    public boolean isSuportSession() {
        return _bSession;
    }

    public int getTimeout() {
        return _nTimeout;
    }

    public String getId() {
        return _strId;
    }

    public String getParameterName() {
        return _strParameterName;
    }
}
