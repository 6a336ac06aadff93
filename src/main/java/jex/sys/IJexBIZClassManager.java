package jex.sys;

import jex.data.IJexDataChecker;
import jex.data.JexData;
import jex.log.IJexSystemLogger;
import jex.resource.JexResourceManager;
import jex.resource.cci.ido.JexIDOParameterAgent;
import jex.sys.info.service.JexServiceInfo;
import jex.util.BusinessDateUtil;

/**
 * Kept only for compatibility. It supplies the per-service helpers: resource manager, IDO
 * parameters, data checker, error manager, business date and system logger.
 */
@Deprecated
public interface IJexBIZClassManager {
	/**
	 * Builds a resource manager from the service info and the input data.
	 */
	public JexResourceManager createJexResouceManager(
			JexServiceInfo serviceinfo, JexData input);

	public JexIDOParameterAgent getJexIDOParameterAgent();

	public IJexDataChecker getJexDataChecker();

	/**
	 * JexErrorManager 에 대한 접근자로, JexErrorManager 는 Exception 을 JexData Error 에 지정한
	 * 사항으로 번역하는 기능을 가지고 있다.
	 */
	public JexErrorManager getJexErrorManager();

	public BusinessDateUtil getBusinessDateUtil();

	public IJexSystemLogger getSystemLogger();

}
