/*
 * Edits one value through a short dialogue. Null input shows the key and its current value with a
 * prompt. The first real input is taken as the new value and confirmation is asked for. "y" ends
 * the command with that value as its result; any other answer discards the value and starts over.
 * Until "y", getCommandResult gives null.
 */
package jex.matrix.command;

import java.io.IOException;

import jex.matrix.JexMatrix;
import jex.matrix.JexMatrixAdminRunner;

public class JexMatrixCommandModifiyData extends JexMatrixAdminCommand {

	/**
	 * Key and original value are fixed at construction; _strValue holds the candidate and stays
	 * null until one is entered.
	 */
	private String _strKey = null;

	private String _strValue = null;

	private String _strOrgValue = null;

	private boolean _bSuccess = false;

	private boolean _bEnd = false;

	public JexMatrixCommandModifiyData(JexMatrix matrix, JexMatrixAdminRunner runner, String key, String value) {
		super(matrix, runner);
		this._strKey = key;
		this._strOrgValue = value;
	}

	private void printData() throws IOException {
		StringBuffer buff = new StringBuffer();
		// The key is left-aligned and padded to 20 characters so successive entries line up.
		buff.append("        ").append(String.format("%-20s", _strKey)).append(" : [").append(_strOrgValue).append("]")
		        .append(getLineSeparator()).append(getLineSeparator());
		buff.append(getProperty(this, "M001", ""));

		println(buff.toString());
	}

	@Override
	public JexMatrixAdminCommand processCommand(String id) throws IOException {

		if (id == null) {
			printData();
		} else {
			// The first input after each reset is taken as the value as is, even if empty or "y".
			if (_strValue == null) {
				_strValue = id;
				println(_strValue + "  :  " + getProperty(this, "M002", ""));
			} else {
				if ("y".equalsIgnoreCase(id) && _strValue != null) {
					println(_strValue + "  :  " + getProperty(this, "M003", ""));

					// Ending makes the manager pop this command and hand it to its parent, which
					// can read the value through getCommandResult.
					_bEnd = true;
					_bSuccess = true;
				} else {
					_strValue = null;
					printData();
				}
			}
		}
		return null;
	}

	@Override
	public void complitSubCommandResult(JexMatrixAdminCommand subCommand) {
	}

	@Override
	public Object getCommandResult() {
		return (_bSuccess) ? _strValue : null;
	}

	@Override
	public boolean isAsyncCommand() {
		return false;
	}

	@Override
	public boolean isEndCommand() {
		return _bEnd;
	}

	@Override
	public long getASyncSleepTime() {
		return 0;
	}

	@Override
	public void runASync() {
	}
}
