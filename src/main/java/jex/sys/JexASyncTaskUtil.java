/*
 * Runs services asynchronously on a worker pool configured from the asyncTask config group, and
 * hands BCS requests to the current context for async execution. Both entry points first copy the
 * current context's transaction attributes into the request, then stamp it with a new UUID, branch
 * number "0" and an async flag. The singleton registers itself as a context listener, so the pool
 * is shut down when the context is destroyed and rebuilt from config when it is initialized again.
 */
package jex.sys;

import jex.IJexContextListener;
import jex.JexContext;
import jex.JexContextManager;
import jex.data.JexData;
import jex.exception.JexException;
import jex.util.JexUtil;
import jex.util.StringUtil;
import jex.util.executer.IJexWorker;
import jex.util.executer.IJexWorkerCreator;
import jex.util.executer.JexExecuter;

/**
 * Service 또는 BCS 를 비동기로 수행한다.
 */
public class JexASyncTaskUtil implements IJexContextListener {
	private static final String KEY_ASYNC_TASK = "asyncTask";

	private static JexASyncTaskUtil _instance = new JexASyncTaskUtil();

	private JexExecuter _executer = null;

	private String _strTarget = null;

	private JexASyncTaskUtil() {
		JexContextManager.addJexContextListener(this);
		loadConfig();
	}

	/**
	 * Returns early when a pool already exists, so repeated initialization keeps one executer. The
	 * defaults are core 0, increment 1 and max 50. Configured values are floored at 0, 1 and 5, so
	 * a configured max of 2 yields 5.
	 */
	private synchronized void loadConfig() {
		if (_executer != null)
			return;
		int nCore = 0;
		int nInc = 1;
		int nMax = 50;
		if (!StringUtil.isBlank(JexSystemConfig.get(KEY_ASYNC_TASK, "core"))) {
			nCore = Math.max(JexUtil.toInt(JexSystemConfig.get(KEY_ASYNC_TASK,
					"core"), nCore), 0);
		}
		if (!StringUtil.isBlank(JexSystemConfig.get(KEY_ASYNC_TASK, "increment"))) {
			nInc = Math.max(JexUtil.toInt(JexSystemConfig.get(KEY_ASYNC_TASK,
					"increment"), nInc), 1);
		}
		if (!StringUtil.isBlank(JexSystemConfig.get(KEY_ASYNC_TASK, "max"))) {
			nMax = Math.max(JexUtil.toInt(JexSystemConfig.get(KEY_ASYNC_TASK,
					"max"), nMax), 5);
		}
		if (!StringUtil.isBlank(JexSystemConfig.get(KEY_ASYNC_TASK, "target"))) {
			// Names the service each worker performs, and stays null when it is not configured.
			_strTarget = JexSystemConfig.get(KEY_ASYNC_TASK, "target");
		}
		_executer = new JexExecuter(new ASyncCreator(), nCore, nInc, nMax, 5000);
	}

	private static JexASyncTaskUtil getInstance() {
		return _instance;
	}

	public class ASyncWorker implements IJexWorker {

		@Override
		public void destroy() {
		}

		@Override
		public void initiation() {
		}

		@Override
		public void process(Object obj) {
			// Each queued item is the JexData passed to execute by performASyncService. The thread
			// is renamed with its id so it shows which request it is running.
			JexData data = (JexData) obj;
			Thread.currentThread().setName(
					new StringBuilder("ASync Task [")
							.append(data.get_Id()).append("]").toString());
			JexTaskUtil.performService(_strTarget, data);
		}

		@Override
		public void processWhiteObject(boolean bCore) {

		}

	}

	public class ASyncCreator implements IJexWorkerCreator {
		@Override
		public IJexWorker createWorker() {
			return new ASyncWorker();
		}
	}

	/**
	 * Service를 비동기 수행
	 *
	 * @param data
	 */
	public static void performASyncService(JexData data) {
		JexContext context = JexContext.getJexContext();
		context.setTransactionAttribute(data);
		data.setAttribute("_UUID_", JexTaskUtil.makeUUID());
		data.setAttribute("_TRSC_BR_NO_", "0");
		data.setAttribute("_ASYNC_TASK_", "true");
		getInstance()._executer.execute(data);
	}

	/**
	 * BCS를 비동기 수행
	 *
	 * @param data
	 * @throws JexException
	 */
	public static void performASyncBCS(JexData data) throws JexException {
		JexContext context = JexContext.getJexContext();
		context.setTransactionAttribute(data);
		data.setAttribute("_UUID_", JexTaskUtil.makeUUID());
		data.setAttribute("_TRSC_BR_NO_", "0");
		data.setAttribute("_ASYNC_TASK_", "true");
		// BCS requests bypass the pool and are executed by the context itself.
		context.executeASyncBCS(data);
	}

	@Override
	public void contextDestroyed() {
		if (_executer != null) {
			_executer.shutdown();
			// Nulling the executer makes the null check in contextInitialized rebuild the pool.
			_executer = null;
		}
	}

	@Override
	public void contextInitialized() {
		if (_executer == null)
			loadConfig();
	}

}
