/*
 * Lists the registered works for administrators. Blank input prints them numbered from 0 in
 * id-sorted order. A number opens a modify sub-command for the work at that position.
 * getJexWorksInfo repeats the same sort, which keeps numbers and entries matched. USER-role
 * sessions only ever see a fixed message.
 */
package jex.matrix.command;

import java.io.IOException;
import java.util.Iterator;

import jex.matrix.JexMatrix;
import jex.matrix.JexMatrixAdminRunner;
import jex.matrix.JexMatrixContext;
import jex.matrix.JexWorksInfo;
import jex.matrix.command.works.JexMatrixCommandWorkModifiy;
import jex.util.StringUtil;

public class JexMatrixCommandSystem extends JexMatrixAdminCommand {

	private String _strUserMsg = "";

	public JexMatrixCommandSystem(JexMatrix matrix, JexMatrixAdminRunner runner) {
		super(matrix, runner);
		loadMessage();
	}

	private void loadMessage() {
		_strUserMsg = this.getProperty(this, "M001", "");
	}

	/**
	 * Maps a zero-based position to a work by walking the sorted ids; ids b, a, c sort to a, b, c,
	 * so 1 selects b. Ids whose work is missing are skipped and do not advance the count.
	 */
	private JexWorksInfo getJexWorksInfo(int num) {
		// Same sorted order as the list shown.
		Iterator<String> ite = StringUtil.sort(getJexMatrix().getWorksInfoNames());
		if (ite != null) {
			JexWorksInfo works = null;
			int nNum = 0;
			while (ite.hasNext()) {
				String strKey = ite.next();
				works = getJexMatrix().getWorksInfo(strKey);
				if (works != null) {
					if (nNum == num) {
						return works;
					}
					nNum++;
				}
			}
		} else {
			return null;
		}
		return null;
	}

	@Override
	public JexMatrixAdminCommand processCommand(String id) throws IOException {
		// Guests get the message whatever they type and can never reach the modify command.
		if (JexMatrixContext.getJexMatrixContext().getUserInfo() == JexMatrixContext.USER.USER) {
			println(_strUserMsg);
		} else {
			if (StringUtil.isBlank(id)) {
				Iterator<String> ite = getJexMatrix().getWorksInfoNames();
				if (ite == null) {
					println(this.getProperty(this, "M002", "등록된 작업이 없습니다."));
					return null;
				}

				ite = StringUtil.sort(ite);

				int nNum = 0;
				JexWorksInfo work = null;
				StringBuffer buff = new StringBuffer();
				while (ite.hasNext()) {
					String strId = ite.next();
					work = getJexMatrix().getWorksInfo(strId);
					// Names are padded to 20 characters to align the id column.
					String strName = String.format("%-20s", work.getName());
					buff.append("        ").append(nNum++).append(". ").append(strName).append(" : [").append(strId)
					        .append("]").append(getLineSeparator());
				}
				println(buff.toString());
			} else {
				// Non-numeric input becomes -1 and is ignored. A number outside the list makes
				// getJexWorksInfo return null, so nothing happens and this screen stays on top.
				int nNum = StringUtil.toInt(id, -1);
				if (nNum != -1) {
					JexWorksInfo work = getJexWorksInfo(nNum);
					if (work != null) {
						return new JexMatrixCommandWorkModifiy(getJexMatrix(), getJexMatrixAdminRunner(), work);
					}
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

	@Override
	public long getASyncSleepTime() {
		return 0;
	}

	@Override
	public void runASync() {
	}

}
