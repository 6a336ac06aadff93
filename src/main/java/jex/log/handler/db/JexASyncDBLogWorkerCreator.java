/*
 * Builds one JexASyncDBLogWorker per request, sharing the handler and its logger and reading the
 * batch size from the "fatchsize" config entry, with 10 as the default given to StringUtil.toInt.
 */
package jex.log.handler.db;

import java.util.Map;

import jex.util.StringUtil;
import jex.util.executer.IJexWorker;
import jex.util.executer.IJexWorkerCreator;

public class JexASyncDBLogWorkerCreator implements IJexWorkerCreator {

	private Map<String, String> _config = null;

	private JexASyncDBHandler _handler = null;

	public JexASyncDBLogWorkerCreator(JexASyncDBHandler handler, Map<String, String> config) {
		_config = config;
		_handler = handler;
	}

	public IJexWorker createWorker() {
		return new JexASyncDBLogWorker(_handler, _handler.LOG, StringUtil.toInt(_config.get("fatchsize"), 10));

	}

}
