package jex.task;

import jex.JexContext;
import jex.data.JexData;
import jex.exception.JexBIZException;
import jex.exception.JexException;
import jex.exception.JexRuntimeException;
import jex.resource.JexResourceManager;
import jex.sys.JexASyncTaskUtil;
import jex.sys.JexSystem;
import jex.sys.JexTaskUtil;
import jex.util.JexDomainUtil;

/**
 * <pre>
 * 	BCS 구현의 기반 클래스.
 *  CCS 호출 시 오류가 발생하면 오류 결과 JexData 로 반환한다.
 * </pre>
 * 
 */
public abstract class AbstractBCS {

	/******************************
	 * Method Definition
	 ******************************/

	public String getId() {
		// Returns null unless a subclass overrides it.
		return null;
	}

	/**
	 * <pre>
	 * 	패턴 메소드 : 디버그 모드 여부 
	 * </pre>
	 * @return
	 */
	public boolean isDebugMode() {
		return JexSystem.isDebugMode();
	}

	/**
	 * <pre>
	 * 	패턴 메소드 : 서비스 리소스 매니저 -&gt; DB, Queue 리소스  
	 * </pre>
	 * @return
	 */
	public JexResourceManager getResourceManager() {
		JexResourceManager resourceManager = JexContext.getJexContext().getJexResourceManager();

		// Here a missing manager raises JexRuntimeException with an empty code.
		if (resourceManager == null) {
			throw new JexRuntimeException("", "ACSResouceManager null");
		}

		return resourceManager;
	}

	/**
	 * <pre>
	 * 	비동기형 서비스(ASYNC_SERVICE) 호출. 
	 * </pre>
	 * @param jexData
	 */
	public void executeASyncService(JexData jexData) {
		JexASyncTaskUtil.performASyncService(jexData);
	}

	/**
	 * <pre>
	 * CCS 서브 수행. - Exception throw 하지 않고 결과 JexData 반환.
	 * </pre>
	 * @param jexData
	 * @return
	 * @throws JexException
	 * @throws JexBIZException
	 */
	public JexData executeCCS(JexData jexData) throws JexException, JexBIZException {
		return executeCCS(jexData, false);
	}

	/**
	 * <pre>
	 * CCS 서브 수행.
	 * 
	 * 수행 중 오류가 발생하면 에러 결과 JexData 를 생성한다.
	 * 
	 * throwException == true 인 경우, 
	 * 
	 *     - 결과가 에러이면 JexBIZException throw 
	 *   
	 * </pre>
	 * @param jexData
	 * @param throwException
	 * @return
	 * @throws JexException
	 * @throws JexBIZException
	 */
	public JexData executeCCS(JexData jexData, boolean throwException) throws JexException, JexBIZException {

		JexData resultJexData = null;
		try {
			resultJexData = JexTaskUtil.performCCS(jexData);
		} catch (Throwable error) {
			// Any Throwable, Error included, is turned into an error result, so the caller gets
			// data instead of an exception unless it asks for one.
			resultJexData = JexSystem.getClassManager().getJexErrorManager().makeCCSErrorResult(jexData, error);
		}

		// The flag only decides whether an error result is rethrown. The result itself is built
		// the same way either way.
		if (throwException && JexDomainUtil.isError(resultJexData)) {
			throw new JexBIZException(resultJexData);
		}

		return resultJexData;
	}
}
