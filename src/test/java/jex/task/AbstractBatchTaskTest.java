/*
 * Runs SVC_BATCH and checks the order of calls recorded in SvcData.SEEN.
 */
package jex.task;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import jex.biz.svc.SvcData;
import jex.sys.JexTaskUtil;

class AbstractBatchTaskTest {
	@Test
	void subBatchRunsTheMethodNamedInItsProp() throws Exception {
		// SEEN is shared static state, so leftover entries would break the exact string match.
		SvcData.SEEN.clear();
		JexTaskUtil.performService(SvcData.of(SvcData.SVC_BATCH.class, "x"));
		assertEquals("[rec:start:SVC_BATCH, sub:x:stop=false, rec:end:SVC_BATCH]", SvcData.SEEN.toString());
	}
}
