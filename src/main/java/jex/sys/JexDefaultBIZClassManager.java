/*
 * Default implementation that supplies framework collaborators: a logger, an error manager, a
 * parameter agent, a business date utility and a code manager. Each is created lazily on first
 * request and reused afterwards. It also acts as its own data checker, reporting no error and null
 * codes and messages for any result.
 */
package jex.sys;

import jex.data.IJexDataChecker;
import jex.data.JexData;
import jex.data.JexDataList;
import jex.enums.JexTransactionType;
import jex.log.IJexSystemLogger;
import jex.log.impl.JexDefaultSystemLogger;
import jex.resource.JexDefaultResouceManager;
import jex.resource.JexResourceManager;
import jex.resource.cci.ido.JexIDOParameterAgent;
import jex.resource.cci.ido.JexIDOParameterAgentForDefault;
import jex.sys.info.service.JexServiceInfo;
import jex.util.BusinessDateUtil;
import jex.util.JexDefaultBusinessDateUtil;
import jex.util.code.IJexCodeManager;
import jex.util.code.JexDefaultCodeManager;

public class JexDefaultBIZClassManager implements IJexBIZClassManager2, IJexDataChecker {

	BusinessDateUtil bdate = null;

	JexDefaultSystemLogger logger = null;

	JexDefaultErrorManager errorManager = null;

	JexIDOParameterAgentForDefault parameter = null;

	IJexCodeManager _codeManager = null;

	@Override
	public JexIDOParameterAgent getJexIDOParameterAgent() {
		if (parameter == null)
			parameter = new JexIDOParameterAgentForDefault();
		return parameter;
	}

	@Override
	public IJexDataChecker getJexDataChecker() {
		// The manager is its own checker, so these defaults decide every error check.
		return this;
	}

	@Override
	public JexErrorManager getJexErrorManager() {

		if (errorManager == null)
			errorManager = new JexDefaultErrorManager();
		return errorManager;
	}

	@Override
	public JexResourceManager createJexResouceManager(JexServiceInfo info,
			JexData headerData) {
		// Without service info the transaction type defaults to USER. A new resource manager is
		// built on each call, and headerData is not consulted.
		JexResourceManager result = new JexDefaultResouceManager(
				info == null ? JexTransactionType.USER : info
						.getJexTransactioType());
		return result;
	}

	@Override
	public boolean isError(JexData result) {		
		// No result, single or list, is ever reported as an error, and the code and message
		// getters below return null.
		return false;
	}

	@Override
	public BusinessDateUtil getBusinessDateUtil() {
		if (bdate == null) {
			bdate = new JexDefaultBusinessDateUtil();
		}
		return bdate;
	}

	@Override
	public String getErrorCode(JexData result) {
		return null;
	}

	@Override
	public String getErrorCode(JexDataList result) {
		return null;
	}

	@Override
	public String getErrorMessage(JexData result) {
		return null;
	}

	@Override
	public String getErrorMessage(JexDataList result) {
		return null;
	}

	@Override
	public boolean isError(JexDataList result) {
		return false;
	}

	@Override
	public IJexSystemLogger getSystemLogger() {
		if (logger == null)
			logger = new JexDefaultSystemLogger();
		return logger;
	}

	@Override
	public IJexCodeManager getCodeManager() {
		if (_codeManager == null)
			_codeManager = new JexDefaultCodeManager();
		return _codeManager;
	}

}
