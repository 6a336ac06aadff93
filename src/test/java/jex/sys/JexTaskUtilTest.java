/*
 * Runs services through JexTaskUtil and checks what they leave in SvcData.SEEN, a shared record
 * that each test clears or polls. The cases cover a service calling a BCS that calls a CCS, and
 * sub-tasks finishing before the service returns. They also cover a failing pool job running once,
 * an unknown BCS leaving the call stack alone, and async services. The last cases are refusals by
 * state, time window and user limit, and rollback unless the error is a business one.
 */
package jex.sys;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

import jex.JexContext;
import jex.biz.db.DBT;
import jex.biz.svc.SvcData;
import jex.data.JexData;
import jex.data.JexDataMap;
import jex.util.JexDomainUtil;

class JexTaskUtilTest {
	@Test
	void serviceCallsBCSWhichCallsCCS() throws Exception {
		SvcData.SEEN.clear();
		SvcData out = (SvcData) JexTaskUtil.performService(SvcData.of(SvcData.SVC_BCS.class, "x"));
		assertEquals("bcs(ccs(x))", out.out());
		// The order pins the nesting: the start of SVC_BCS, then SVC_B, then SVC_C with its own
		// ccs:x, then the end of SVC_BCS.
		assertEquals("[rec:start:SVC_BCS, rec:bcs:SVC_B, rec:ccs:SVC_C, ccs:x, rec:end:SVC_BCS]", SvcData.SEEN.toString());
	}

	@Test
	void subContextsFinishBeforeTheServiceReturns() throws Exception {
		SvcData.SEEN.clear();
		JexTaskUtil.performService(SvcData.of(SvcData.SVC_POOL.class, "x"));
		assertTrue(SvcData.SEEN.containsAll(Arrays.asList("ccs:async", "ccs:pool", "runnable")), SvcData.SEEN.toString());
	}

	@Test
	void aFailingRunnableOfTheThreadPoolRunsOnce() throws Exception {
		AtomicInteger runs = new AtomicInteger();
		try {
			// the job throws the IllegalStateException that the pool thread catches on its own
			JexContext.getJexContext().executeThreadPool(() -> {
				runs.incrementAndGet();
				throw new IllegalStateException("job fails");
			});
			// Waits up to about a second for the job to start, then 300 ms more, so that a second
			// run, if any, would be counted.
			for (int i = 0; i < 100 && runs.get() == 0; i++)
				Thread.sleep(10);
			Thread.sleep(300);
		} finally {
			JexContext.closeJexContext();
		}
		assertEquals(1, runs.get());
	}

	@Test
	void unknownBCSKeepsTheCallersFrame() throws Exception {
		JexContext context = JexContext.getJexContext();
		try {
			JexDataMap<String, Object> caller = new JexDataMap<String, Object>("CALLER");
			context.pushCallStackData(caller);
			assertTrue(JexDomainUtil.isError(JexTaskUtil.performBCS(new JexDataMap<String, Object>("NO_SUCH_BCS"))));
			// The frame pushed before the failing call must be the only one left, so the failed
			// lookup leaves the stack as it found it.
			assertArrayEquals(new Object[] { caller }, context.getCallStackData());
		} finally {
			JexContext.closeJexContext();
		}
	}

	@Test
	void asyncServiceRunsInThePool() throws Exception {
		SvcData.SEEN.clear();
		SvcData out = (SvcData) JexTaskUtil.performService(SvcData.of(SvcData.SVC_ASYNC.class, "x"));
		assertNull(out.out());
		String done = null;
		// Polls entries until one starts with async:, and stops when poll returns null after 10
		// seconds with nothing new.
		while ((done = SvcData.SEEN.poll(10, TimeUnit.SECONDS)) != null && !done.startsWith("async:"))
			;
		assertEquals("async:x:ASync Task [SVC_ASYNC]", done);
	}

	@Test
	void refusedWhenDisabledOutsideItsWindowOrPastTheUserLimit() throws Exception {
		JexData out = JexTaskUtil.performService(SvcData.of(SvcData.SVC_OFF.class, "x"));
		assertEquals("JEXS3000006 stopped", JexDomainUtil.getErrorCode(out) + " " + JexDomainUtil.getErrorMessage(out));
		out = JexTaskUtil.performService(SvcData.of(SvcData.SVC_TIME.class, "x"));
		assertEquals("JEXS3000000 closed", JexDomainUtil.getErrorCode(out) + " " + JexDomainUtil.getErrorMessage(out));
		List<Object> held = new ArrayList<Object>();
		// Takes concurrent-user locks until none is left or 1000 are held, so the next service
		// call finds the limit reached.
		for (Object lock; held.size() < 1000 && (lock = JexSystem.getConcurrentUserLock()) != null;)
			held.add(lock);
		try {
			// on a new thread: a thread that keeps a context (JexASyncTaskUtil and JexErrorManager make one
			// outside a service) would run on the lock that context holds
			SvcData in = SvcData.of(SvcData.SVC_ECHO.class, "x");
			out = CompletableFuture.supplyAsync(() -> JexTaskUtil.performService(in), r -> new Thread(r).start()).get(10, TimeUnit.SECONDS);
			assertEquals("JEXS3000009", JexDomainUtil.getErrorCode(out));
		} finally {
			held.forEach(JexSystem::releaseConcurrentUserLock);
		}
		assertEquals("echo:x:null", ((SvcData) JexTaskUtil.performService(SvcData.of(SvcData.SVC_ECHO.class, "x"))).out());
	}

	@Test
	void transactionIsRolledBackUnlessTheErrorIsABusinessOne() throws Exception {
		DBT.run("create table if not exists SVC_TX_ITEM (ID integer); delete from SVC_TX_ITEM");
		for (String in : new String[] { "1", "2:biz", "3:sys" })
			JexTaskUtil.performService(SvcData.of(SvcData.SVC_TX.class, in));
		// Of the inputs 1, 2:biz and 3:sys, only the row of the system error is rolled back, which
		// leaves 1 and 2.
		assertEquals("[1, 2]", DBT.column("select ID from SVC_TX_ITEM order by ID").toString());
	}
}
