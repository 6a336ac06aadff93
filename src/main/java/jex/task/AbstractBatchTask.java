package jex.task;

import jex.data.JexData;
import jex.exception.JexException;
import jex.task.execute.JexBatchPerfrom;

public abstract class AbstractBatchTask extends AbstractTask {

    /******************************
     * Method Definition
     ******************************/	 

	
	/**
	 * <pre>
	 * 	Batch Task 내에서 서브 Batch 를 수행한다.
	 * </pre>
	 * @param jexData
	 * @throws JexException
	 */
	public void executeSubBatch(JexData jexData) throws JexException {
		JexBatchPerfrom.performSubBatch(jexData);
	}

	/**
	 * <pre>
	 *     Stop 설정 처리.
	 * </pre>
	 * @return
	 */
	public boolean isStopBatch() {
		// True on a global stop or force stop, as well as on the task's own stop flag.
		return super.isStop();
	}

	/**
	 * <pre>
	 *     강제 중지 설정 처리.
	 * </pre>
	 * @return
	 */
	public boolean isForceStopBatch() {
		// Reads only the context's force stop flag.
		return super.isForceStop();
	}

}
