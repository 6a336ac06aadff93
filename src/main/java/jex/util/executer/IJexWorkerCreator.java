package jex.util.executer;

/**
 * <pre>
 *      객체 생성자 인터페이스
 * </pre>
 * 
 */
public interface IJexWorkerCreator {
	/**
	 * Must return a new worker on each call.
	 */
	public IJexWorker createWorker();
}
