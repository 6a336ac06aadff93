/*
 * Edits one entry of a work's config through that work's listener: printData shows the entry at
 * the given position and remembers its key, an SV:-prefixed id stores the new value, and y merges
 * that value into a copy of the work's last config and passes the whole map to the listener's
 * changeConfig. The needed order is therefore a listing, then SV:value, then y.
 */
package jex.matrix.command.works.listener;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jex.matrix.JexMatrix;
import jex.matrix.JexMatrixAdminRunner;
import jex.matrix.command.JexMatrixAdminCommand;
import jex.matrix.listener.JexMatrixListener;
import jex.util.StringUtil;

public class JexMatrixCommandListingModifiyData extends JexMatrixAdminCommand
{

	private JexMatrixListener _listener = null;
	/**
	 * Filled in by printData; until then it is empty, so a y sent before any listing stores the
	 * value under an empty key.
	 */
	private String _strKey = "";
	private int _nDataNum = -1;
	/**
	 * Text after SV:, null until one is sent, so a y with no prior SV: puts a null value.
	 */
	private String _strModifiyData = null;

	public JexMatrixCommandListingModifiyData(JexMatrix matrix, JexMatrixAdminRunner runner, JexMatrixListener listener, int num)
	{
		super(matrix, runner);
		_listener = listener;
		_nDataNum = num;
	}

	@Override
	public JexMatrixAdminCommand processCommand(String id) throws IOException
	{
		// Null or n reprints the entry; any other id enters here, where only SV: and y act and
		// other text is ignored.
		if (id != null && (id.startsWith("SV:") || !"n".equalsIgnoreCase(id)))
		{
			if (id.startsWith("SV:"))
			{
				// For SV:12 the stored value is 12.
				_strModifiyData = id.substring(3);
				println(getProperty(this, "M002", ""));
			}
			else if ("y".equalsIgnoreCase(id))
			{
				// A new map is filled so the creator's config map is left untouched, and the
				// listener receives every key, not only the changed one.
				Map<String, String> map = new HashMap<String, String>();
				Map<String, String> lastConfig = getJexMatrix().getWorksInfo(_listener.getId()).getJexMatrixCreator().getLastConfig();
				if (lastConfig != null)
				{
					map.putAll(lastConfig);
				}
				map.put(_strKey, _strModifiyData);
				_listener.changeConfig(map);
				println(getProperty(this, "M003", ""));
			}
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

		// the listener's config is the one its work's creator holds (listener id = work id)
		Map<String, String> map = getJexMatrix().getWorksInfo(_listener.getId()).getJexMatrixCreator().getLastConfig();
		if (map == null)
		{
			println("\ub4f1\ub85d\ub41c Config \uac00 \uc5c6\uc2b5\ub2c8\ub2e4.");
			return;
		}

		Iterator<String> ite = StringUtil.sort(map.keySet().iterator());
		int nNum = 0;

		while (ite.hasNext())
		{
			String strKey = ite.next();
			if (StringUtil.isBlank(strKey))
			{
				continue;
			}
			// Only the entry at position _nDataNum, counted over non-blank keys in sorted order,
			// is printed.
			if (_nDataNum == nNum)
			{
				_strKey = strKey;
				String strValue = map.get(strKey);

				strKey = String.format("%-20s", strKey);
				buff.append("        ").append(nNum++).append(". ").append(strKey).append(" : [").append(strValue).append("]").append(getLineSeparator());
			}
			nNum++;
		}

		buff.append(getProperty(this, "M001", ""));

		println(buff.toString());
	}

	@Override
	public void complitSubCommandResult(JexMatrixAdminCommand subCommand)
	{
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
