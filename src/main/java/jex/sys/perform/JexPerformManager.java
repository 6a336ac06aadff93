/*
 * Builds, when the class loads, a pool of IJexPerform executors from the "task" section of system
 * configuration and hands them out by id. Each entry's type selects a local, EJB or HTTP executor,
 * which also receives the entry's adapter and its non-blank sub-settings. The entry with id
 * "default" becomes the fallback; with no such entry or no task section, a local executor is
 * created for it. getJexPerform returns the fallback for null or unknown ids, and a context
 * listener closes and clears the pool when the context is destroyed.
 */
package jex.sys.perform;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jex.IJexContextListener;
import jex.JexContextManager;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.sys.JexSystemConfig;
import jex.sys.excepiton.JexExceptionManager;
import jex.util.StringUtil;

public class JexPerformManager {
    private static final String KEY_JEX_TASK = "task";
    private static final String KEY_JEX_TASK_DEFAULT = "default";

    private static final JexLogger LOG = JexLogFactory.getLogger("system", JexPerformManager.class);

    /**
     * Keyed by perform id; set to null by destoryImpl, after which lookups fall back to the
     * default.
     */
    private Map<String, IJexPerform> _pool = new HashMap<String, IJexPerform>();
    private IJexPerform _defaultPerform = null;

    /**
     * Created eagerly, so initiation runs during class loading and a config error surfaces there.
     */
    private static JexPerformManager _instance = new JexPerformManager();

    private JexPerformManager() {
        initiation();
    }

    private void initiation() {
        List<String> list = JexSystemConfig.keys(KEY_JEX_TASK);

        // With no task section only a local default exists, the pool stays empty, and the early
        // return also skips the listener registration below.
        if (list == null) {
            _defaultPerform = new JexLocalPerfrom();
            _defaultPerform.setId(KEY_JEX_TASK_DEFAULT);
            LOG.info("Default LocalTaskPerform Create!");
            return;
        }

        Iterator<String> ite = list.iterator();
        List<String> subParam = null;
        String strKey = null, strType = null, strAdapter = null;
        IJexPerform perform = null;
        Map<String, String> config = null;

        while (ite.hasNext()) {
            strKey = ite.next();
            // Type and adapter are read from the "task/<key>" node of the configuration.
            strType = JexSystemConfig.get(KEY_JEX_TASK + "/" + strKey, "type");
            strAdapter = JexSystemConfig.get(KEY_JEX_TASK + "/" + strKey, "adapter");

            if ("local".equalsIgnoreCase(strType)) {
                perform = new JexLocalPerfrom();
            } else if ("ejb".equalsIgnoreCase(strType)) {
                perform = new JexEJBPerfrom();
            } else if ("http".equalsIgnoreCase(strType)) {
                perform = new JexHTTPPerfrom();
            } else {
                // An unknown or missing type aborts initiation with JEXR3000003.
                throw JexExceptionManager.toJexRuntimeException("JEXR3000003", strType);
            }

            perform.setId(strKey);
            perform.setAdapter(strAdapter);

            // Every non-blank key with a non-blank value under the entry, including type and
            // adapter, goes into the init config.
            subParam = JexSystemConfig.keys(KEY_JEX_TASK + "/" + strKey);

            config = null;
            if (subParam != null && subParam.size() > 0) {
                Iterator<String> subIte = subParam.iterator();
                config = new HashMap<String, String>();
                while (subIte.hasNext()) {
                    String strKey2 = subIte.next();

                    if (StringUtil.isBlank(strKey2)) {
                        continue;
                    }

                    String strValue = JexSystemConfig.get(KEY_JEX_TASK + "/" + strKey, strKey2);
                    if (StringUtil.isBlank(strValue)) {
                        continue;
                    }

                    config.put(strKey2, strValue);
                }
            }

            // An entry without usable settings gets null rather than an empty map.
            if (config != null && config.size() > 0) {
                perform.setInitConfig(config);
            } else {
                perform.setInitConfig(null);
            }

            // The default entry is also stored in the pool; a repeated id overwrites the earlier
            // executor.
            if (KEY_JEX_TASK_DEFAULT.equals(perform.getId())) {
                _defaultPerform = perform;
            }

            _pool.put(perform.getId(), perform);

            if (LOG.isInfo()) {
                LOG.info(new StringBuilder("TaskPerform Crate! id [").append(perform.getId()).append("] type [")
                        .append(strType).append("] Adapter [").append(strAdapter).append("] config[").append(config)
                        .append("]").toString());
            }
        }

        if (_defaultPerform == null) {
            _defaultPerform = new JexLocalPerfrom();
            _defaultPerform.setId(KEY_JEX_TASK_DEFAULT);
            LOG.info("Default LocalTaskPerform Create!");
        }

        JexContextManager.addJexContextListener(new IJexContextListener() {

            @Override
            public void contextInitialized() {

            }

            @Override
            public void contextDestroyed() {

                if (_instance != null) {
                    destoryImpl();
                }
            }

        });
    }

    public static JexPerformManager getInstance() {
        return JexPerformManager._instance;
    }

    /**
     * For example, target "batch" with no such entry returns the default executor, and so does any
     * target once the pool has been destroyed.
     */
    public static IJexPerform getJexPerform(String target) {
        IJexPerform perform = null;

        if (target == null) {
            perform = getInstance()._defaultPerform;
        } else {
            Map<String, IJexPerform> pool = getInstance()._pool;
            perform = (pool == null) ? null : pool.get(target);
        }

        if (perform == null) {
            perform = getInstance()._defaultPerform;
        }

        return perform;
    }

    /**
     * The pool is detached before closing so concurrent lookups get the default; each close
     * failure is ignored so the remaining executors are still closed.
     */
    protected void destoryImpl() {
        Map<String, IJexPerform> tmpPool = _pool;

        _pool = null;

        if (tmpPool == null) {
            return;
        }

        Iterator<String> ite = tmpPool.keySet().iterator();

        if (ite == null) {
            return;
        }

        String strId = null;
        IJexPerform perform = null;

        while (ite.hasNext()) {
            try {
                strId = ite.next();
                perform = tmpPool.get(strId);

                if (perform != null) {
                    perform.close();
                }
            } catch (Exception e) {
            }
        }

        tmpPool.clear();
    }

}
