/*
 * Routes each line of console input to an admin command. Before login, all input goes to the login
 * command. After login it goes to the command on top of a stack of running commands. A command may
 * return a sub-command, which is run once with null input (on its own thread if it is async) and
 * is then either pushed onto the stack or, if it has already ended, handed straight back to its
 * parent. Ending a command pops it, stops its thread and passes it to the new top through
 * complitSubCommandResult.
 */
package jex.matrix.command;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import jex.matrix.JexMatrix;
import jex.matrix.JexMatrixAdminRunner;
import jex.matrix.JexMatrixContext;

public class JexMatrixAdminManager {

	private static final String KEY_COMMOND_LOGIN = "login";

	private static final String KEY_COMMOND_INIT = "init";

	/**
	 * Only two fixed entry points are registered, both built once here: the login step and the
	 * main menu.
	 */
	private Map<String, JexMatrixAdminCommand> _commands = new HashMap<String, JexMatrixAdminCommand>();

	/**
	 * Stack of active commands, with the current one last; after a successful login the init menu
	 * sits at the bottom and endCommand never removes that bottom entry.
	 */
	private LinkedList<JexMatrixAdminCommand> _runCommand = new LinkedList<JexMatrixAdminCommand>();

	private JexMatrixAdminRunner _runnner = null;

	private JexMatrix _matirx = null;

	public JexMatrixAdminManager(JexMatrix matrix, JexMatrixAdminRunner runner) {
		this._matirx = matrix;
		this._runnner = runner;

		_commands.put(KEY_COMMOND_LOGIN, new JexMatrixCommandPasswordCheck(getJexMatrix(), getJexMatrixAdminRunner()));
		_commands.put(KEY_COMMOND_INIT, new JexMatrixCommandInit(getJexMatrix(), getJexMatrixAdminRunner()));
	}

	/**
	 * get server runner
	 * 
	 * @return
	 */
	public JexMatrixAdminRunner getJexMatrixAdminRunner() {
		return _runnner;
	}

	/**
	 * get JexMatrix
	 * 
	 * @return
	 */
	public JexMatrix getJexMatrix() {
		return _matirx;
	}

	public void processCommand(String id) throws IOException {
		JexMatrixAdminCommand command;
		String strComm = id;
		// While not logged in, "p", "t" and "x" get no special handling and every line goes to the
		// password check.
		if (JexMatrixContext.getJexMatrixContext().getUserInfo() == JexMatrixContext.USER.NOTLOGIN) {
			command = _commands.get(KEY_COMMOND_LOGIN);
		} else {
			String strTrimmed = (id != null) ? id.trim() : id;
			// "p" pops one level; strComm becomes null so the new top redraws its screen.
			if ("p".equalsIgnoreCase(strTrimmed)) {
				endCommand(false); // paint command
				strComm = null;
			} else if ("t".equalsIgnoreCase(strTrimmed)) {
				// Pops one level at a time so each async command is stopped and each parent
				// receives its child's result before the stack is reset to the init menu.
				while (_runCommand.size() > 1) {
					endCommand(false);
				}
				_runCommand.clear();
				_runCommand.add(_commands.get(KEY_COMMOND_INIT));
				strComm = null;
			} else if ("x".equalsIgnoreCase(strTrimmed)) {
				getJexMatrixAdminRunner().close();
				return;
			}

			// After a successful login the stack holds at least the init menu, pushed when the
			// login step returned it.
			command = _runCommand.getLast();
		}

		processCommand(command, strComm);
	}

	protected void processCommand(JexMatrixAdminCommand command, String id) throws IOException {
		if (command == null)
			return;

		JexMatrixAdminCommand subCommand = command.processCommand(id);
		if (subCommand != null) {
			if (subCommand.isAsyncCommand())
				subCommand.startASync(new Thread(subCommand));
			// Null input makes the new sub-command print its first screen before it starts taking
			// input.
			processCommand(subCommand, null);

			if (!subCommand.isEndCommand()) {
				_runCommand.add(subCommand);
			} else {
				// A sub-command that ended during its first call is never pushed; its parent gets
				// the result at once.
				command.complitSubCommandResult(subCommand);
			}
		} else {
			// When the top command ends itself, it is popped and processCommand(null) makes the
			// parent redraw.
			if (command.isEndCommand() && command == _runCommand.peekLast()) {
				endCommand(true);
			}
		}
	}

	private void endCommand(boolean callCommand) throws IOException {
		if (_runCommand.size() > 1) {
			JexMatrixAdminCommand subCommand = _runCommand.removeLast();
			JexMatrixAdminCommand command = _runCommand.getLast();
			if (subCommand.isAsyncCommand())
				subCommand.stopASync();

			// head call
			if (command != null) {
				command.complitSubCommandResult(subCommand);
				if (callCommand) {
					processCommand(null);
				}
			}
		}
	}

}
