/*
 * Lets an admin view and edit one work's settings in two steps: processCommand either prints a
 * numbered listing or returns a JexMatrixCommandModifiyData sub-command seeded with the current
 * value, and complitSubCommandResult later writes that sub-command's result back. Ids starting
 * with w address the executor's core, increment and max sizes (W0, W1, W2), ids starting with c
 * address entries of the creator's last config, and ids starting with l hand off to a
 * listener-config editor. The chosen id is kept in _strCallId so the later callback knows which
 * setting to change, so complitSubCommandResult must follow the processCommand call that created
 * the sub-command.
 */
package jex.matrix.command.works;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import jex.matrix.JexMatrix;
import jex.matrix.JexMatrixAdminRunner;
import jex.matrix.JexMatrixCreator;
import jex.matrix.JexWorksInfo;
import jex.matrix.command.JexMatrixAdminCommand;
import jex.matrix.command.JexMatrixCommandModifiyData;
import jex.matrix.command.works.listener.JexMatrixCommandListingModifiyData;
import jex.util.StringUtil;

public class JexMatrixCommandWorkModifiy extends JexMatrixAdminCommand
{

	/**
	 * Set once in the constructor; every read and write in this command goes through this work's
	 * executor and creator.
	 */
	private JexWorksInfo _work = null;
	/**
	 * Lower-cased id of the last w or c selection, read by complitSubCommandResult to route the
	 * returned value; it stays null until such a selection is made.
	 */
	private String _strCallId = null;

	public JexMatrixCommandWorkModifiy(JexMatrix matrix, JexMatrixAdminRunner runner, JexWorksInfo info)
	{
		super(matrix, runner);
		_work = info;
	}

	@Override
	public JexMatrixAdminCommand processCommand(String id) throws IOException
	{
		// A null or empty id just reprints the listing.
		if (id == null || id.length() == 0)
		{
			printData();
			return null;
		}
		// Lower-casing makes W0 and w0 equivalent, and dispatch then goes by the first character.
		String strId = id.toLowerCase();
		if (strId.charAt(0) == 'w')
		{
			// Recorded before the suffix is matched, so a w id with an unknown suffix still
			// replaces the selection but returns no sub-command.
			_strCallId = strId;
			if ("w0".equals(strId))
			{
				return new JexMatrixCommandModifiyData(getJexMatrix(), getJexMatrixAdminRunner(), getProperty(this, "M002", "Core size"), String.valueOf(_work.getJexExecuter().getCoreSize()));
			}
			else if ("w1".equals(strId))
			{
				return new JexMatrixCommandModifiyData(getJexMatrix(), getJexMatrixAdminRunner(), getProperty(this, "M003", "Increment size"), String.valueOf(_work.getJexExecuter().getIncrementSize()));
			}
			else if ("w2".equals(strId))
			{
				return new JexMatrixCommandModifiyData(getJexMatrix(), getJexMatrixAdminRunner(), getProperty(this, "M004", "Max size"), String.valueOf(_work.getJexExecuter().getMaxSize()));
			}
		}
		else if (strId.charAt(0) == 'c')
		{
			JexMatrixCreator creater = _work.getJexMatrixCreator();
			if (creater == null || creater.getLastConfig() == null)
			{
				return null;
			}
			// The number after c is a position, not a key: blank keys are skipped and the rest are
			// counted in the order StringUtil.sort yields, the same numbering printData shows, so
			// for sorted keys x, blank, y the id c0 means x and c1 means y.
			int nIndex = StringUtil.toInt(strId.substring(1));
			int nNum = 0;
			Map<String, String> map = creater.getLastConfig();
			Iterator<String> ite = StringUtil.sort(map.keySet().iterator());
			String strKey = null;
			while (ite.hasNext())
			{
				strKey = ite.next();
				if (StringUtil.isBlank(strKey))
				{
					continue;
				}
				// _strCallId changes only when the position hits a key, so an out-of-range cN
				// keeps the previous selection and returns null.
				if (nIndex == nNum)
				{
					_strCallId = strId;
					return new JexMatrixCommandModifiyData(getJexMatrix(), getJexMatrixAdminRunner(), strKey, map.get(strKey));
				}
				nNum++;
			}
		}
		else if (strId.charAt(0) == 'l' && _work.getJexListeners().hasNext())
		{
			// lN : the N-th config key (numbered as cN) changed on the work's listener only
			return new JexMatrixCommandListingModifiyData(getJexMatrix(), getJexMatrixAdminRunner(), _work.getJexListener(0), StringUtil.toInt(strId.substring(1)));
		}
		else
		{
			printData();
		}
		return null;
	}

