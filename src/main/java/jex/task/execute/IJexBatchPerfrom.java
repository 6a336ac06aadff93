package jex.task.execute;

import jex.data.JexData;
import jex.exception.JexException;

/**
 * The implementation is named by the batch.taskManager setting and loaded by JexBatchPerfrom.
 */
public interface IJexBatchPerfrom {

    /**
     * <pre>
     * Batch Task내에서 서브 Batch를 동기수행한다.
     * </pre>
     * @param data
     * @throws JexException
     */
    public void performSubBatch(JexData data) throws JexException;
}
