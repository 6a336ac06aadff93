/*
 * Reads the function entries from the system configuration once, when the singleton is created,
 * and maps each id to its implementing class and attributes. Each lookup by id then returns a new
 * instance, so callers never share one function object, which matters because the length functions
 * keep per-message state.
 */
package jex.util.function;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jex.json.JSONObject;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.sys.JexSystemClassManager;
import jex.sys.JexSystemConfig;
import jex.util.StringUtil;

public class JexDomainFunctionManager {
    private static final JexLogger LOG               = JexLogFactory.getLogger(JexDomainFunctionManager.class);
    private static final String    KEY_NAME_FUNCTION = "function";
    
    private static JexDomainFunctionManager _instance = new JexDomainFunctionManager();

    private Map<String, JexDomainFunctionInfo> _pool = new HashMap<String, JexDomainFunctionInfo>();

    private JexDomainFunctionManager() {
        loadFunctions();
    }

    /**
     * 설정된 Function 로드
     * @see #loadFunctions()
     */
    private void loadFunctions() {
        List<String>  list   = JexSystemConfig.keys(KEY_NAME_FUNCTION);

        if (LOG.isInfo()) LOG.info("Load function Id :: " + list);
        if (list == null) return;

        Map<String, String> conf  = null;
        String              strClass = null;
        IJexDomainFunction     function = null;

        for (String s : list) {
            strClass = JexSystemConfig.get(KEY_NAME_FUNCTION, s);
            // Ids with a blank class name are skipped and get no entry.
            if (StringUtil.isBlank(strClass)) continue;

            conf = JexSystemConfig.getAttributes("function/" + s);

            try {
                function = (IJexDomainFunction) JexSystemClassManager.getClass(strClass.trim()).newInstance();
                function.initialize(conf);

                // The instance built here only shows that the class loads, casts and initializes;
                // it is dropped, and only its class and attributes are pooled.
                _pool.put(s, new JexDomainFunctionInfo(function.getClass(), conf));

                if (LOG.isInfo()) LOG.info("Load function :: " + s + "::" + conf);
            } catch (Throwable t) {
                // Catching Throwable lets the remaining entries load when one fails.
                if (LOG.isError()) LOG.error("function load error ", t);
            }
        }
    }

    /**
     * Function 조회
     * @param id
     * @see #getFunction(String)
     */
    public static IJexDomainFunction getFunction(String id) {
        // Unknown ids, and ids whose entry failed to load, give null.
        JexDomainFunctionInfo info = _instance._pool.get(id);
        if (info != null) return info.createFunction();
        return null;
    }

    /**
     * @param json
     * @see #getFunction(JSONObject)
     */
    public static IJexDomainFunction getFunction(JSONObject json) {
        return null;
        
    }
}