	private void printData() throws IOException
	{
		StringBuilder buff = new StringBuilder();

		int nNum = 0;
		if (_work.getJexExecuter() != null)
		{
			nNum = 0;
			buff.append(getProperty(this, "M001", "        * Work Executer")).append(getLineSeparator());
			buff.append("        ").append("    W").append(nNum++).append(". ").append(String.format("%-20s", getProperty(this, "M002", "Core size"))).append(" : [").append(_work.getJexExecuter().getCoreSize()).append("]").append(getLineSeparator());
			buff.append("        ").append("    W").append(nNum++).append(". ").append(String.format("%-20s", getProperty(this, "M003", "Increment size"))).append(" : [").append(_work.getJexExecuter().getIncrementSize()).append("]").append(getLineSeparator());
			buff.append("        ").append("    W").append(nNum++).append(". ").append(String.format("%-20s", getProperty(this, "M004", "Max size"))).append(" : [").append(_work.getJexExecuter().getMaxSize()).append("]").append(getLineSeparator());
			buff.append(getLineSeparator());
		}

		// Config lines are numbered C0 upward with blank keys skipped, matching the positions
		// processCommand and complitSubCommandResult use for cN.
		JexMatrixCreator creator = _work.getJexMatrixCreator();
		if (creator != null)
		{
			buff.append(getProperty(this, "M005", "        * Works Config")).append(getLineSeparator());

			Map<String, String> map = creator.getLastConfig();
			if (map != null)
			{
				Iterator<String> ite2 = StringUtil.sort(map.keySet().iterator());
				nNum = 0;
				while (ite2.hasNext())
				{
					String strKey = ite2.next();
					if (StringUtil.isBlank(strKey))
					{
						continue;
					}

					String strValue = map.get(strKey);

					strKey = String.format("%-20s", strKey);
					buff.append("        ").append("    C").append(nNum++).append(". ").append(String.format("%-20s", strKey)).append(" : [").append(strValue).append("]").append(getLineSeparator());
				}
			}
		}

		println(buff.toString());
	}

	@Override
	public void complitSubCommandResult(JexMatrixAdminCommand subCommand)
	{
		if (_strCallId == null || subCommand == null)
			return;

		if (_strCallId.charAt(0) == 'w')
		{
			// A null result means the sub-command produced no value, so nothing is changed.
			Object obj = subCommand.getCommandResult();
			if (obj == null)
				return;
			// The result is converted to an int before it reaches the executor setters.
			int n = StringUtil.toInt(obj);

			if ("w0".equals(_strCallId))
			{
				_work.getJexExecuter().setCoreSize(n);
			}
			else if ("w1".equals(_strCallId))
			{
				_work.getJexExecuter().setIncrementSize(n);
			}
			else if ("w2".equals(_strCallId))
			{
				_work.getJexExecuter().setMaxSize(n);
			}
		}
		else if (_strCallId.charAt(0) == 'c')
		{
			Object obj = subCommand.getCommandResult();
			if (obj == null)
				return;
			JexMatrixCreator creater = _work.getJexMatrixCreator();
			// Re-walks the sorted keys to turn the stored cN position back into a key; if the
			// config's keys changed since processCommand, the same position can name a different
			// key.
			int nIndex = StringUtil.toInt(_strCallId.substring(1));
			int nNum = 0;
			Map<String, String> map = creater.getLastConfig();
			Iterator<String> ite = StringUtil.sort(map.keySet().iterator());
			String strKey = null;
			while (ite.hasNext())
			{
				strKey = ite.next();
				if (StringUtil.isBlank(strKey))
				{
					continue;
				}
				if (nIndex == nNum)
				{
					if (obj != null)
					{
						map.put(strKey, String.valueOf(obj));
					}
					else
					{
						map.remove(strKey);
					}
					// The edited map only takes effect through changeConfig;
					// JexStandardCreator.getLastConfig returns a copy, so the put alone would
					// change nothing there.
					creater.changeConfig(map);
					return;
				}
				nNum++;
			}
		}
	}

	@Override
	public Object getCommandResult()
	{
		return null;
	}

	@Override
	public boolean isAsyncCommand()
	{
		return false;
	}

	@Override
	public void runASync()
	{
	}

	@Override
	public boolean isEndCommand()
	{
		return false;
	}

	@Override
	public long getASyncSleepTime()
	{
		return 0;
	}

}
