package jex.biz.svc;

import jex.JexContext;
import jex.data.JexData;
import jex.task.AbstractTask;

/** Test services SVC_BCS, SVC_ECHO, SVC_POOL, SVC_OFF and SVC_TIME. */
public class SvcTask extends AbstractTask {
	public JexData bcs(SvcData.SVC_BCS in) throws Exception {
		SvcData result = (SvcData) executeBCS(SvcData.of(SvcData.SVC_B.class, in.in()));
		return in.out(result.out());
	}

	public JexData echo(SvcData.SVC_ECHO in) {
		// the user IP is set by the web adapter that received the call
		return in.out("echo:" + in.in() + ":" + JexContext.getJexContext().getUserIP());
	}

	public JexData pool(SvcData.SVC_POOL in) throws Exception {
		executeASyncBCS(SvcData.of(SvcData.SVC_B.class, "async"));
		executeSyncPoolBCS(SvcData.of(SvcData.SVC_B.class, "pool"));
		JexContext.getJexContext().executeThreadPool(() -> SvcData.SEEN.add("runnable"));
		return in;
	}
}
