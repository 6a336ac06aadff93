package jex.sys;

import java.util.HashMap;
import java.util.Map;

import jex.data.JexData;
import jex.data.JexDataMap;
import jex.exception.IJexExceptionInfo;
import jex.exception.JexBIZException;
import jex.util.JexDomainUtil;

/**
 * 기본 오류 관리자. 요청 data 의 응답(reverse) class 객체를 만들어 오류 정보를 설정한다.
 * rollback 여부는 JexErrorManager.makeXXXErrorResult 에서 판단한다.
 */
public class JexDefaultErrorManager extends JexErrorManager {

	@Override
	public JexData makeErrorResultImpl(JexData request, Throwable e) {
		return makeErrorData(request, e);
	}

	@Override
	public JexData makeBCSErrorResultImpl(JexData request, Throwable e) {
		return makeErrorData(request, e);
	}

	@Override
	public JexData makeCCSErrorResultImpl(JexData request, Throwable e) {
		return makeErrorData(request, e);
	}

	@Override
	public Map<String, Object> makeErrorResultImpl(Map<String, Object> request, Throwable e) {
		Map<String, Object> result = new HashMap<String, Object>();
		Throwable t = getOriginalException(e);
		if (t instanceof JexBIZException) {
			JexDomainUtil.setErrorData(result, (JexBIZException) t);
		} else if (t instanceof IJexExceptionInfo) {
			JexDomainUtil.setErrorData(result, ((IJexExceptionInfo) t).getCode(), t.getMessage(), t);
		} else {
			JexDomainUtil.setErrorData(result, "JEXS0000000", null, t);
		}
		return result;
	}

	/**
	 * 요청의 reverse class 로 결과를 만든다. 만들 수 없으면 요청 객체에 오류를 설정한다.
	 * 요청이 없으면 (예: 등록되지 않은 서비스) 빈 JexDataMap 에 오류를 설정한다.
	 */
	protected JexData makeErrorData(JexData request, Throwable e) {
		JexData result = null;
		if (request == null) {
			result = new JexDataMap<String, Object>();
		} else {
			try {
				result = request.get_ReverseClass() == null ? request : JexSystem.createJexData(request.get_ReverseClass());
			} catch (Throwable t) {
				result = request;
			}
		}
		Throwable t = getOriginalException(e);
		if (t instanceof JexBIZException) {
			JexDomainUtil.setErrorData(result, (JexBIZException) t);
		} else if (t instanceof IJexExceptionInfo) {
			JexDomainUtil.setErrorData(result, ((IJexExceptionInfo) t).getCode(), t.getMessage(), t);
		} else {
			// 그 외 시스템 오류: 메시지는 코드로 조회된다 (JexDomainUtil.getErrorMessage)
			JexDomainUtil.setErrorData(result, "JEXS0000000", null, t);
		}
		return result;
	}
}
