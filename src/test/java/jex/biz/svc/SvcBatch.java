/*
 * SVC_BATCH starts sub-batch SVC_SUB with its IN and returns its input; sub adds "sub:" plus IN
 * and the isStopBatch flag to SEEN.
 */
package jex.biz.svc;

import jex.data.JexData;
import jex.task.AbstractBatchTask;

/** Batch service SVC_BATCH and its sub-batch SVC_SUB (service/batchTaskInfo/SVC_SUB.prop). */
public class SvcBatch extends AbstractBatchTask {
	public JexData run(SvcData.SVC_BATCH in) throws Exception {
		executeSubBatch(SvcData.of(SvcData.SVC_SUB.class, in.in()));
		return in;
	}

	public JexData sub(SvcData.SVC_SUB in) {
		SvcData.SEEN.add("sub:" + in.in() + ":stop=" + isStopBatch());
		return in;
	}
}
