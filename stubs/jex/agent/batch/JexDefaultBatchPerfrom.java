// Stand-in for the batch agent's default sub-batch performer (the agent is a separate program, not part
// of this build): hands the sub-batch to the project's own sub-batch code.
package jex.agent.batch;

import jex.data.JexData;
import jex.exception.JexException;
import jex.sys.JexTaskUtil;
import jex.task.execute.IJexBatchPerfrom;

public class JexDefaultBatchPerfrom implements IJexBatchPerfrom {

	public void performSubBatch(JexData data) throws JexException {
		JexTaskUtil.performSubBatch(data);
	}
}
