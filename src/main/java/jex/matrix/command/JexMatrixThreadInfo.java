/*
 * Monitors worker threads as an async command. The manager starts it on its own thread, and each
 * runASync pass prints, for every registered work, the worker count and queued-job count, then
 * each worker's name and state. Keyboard input does nothing. The screen never ends on its own; the
 * manager's "p" or "t" pops it and stops the thread.
 */
package jex.matrix.command;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jex.matrix.JexMatrix;
import jex.matrix.JexMatrixAdminRunner;
import jex.matrix.JexWorksInfo;
import jex.util.executer.JexWorkerThread;

public class JexMatrixThreadInfo extends JexMatrixAdminCommand {

	public JexMatrixThreadInfo(JexMatrix matrix, JexMatrixAdminRunner runner) {
		super(matrix, runner);
	}

	@Override
	public JexMatrixAdminCommand processCommand(String id) throws IOException {
		// Input is ignored; returning null keeps the monitor on top of the stack.
		return null;
	}

	@Override
	public void complitSubCommandResult(JexMatrixAdminCommand subCommand) {
	}

	@Override
	public Object getCommandResult() {
		return null;
	}

	@Override
	public boolean isAsyncCommand() {
		return true;
	}

	@Override
	public boolean isEndCommand() {
		return false;
	}

	@Override
	public long getASyncSleepTime() {
		// 3000 here is the 3 s interval between refreshes.
		return 3000L;
	}

	@Override
	public void runASync() {
		String strName = null;
		Iterator<String> ite = null;
		try {
			ite = getJexMatrix().getWorksInfoNames();
			// With no works registered, a pass prints nothing at all, not even the header.
			if (ite == null)
				return;
			printHeader(true);
			while (ite.hasNext()) {
				strName = ite.next();
				JexWorksInfo info = getJexMatrix().getWorksInfo(strName);
				printBodyln("\t" + strName + " Thread Count :: " + info.getJexExecuter().getWorkerSize()
				        + " Wait Job :: " + info.getJexExecuter().getJobQueueSize(), false);

				// Works on a copy of the worker collection so that the index loop below runs over
				// a fixed snapshot.
				List<JexWorkerThread> threadList = new ArrayList<JexWorkerThread>(info.getJexExecuter().getWorks());

				JexWorkerThread wThread = null;

				for (int i = 0; i < threadList.size(); i++) {
					wThread = threadList.get(i);
					// Null entries in the snapshot are skipped rather than printed.
					if (wThread != null)
						printBodyln(String.format("\t\t[%-20s] [%-10s]", wThread.getName(), wThread.getJexState()),
						        false);
				}
			}
			printFooter();
		} catch (Exception e) {
			e.printStackTrace();
			// the client is gone (x or a dropped connection): the refresh stops instead of failing every 3 s
			endCommnad();
		}
	}

}
