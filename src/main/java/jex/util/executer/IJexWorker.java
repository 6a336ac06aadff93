package jex.util.executer;

/**
 * <pre>
 *      MT Execute 인터페이스
 * </pre>
 * 
 */
public interface IJexWorker {
	void initiation();

	/**
	 * One job per call; throwing ends only that job.
	 */
	void process(Object objJob) throws Throwable;

	void destroy();

	void processWhiteObject(boolean bObject);
}
