/*
 * Adds one SEEN entry for each service start, service end, BCS start and CCS start, each prefixed
 * by the init tag: tag t with SVC_ECHO gives "t:start:SVC_ECHO" and then "t:end:SVC_ECHO".
 */
package jex.biz.svc;

import java.util.Map;

import jex.data.JexData;
import jex.sys.info.service.JexServiceInfo;
import jex.sys.info.task.JexBCSTaskInfo;
import jex.sys.info.task.JexCCSTaskInfo;
import jex.sys.interceptor.JexInterceptorAdapter;

/** Interceptor svcRecord of the chain svc: notes the service, BCS and CCS it sees, with its init attribute tag. */
public class SvcInterceptor extends JexInterceptorAdapter {
	private String _strTag = null;

	/**
	 * Until init runs, the tag is null and the entries begin with "null".
	 */
	public void init(Map<String, String> prop) {
		_strTag = prop.get("tag");
	}

	public void startService(JexServiceInfo service, JexData input, Object... obj) {
		SvcData.SEEN.add(_strTag + ":start:" + service.getId());
	}

	public void endService(JexServiceInfo service, JexData input, JexData output, Object... obj) {
		SvcData.SEEN.add(_strTag + ":end:" + service.getId());
	}

	public void startBCS(JexBCSTaskInfo info, JexData input) {
		SvcData.SEEN.add(_strTag + ":bcs:" + info.getId());
	}

	public void startCCS(JexCCSTaskInfo info, JexData input) {
		SvcData.SEEN.add(_strTag + ":ccs:" + info.getId());
	}
}
