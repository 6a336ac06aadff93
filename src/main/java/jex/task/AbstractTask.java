package jex.task;

import jex.JexContext;
import jex.data.JexData;
import jex.exception.JexBIZException;
import jex.exception.JexException;
import jex.exception.JexResourceNotFoundException;
import jex.resource.JexResourceManager;
import jex.sys.JexASyncTaskUtil;
import jex.sys.JexSystem;
import jex.sys.JexTaskUtil;
import jex.sys.info.service.JexServiceInfo;
import jex.util.JexDomainUtil;

public abstract class AbstractTask {
	/******************************
	 * Method Definition
	 ******************************/

	public JexResourceManager getResourceManager() {
		JexResourceManager jexResourceManager = JexContext.getJexContext().getJexResourceManager();

		if (jexResourceManager == null) {
			throw new JexResourceNotFoundException("", "JEXResourceManager null");
		}

		return jexResourceManager;
	}

	/**
	 * <pre>
	 * 		리소스 메니저 정보 반환.
	 * </pre>
	 * @param raiseError
	 * @return
	 */
	public JexResourceManager getResourceManager(boolean raiseError) {
		JexResourceManager jexResourceManager = JexContext.getJexContext().getJexResourceManager();

		// With raiseError false, a missing manager yields null instead of an exception, and the
		// caller must check for it.
		if (jexResourceManager == null && raiseError) {
			throw new JexResourceNotFoundException("JEXR0000000", "JEXResourceManager null");
		}

		return jexResourceManager;
	}

	/**
	 * <pre>
	 * 	JEX 시스템의 디버그 모드가 설정되어 있는 경우, true 반환.
	 * </pre>
	 * @return
	 */
	public boolean isDebugMode() {
		return JexSystem.isDebugMode();
	}

	/**
	 * <pre>
	 * 	비동기 형 서비스(ASYNC_SERVICE) 호출.
	 * </pre>
	 * @param jexData
	 */
	public void executeASyncService(JexData jexData) {
		JexASyncTaskUtil.performASyncService(jexData);
	}

	/**
	 * <pre>
	 * BCS 로 수행. - Exception throw 하지 않고 결과 JexData 반환.
	 * </pre>
	 * @param jexData
	 * @return
	 * @throws JexException
	 * @throws JexBIZException
	 */
	public JexData executeBCS(JexData jexData) throws JexException, JexBIZException {
		return executeBCS(jexData, false);
	}

	/**
	 * <pre>
	 * 	BCS 로 수행 : 파라미터 true 일 경우 exception throw 처리 
	 *                 Try-Catch 로 exception 처리해야 한다.
	 *  BCS 수행 후 getResourceManager().freeSubResource() 가 호출됨.
	 * </pre>
	 * @param jexData
	 * @param throwException true 일 경우, 결과가 에러이면 JexBIZException throw
	 * @return
	 * @throws JexException
	 * @throws JexBIZException
	 */
	public JexData executeBCS(JexData jexData, boolean throwException) throws JexException, JexBIZException {

		JexData resultJexData = null;
		try {
			resultJexData = JexTaskUtil.performBCS(jexData);
		} catch (Throwable error) {
			// Any Throwable, Error included, becomes an error result, so only throwException
			// decides whether the caller sees an exception.
			resultJexData = JexSystem.getClassManager().getJexErrorManager().makeBCSErrorResult(jexData, error);
		} finally {
			// Runs on both success and failure, so sub-resources are freed before the error check
			// below can throw.
			getResourceManager().freeSubResource();
		}

		if (throwException && JexDomainUtil.isError(resultJexData)) {
			throw new JexBIZException(resultJexData);
		}

		return resultJexData;
	}

	/**
	 * <pre>
	 * 비동기형 비지니스 처리 미들웨어 호출 (BCS) 
	 * </pre>
	 * @param jexData
	 * @throws JexException
	 */
	public void executeASyncBCS(JexData jexData) throws JexException {
		JexASyncTaskUtil.performASyncBCS(jexData);
	}

	/**
	 * <pre>
	 * 	배치형 비지니스 처리 미들웨어 호출-pool 할당. (BCS) 
	 * </pre>
	 * @param jexData
	 * @throws JexException
	 */
	public void executeSyncPoolBCS(JexData jexData) throws JexException {
		JexTaskUtil.performSyncPoolBCS(jexData);
	}

	/**
	 * <pre>
	 * 	현재 Context 의 JexServiceInfo 반환 
	 *   - Context 가 없으면 null
	 * </pre>
	 * @return
	 */
	private JexServiceInfo getJexServiceInfo() {
		// Checked first so code running outside a context gets null here.
		if (JexContext.hasJexContext()) {
			return JexContext.getJexContext().getJexServiceInfo();
		}

		return null;
	}

