package jex.sys.perform;

import jex.sys.JexTaskUtil;

/**
 * IJexEJB 구현 Bean. JexEJBPerfrom 이 보낸 JSON ({"서비스 ID":{...}}) 의 서비스를 HTTP 측
 * (JexHttpServerAdapter) 처럼 기본 Perform 으로 수행하고, 결과를 같은 형태의 JSON 으로 돌려준다.
 */
public class JexEJBBean implements IJexEJB {

	public String performService(String strJSON) {
		return JexTaskUtil.performServiceJSON(strJSON);
	}

	@Deprecated
	public String performTask(String strJSON) {
		return performService(strJSON);
	}
}
