/*
 * Serves as the main menu at the bottom of the stack. "a" opens the works list and "r" opens the
 * live thread monitor. Any other input, null included, reprints the help text for the current
 * role, so the menu never ends and is never popped.
 */
package jex.matrix.command;

import java.io.IOException;

import jex.matrix.JexMatrix;
import jex.matrix.JexMatrixAdminRunner;
import jex.matrix.JexMatrixContext;
import jex.util.StringUtil;

public class JexMatrixCommandInit extends JexMatrixAdminCommand {
	private String _strUserMsg = "";
	private String _strAdminMsg = "";

	public JexMatrixCommandInit(JexMatrix matrix, JexMatrixAdminRunner runner) {
		super(matrix, runner);
		loadMessage();
	}

	private void loadMessage() {
		// The order matters: CRLF is first folded to LF so that the second step does not double
		// it, then each LF becomes LF CR, so "a\r\nb" becomes "a\nb" and then "a\n\rb".
		_strUserMsg = this.getProperty(this, "M001", "");
		_strUserMsg = StringUtil.replace(_strUserMsg, "\r\n", "\n");
		_strUserMsg = StringUtil.replace(_strUserMsg, "\n", "\n\r");

		_strAdminMsg = this.getProperty(this, "M002", "");
		_strAdminMsg = StringUtil.replace(_strAdminMsg, "\r\n", "\n");
		_strAdminMsg = StringUtil.replace(_strAdminMsg, "\n", "\n\r");
	}

	@Override
	public JexMatrixAdminCommand processCommand(String id) throws IOException {

		// equalsIgnoreCase returns false for null, so the manager's null redraw call falls through
		// to the help text.
		if ("a".equalsIgnoreCase(id)) {
			return new JexMatrixCommandSystem(getJexMatrix(), getJexMatrixAdminRunner());
		} else if ("r".equalsIgnoreCase(id)) {
			return new JexMatrixThreadInfo(getJexMatrix(), getJexMatrixAdminRunner());
		}

		// ADMIN sees the admin text; USER (the guest login) sees the user text.
		if (JexMatrixContext.getJexMatrixContext().getUserInfo() == JexMatrixContext.USER.ADMIN) {
			// admin command print
			println(_strAdminMsg, true);
		} else {
			// user command print
			println(_strUserMsg, true);
		}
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
		return false;
	}

	@Override
	public boolean isEndCommand() {
		return false;
	}

	public long getASyncSleepTime() {
		return 0;
	}

	public void runASync() {
	}
}