	/**
	 * <pre>
	 *     전체 Row 설정.
	 *     성공/에러 Row 는 0 으로 초기화.
	 * </pre>
	 * @param count
	 */
	public void setTotalCount(int count) {
		JexServiceInfo serviceInfo = getJexServiceInfo();

		// Counts are kept only when a context exists and its service info implements
		// IJexTaskMonitor. Otherwise the call does nothing. Setting the total also resets success
		// and error to 0, so call it before counting rows.
		if (serviceInfo != null && serviceInfo instanceof IJexTaskMonitor) {
			((IJexTaskMonitor) serviceInfo).setTotalCount(count);
			((IJexTaskMonitor) serviceInfo).setSuccessCount(0);
			((IJexTaskMonitor) serviceInfo).setErrorCount(0);
		}
		return;
	}

	/**
	 * <pre>
	 * 성공 Row 설정. 
	 * </pre>
	 * @param count
	 */
	public void setSuccessCount(int count) {
		JexServiceInfo serviceInfo = getJexServiceInfo();

		if (serviceInfo != null && serviceInfo instanceof IJexTaskMonitor) {
			((IJexTaskMonitor) serviceInfo).setSuccessCount(count);
		}
		return;
	}

	/*
	 * 	현재 Context 기준 상태로 성공건 증가. 
	 */

	public void incrementSuccessCount() {

		JexServiceInfo serviceInfo = getJexServiceInfo();

		if (serviceInfo != null && serviceInfo instanceof IJexTaskMonitor) {

			IJexTaskMonitor jexTaskMonitor = ((IJexTaskMonitor) serviceInfo);

			int nCount = jexTaskMonitor.getSuccessCount();

			// A negative count is treated as unset and restarts at 1: -1 becomes 1, 4 becomes 5.
			// At Integer.MAX_VALUE the add wraps negative, and the next call restarts at 1.
			if (nCount < 0) {
				jexTaskMonitor.setSuccessCount(1);
			} else {
				nCount = nCount + 1;
				jexTaskMonitor.setSuccessCount(nCount);
			}

		}
		return;
	}

	/**
	 * <pre>
	 * 	에러 Row 설정. 
	 * </pre>
	 * @param count
	 */
	public void setErrorCount(int count) {
		JexServiceInfo serviceInfo = getJexServiceInfo();

		if (serviceInfo != null && serviceInfo instanceof IJexTaskMonitor) {
			((IJexTaskMonitor) serviceInfo).setErrorCount(count);
		}
		return;
	}

	/*
	 * 	현재 Context 기준 상태로 에러건 증가. 
	 */
	public void incrementErrorCount() {

		JexServiceInfo serviceInfo = getJexServiceInfo();

		if (serviceInfo != null && serviceInfo instanceof IJexTaskMonitor) {

			IJexTaskMonitor jexTaskMonitor = ((IJexTaskMonitor) serviceInfo);

			int nCount = jexTaskMonitor.getErrorCount();

			// Same rule as the success count: below zero restarts at 1, otherwise add one.
			if (nCount < 0) {
				jexTaskMonitor.setErrorCount(1);
			} else {
				nCount = nCount + 1;
				jexTaskMonitor.setErrorCount(nCount);
			}

		}
		return;
	}

	/**
	 * <pre>
	 * 		현재 Context 기준 Batch Task 중지 여부 조회. 
	 * </pre>
	 * @return
	 */
	public boolean isStop() {

		//글로벌 stop flag 조회.
		if (JexContext.hasJexContext()) {
			JexContext ctx = JexContext.getJexContext();

			// A global stop or force stop on the context wins over the task's own flag.
			if (ctx.isStop() || ctx.isForceStop()) {
				return true;
			}
		}

		//현재 context 에 대한 stop flag 조회.
		JexServiceInfo serviceInfo = getJexServiceInfo();
		// With no context or no monitor this check is skipped and the result is false.
		if (serviceInfo != null && serviceInfo instanceof IJexTaskMonitor) {
			if (((IJexTaskMonitor) serviceInfo).isStopTask()) {
				return true;
			}
		}

		return false;
	}

	/**
	 * <pre>
	 * 	강제 중지 설정 처리.
	 * </pre>
	 * @return
	 */
	public boolean isForceStop() {

		//글로벌 stop flag 조회.
		if (JexContext.hasJexContext() && JexContext.getJexContext().isForceStop()) {
			return true;
		}

		return false;
	}

}
