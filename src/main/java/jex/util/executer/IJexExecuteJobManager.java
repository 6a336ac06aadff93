package jex.util.executer;

import java.util.concurrent.BlockingQueue;

/**
 * <pre>
 * JEXCore 
 * jex.util.executer
 *   |_ IJexExecuteJobManager.java
 * </pre>
 * 
 * <p>
 * 1. 패키지명 : jex.util.executer
 * </p>
 * <p>
 * 2. 파일명 : IJexExecuteJobManager.java
 * </p>
 * <p>
 * 3. 주요기능 : JexExecuter 에 작업 Job 이 입력되기 전,
 * 또는 사용되지 않는 Job 이 있을 때, 
 * JexExecuter 관리자가 Job 을 제어할 수 있는 기능을 제공한다.
 * </p>
 */
public interface IJexExecuteJobManager
{
	/**
	 * Called before each job is queued; the returned object is used instead, and null drops the
	 * job.
	 */
	public Object eventAddJob( Object obj );
	/**
	 * Receives the job queue on shutdown, after workers are interrupted.
	 */
	public void eventShutdown( BlockingQueue<Object> queue );
}
