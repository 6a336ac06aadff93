/*
 * BCS SVC_B runs CCS SVC_C with its own IN and wraps the answer, so IN "x" gives "bcs(ccs(x))" and
 * the CCS adds "ccs:x" to SEEN.
 */
package jex.biz.svc;

import jex.data.JexData;
import jex.task.AbstractBCS;
import jex.task.AbstractCCS;

/** BCS SVC_B calls CCS SVC_C (class SvcBCS.CCS). */
public class SvcBCS extends AbstractBCS {
	public JexData run(SvcData.SVC_B in) throws Exception {
		// The CCS returns its own SvcData input with OUT set.
		SvcData result = (SvcData) executeCCS(SvcData.of(SvcData.SVC_C.class, in.in()));
		return in.out("bcs(" + result.out() + ")");
	}

	public static class CCS extends AbstractCCS {
		public JexData run(SvcData.SVC_C in) {
			SvcData.SEEN.add("ccs:" + in.in());
			return in.out("ccs(" + in.in() + ")");
		}
	}
}
