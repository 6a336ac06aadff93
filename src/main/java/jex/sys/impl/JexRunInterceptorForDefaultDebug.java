/*
 * Builds a timing tree of one service run and the nested runs inside it, and writes the tree to
 * the debug log when the service ends. Nothing happens unless debug logging is on. A SERVICE run
 * starts a fresh list in the current JexContext and stores that list's first entry as the root.
 * Each later run of another type becomes a child of the list's last entry and is appended to the
 * list. Each non-service end pops and stamps the last entry, so runs and ends must nest as pairs.
 */
package jex.sys.impl;

import java.util.LinkedList;
import java.util.List;

import jex.JexContext;
import jex.data.JexData;
import jex.data.JexDataLinkedList;
import jex.data.ido.JexIDOData;
import jex.enums.JexRunType;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.sys.IJexRunInterceptor;
import jex.sys.info.service.JexServiceInfo;
import jex.util.JexDomainUtil;

public class JexRunInterceptorForDefaultDebug implements IJexRunInterceptor
{

	/**
	 * The class name is the context attribute key for the root entry, and KEY_DATA_LIST is the key
	 * for the list of open runs.
	 */
	private static final String								KEY_DATA		= JexRunInterceptorForDefaultDebug.class.getName();

	private static final String								KEY_DATA_LIST	= KEY_DATA + "_LIST";

	private static final JexLogger							LOG				= JexLogFactory.getLogger("RunInterceptor",
																					JexRunInterceptorForDefaultDebug.class);

	@Override
	public void end(JexRunType type, Object context)
	{

		if (!LOG.isDebug())
		{
			return;
		}

		if (!JexContext.hasJexContext())
		{
			return;
		}

		// A lone null goes in as the varargs array itself, so the recorded params are null rather
		// than a one-element array.
		end(type, context, null);

	}

	@Override
	public void end(JexRunType type, Object context, Object... data)
	{

		if (!LOG.isDebug())
		{
			return;
		}

		if (!JexContext.hasJexContext())
		{
			return;
		}

		if (type == JexRunType.SERVICE)
		{

			JexRunInterceptorData jData = (JexRunInterceptorData) JexContext.getJexContext().getAttribute(KEY_DATA);

			// Relies on run(SERVICE) having stored the root earlier in the same context.
			jData.setEndTime();

			// The root's text includes every descendant, and an entry whose end was never called
			// prints a time of 0.
			LOG.debug(jData.toString());

		}
		else
		{

			LinkedList<JexRunInterceptorData> jData = (LinkedList<JexRunInterceptorData>) JexContext.getJexContext()
					.getAttribute(KEY_DATA_LIST);

			// An end that arrives with no open list is ignored.
			if (jData == null || jData.size() <= 0)
			{
				return;
			}

			// Pops the innermost open run, for example run IDO A, run IDO B, end, end stamps B
			// first and then A.
			JexRunInterceptorData data2 = jData.removeLast();

			data2.setEndTime();

		}

	}

	@Override
	public void run(JexRunType type, Object context)
	{

		if (!LOG.isDebug())
		{
			return;
		}

		run(type, context, null);

	}

	@Override
	public void run(JexRunType type, Object context, Object... data)
	{

		if (!LOG.isDebug())
		{
			return;
		}

		if (type == JexRunType.SERVICE)
		{

			LinkedList<JexRunInterceptorData> jDataList = new LinkedList<JexRunInterceptorData>();

			jDataList.add(new JexRunInterceptorData(type, context, data));

			// A new list per SERVICE run replaces any earlier one, and the root stays in it so
			// later runs nest under it.
			JexContext.getJexContext().setAttribute(KEY_DATA_LIST, jDataList);

			JexContext.getJexContext().setAttribute(KEY_DATA, jDataList.getLast());

		}
		else
		{

			LinkedList<JexRunInterceptorData> jDataList = (LinkedList<JexRunInterceptorData>) JexContext.getJexContext()
					.getAttribute(KEY_DATA_LIST);

			if (jDataList == null || jDataList.size() <= 0)
			{
				return;
			}

			// The last entry is the innermost run still open, so it becomes the parent of the new
			// entry.
			JexRunInterceptorData parentData = jDataList.getLast();

			JexRunInterceptorData data2 = new JexRunInterceptorData(type, context, data);

			parentData.addChild(data2);

			jDataList.add(data2);

		}

	}

	class JexRunInterceptorData
	{

		private JexRunType							_runType		= null;

		private Object								_inputData		= null;

		private Object[]							_params			= null;

		private List<JexRunInterceptorData>			_childList		= null;

		/**
		 * The start time is taken when the entry is created inside run.
		 */
		private long								_lStartTime		= System.currentTimeMillis();

		private long								_lEndTime		= 0;

		private long								_lProcessTime	= 0;

		JexRunInterceptorData(JexRunType runType, Object inputData)
		{
			this._runType = runType;
			this._inputData = inputData;
		}

		JexRunInterceptorData(JexRunType runType, Object inputData, Object... params)
		{
			this._runType = runType;
			this._inputData = inputData;
			this._params = params;
		}

		void setEndTime()
		{
			this._lEndTime = System.currentTimeMillis();
			// The process time stays 0 until this is called.
			this._lProcessTime = _lEndTime - _lStartTime;
		}

		void addChild(JexRunInterceptorData data)
		{

			if (_childList == null)
			{
				_childList = new LinkedList<JexRunInterceptorData>();
			}

			_childList.add(data);

		}

		List<JexRunInterceptorData> getChildList()
		{
			return _childList;
		}

		public String toString()
		{

			return this.toString(0);

		}

		/**
		 * dept is the nesting depth: each level adds one tab, and children print on their own
		 * lines at dept + 1.
		 */
		private String toString(int dept)
		{

			StringBuffer result = new StringBuffer();

			for (int i = 0; i < dept; i++)
			{
				result.append("\t");
			}

			// A line reads, for example, [IDO][id][count](ms).
			result.append("[").append(_runType.toString()).append("]");

			JexRunType runType = JexRunType.IDO;

			if (_inputData instanceof JexData)
			{

				JexData data = (JexData) _inputData;

				result.append("[").append(data.get_Id()).append("]");

			}
			else if (_inputData instanceof JexServiceInfo)
			{

				JexServiceInfo info = (JexServiceInfo) _inputData;

				result.append("[").append(info.getId()).append("]");

			}


			//--------------------------------------------------------
			// JexIDO 일 경우 건수도 보여줌.
			//--------------------------------------------------------
			if (_runType == JexRunType.IDO)
			{

				// Only the first param gives a row count: the IDO total count for JexIDOData, the
				// size for JexDataLinkedList, and nothing for other types.
				if (_params != null && _params.length > 0)
				{

					if (_params[0] instanceof JexIDOData)
					{

						JexIDOData data = (JexIDOData) _params[0];

						result.append("[").append(JexDomainUtil.getIDOTotalCount(data)).append("]");

					}
					else if (_params[0] instanceof JexDataLinkedList)
					{

						JexDataLinkedList data = (JexDataLinkedList) _params[0];

						result.append("[").append(data.size()).append("]");

					}

				}

			}

			// The elapsed milliseconds between creation and setEndTime.
			result.append("(").append(_lProcessTime).append(")");

			if (_childList != null)
			{
				dept++;
				for (JexRunInterceptorData data : _childList)
				{
					result.append("\n").append(data.toString(dept));
				}
			}

			return result.toString();

		}

	}
}
