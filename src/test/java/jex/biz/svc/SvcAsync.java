package jex.biz.svc;

import jex.data.JexData;
import jex.task.AbstractAsyncTask;

/** Async test service SVC_ASYNC: handed to the async pool when called. */
public class SvcAsync extends AbstractAsyncTask {
	public JexData run(SvcData.SVC_ASYNC in) {
		SvcData.SEEN.add("async:" + in.in() + ":" + Thread.currentThread().getName());
		return in.out("done");
	}
}
