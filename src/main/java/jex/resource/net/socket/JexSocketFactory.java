/*
 * Builds a registry of JexSocketCreator instances from the configuration under the socket resource
 * root and hands them out by id. The private constructor reads each child key and merges its
 * attributes with its non-blank parameters. For each key that has a host, it creates the
 * configured class by reflection, initialises it and stores it. getCreator looks creators up and
 * falls back to the default entry. A context listener destroys every creator when the context
 * shuts down.
 */
package jex.resource.net.socket;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jex.IJexContextListener;
import jex.JexContextManager;
import jex.exception.JexResourceNotFoundException;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.sys.JexSystemConfig;
import jex.sys.excepiton.JexExceptionManager;
import jex.util.StringUtil;

public class JexSocketFactory {

	private static final JexLogger LOG = JexLogFactory
			.getLogger(JexSocketFactory.class);

	public static final String KEY_DEFAULT = "default";

	private static final String KEY_CONFIG_ROOT = "/resource/net/socket";

	/**
	 * Created during class initialisation, so a failure while loading the configuration surfaces
	 * when the class is first used.
	 */
	private static JexSocketFactory _instance = new JexSocketFactory();

	/**
	 * Holds one creator per configured id; destroyed sets it to null, which getCreator treats as
	 * an empty registry.
	 */
	private Map<String, jex.resource.net.socket.JexSocketCreator> _pool = new ConcurrentHashMap<String, jex.resource.net.socket.JexSocketCreator>();

	private JexSocketFactory() {
		this.initiation();
	}

	private void initiation() {
		// With no configuration under the root, the pool stays empty and no shutdown listener is
		// registered.
		List<String> list = JexSystemConfig.keys(KEY_CONFIG_ROOT);
		if (list == null)
			return;

		Iterator<String> ite = list.iterator();

		Iterator<String> ite2 = null;
		String strKey = null;
		String strValue = null;

		String strClass = null;

		String strHost = null;
		JexHostInfo[] info = null;

		JexSocketCreator creator = null;

		List<String> list2 = null;

		while (ite.hasNext()) {
			try {
				strKey = ite.next();

				Map<String, String> att = JexSystemConfig
						.getAttributes(KEY_CONFIG_ROOT + "/" + strKey);

				strClass = JexSystemConfig.get(KEY_CONFIG_ROOT + "/" + strKey,
						"class");

				strHost = JexSystemConfig.get(KEY_CONFIG_ROOT + "/" + strKey,
						"host");

				// Values from the nested parameters node go into the attribute map; blank values
				// are skipped and never add or override an attribute.
				list2 = JexSystemConfig.keys(KEY_CONFIG_ROOT + "/" + strKey
						+ "/parameters");
				if (list2 != null) {
					ite2 = list2.iterator();
					while (ite2.hasNext()) {
						String strTmp = ite2.next();
						strValue = JexSystemConfig.get(KEY_CONFIG_ROOT + "/"
								+ strKey + "/parameters", strTmp);
						if (!StringUtil.isBlank(strValue)) {
							att.put(strTmp, strValue);
						}
					}
				}

				if (LOG.isDebug())
					LOG.debug("JexSocket Id : " + strKey + " SocketClass : "
							+ strClass + " Host : " + strHost + " attribtue : "
							+ att);

				// Entries without a host are never registered. The named class needs a public
				// constructor taking the id, a JexHostInfo array and the attribute map.
				if (!StringUtil.isBlank(strHost)) {
					info = JexHostInfo.toJexHostInfo(strHost);

					creator = (JexSocketCreator) Class.forName(strClass)
							.getConstructor(String.class, info.getClass(),
									Map.class).newInstance(strKey, info, att);

					creator.initiation();
					_pool.put(strKey, creator);
				}
			} catch (Exception e) {
				// A failure on any one entry aborts the whole load, so later entries are never
				// read.
				throw JexExceptionManager.toJexRuntimeException("JEXR0000001",
						e);
			}

		}

		JexContextManager.addJexContextListener(new IJexContextListener() {

			@Override
			public void contextInitialized() {
			}

			@Override
			public void contextDestroyed() {
				// The listener deregisters itself before tearing down the pool.
				JexContextManager.removeJexContextListener(this);
				JexSocketFactory.this.destroyed();
			}

		});

	}

	public void destroyed() {
		// The field is cleared before creators are destroyed, so getCreator calls from then on
		// find no pool and throw.
		Map<String, JexSocketCreator> tmpPool = _pool;
		_pool = null;
		if (tmpPool != null) {
			Iterator<String> ite = tmpPool.keySet().iterator();

			String strKey = null;
			JexSocketCreator creator = null;

			while (ite != null && ite.hasNext()) {
				strKey = ite.next();
				creator = tmpPool.get(strKey);
				if (creator != null) {
					try {
						// Errors from one creator are ignored so the remaining creators are still
						// destroyed.
						creator.destory();
					} catch (Throwable e) {
					}
				}
			}
			tmpPool.clear();
			tmpPool = null;
		}
	}

	public static JexSocketFactory getInstance() {
		return _instance;
	}

	public static JexSocketCreator getCreator(String id) {

		// Example: with ids "a" and "default" configured, getCreator("b") returns the default
		// creator; with no default entry, or after destroyed, it throws
		// JexResourceNotFoundException carrying "b".
		Map<String, JexSocketCreator> pool = _instance._pool;
		JexSocketCreator result = (pool == null) ? null : pool.get(id);
		if (result == null) {
			result = (pool == null) ? null : pool.get(KEY_DEFAULT);
			if (result == null) {
				throw new JexResourceNotFoundException(id);
			}
		}
		return result;
	}

}
