/*
 * Wraps a JDBC result set and its statement as a cursor-style JexDataList. Each successful cursor
 * move asks JexSystem for a JexIDOOutputData of the configured class and fills it from the current
 * row; get() then returns that object. A row counter stops next() once a positive page size is
 * reached. The list registers itself with the context's resource manager when one exists. Adding,
 * removing, hasNext/hasPrevious and the JSON conversions all throw JexRuntimeException.
 */
package jex.data;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jex.JexContext;
import jex.data.ido.JexIDOOutputData;
import jex.exception.JexRuntimeException;
import jex.resource.cci.ido.JexIDOParameterAgent;
import jex.sys.JexSystem;
import jex.sys.excepiton.JexExceptionManager;

public class JexDataListBatch implements JexDataList {
	private static final long serialVersionUID = -7068486992944373129L;
	private ResultSet _result = null;
	private PreparedStatement _state = null;
	private String _strClassName;
	private JexIDOOutputData _data = null;
	private JexIDOParameterAgent _agent = null;
	private Map<String, Object> _attribute = null;
	/**
	 * Set by the constructor: true only if rewinding the result set succeeded there.
	 */
	private boolean _bSupportPrevious = true;
	/**
	 * Row cap for next(); zero or negative means next() runs until the result set is exhausted.
	 */
	private int _nMaxPageSize = 0;
	/**
	 * Position counter: beforeFirst sets 0, first sets 1, last sets the cap, next adds one and
	 * previous subtracts one.
	 */
	private int _nPageSize = 0;

	public JexDataListBatch(String className, PreparedStatement state,
			ResultSet result, JexIDOParameterAgent agent, int pageSize) {
		_state = state;
		_result = result;
		_strClassName = className;
		_agent = agent;
		_nMaxPageSize = pageSize;

		// Without a resource manager, nothing else in this class calls close(), so the caller
		// must.
		if (JexContext.getJexContext().getJexResourceManager() != null) {
			JexContext.getJexContext().getJexResourceManager()
					.addExtResource(this);
		}

		// a forward-only result set fails here, so backward moves are not supported
		try {
			_result.beforeFirst();
			_bSupportPrevious = true;
		} catch (Throwable t) {
			_bSupportPrevious = false;
		}
	}

	public boolean isSupportPrevious() {
		return _bSupportPrevious;
	}

	public String getClassName() {
		return _strClassName;
	}

	public Object getAttribute(String key) {
		if (_attribute == null) {
			return null;
		}
		return _attribute.get(key);
	}

	public Object removeAttribute(String key) {
		if (_attribute == null) {
			return null;
		}
		return _attribute.remove(key);
	}

	public void setAttribute(String key, Object value) {
		if (_attribute == null) {
			_attribute = new HashMap<String, Object>();
		}
		_attribute.put(key, value);
	}

	public Iterator<String> getAttributes() {
		if (_attribute == null) {
			return null;
		}
		return _attribute.keySet().iterator();
	}

	protected ResultSet getResultSet() {
		return _result;
	}

	/**
	 * Fills a data object from whatever row the cursor is on; any failure, including an unknown
	 * class name, becomes a JEXD3000004 runtime exception.
	 */
	private void loadData() {
		try {
			this._data = (JexIDOOutputData) JexSystem
					.createJexData(getClassName());
			this._data.loadData(getResultSet(), this._agent);
		} catch (Exception e) {
			throw JexExceptionManager.toJexRuntimeException("JEXD3000004", e);
		}
	}

	public void add(JexData e) {
		throw new JexRuntimeException("JEXU3000003");
	}

	/**
	 * Resetting the counter to 0 lets next() deliver a full page again; throws on a forward-only
	 * result set.
	 */
	public boolean beforeFirst() {
		try {
			_result.beforeFirst();
			_nPageSize = 0;
			return true;
		} catch (Exception e) {
			throw JexExceptionManager.toJexRuntimeException("JEXU3000001", e);
		}
	}

	/**
	 * Close errors are swallowed so the statement is still closed after a failed result-set close;
	 * with the fields cleared, get() returns null afterwards.
	 */
	public void close() {
		if (_result != null) {
			try {
				_result.close();
			} catch (Exception e) {

			}
		}
		
		if(_state != null) {
			try {
				_state.close();
			} catch (Exception e) {

			}
		}

		_result = null;
		_data = null;
		_strClassName = null;
		_agent = null;
	}

	public boolean first() {
		try {
			boolean result = getResultSet().first();
			if (result) {
				_nPageSize = 1;
				loadData();
			}
			return result;
		} catch (Exception e) {
			throw JexExceptionManager.toJexRuntimeException("", e);
		}
	}

	public boolean last() {
		try {
			boolean result = getResultSet().last();
			if (result) {
				// With a cap of 10 the counter becomes 10, so a following next() returns false at
				// once.
				_nPageSize = _nMaxPageSize;
				loadData();
			}
			return result;
		} catch (Exception e) {
			throw JexExceptionManager.toJexRuntimeException("", e);
		}
	}

	public boolean next() {
		try {
			// With a cap of 3, calls one to three read rows and the fourth returns false without
			// touching the result set; with a cap of 0 the test is false and reading continues.
			if (_nMaxPageSize <= 0 ? false : (_nMaxPageSize <= _nPageSize)) {
				return false;
			}

			boolean result = getResultSet().next();
			// On a failed move _data keeps the previously loaded row.
			if (result) {
				_nPageSize++;
				loadData();
			}
			return result;
		} catch (Exception e) {
			throw JexExceptionManager.toJexRuntimeException("", e);
		}
	}

	public boolean previous() {
		try {
			boolean result = getResultSet().previous();
			if (result) {
				// After three next() calls and one previous() the counter is 2, so under a cap of
				// 3 one more next() is allowed.
				_nPageSize--;
				loadData();
			}
			return result;
		} catch (Exception e) {
			throw JexExceptionManager.toJexRuntimeException("", e);
		}
	}

	/**
	 * Null before the first successful move.
	 */
	public JexData get() {
		return this._data;
	}

	public boolean isBeforeFirst() {
		try {
			return _result.isBeforeFirst();
		} catch (Exception e) {
			throw JexExceptionManager.toJexRuntimeException("", e);
		}
	}

	public boolean isFirst() {
		try {
			return _result.isFirst();
		} catch (Exception e) {
			throw JexExceptionManager.toJexRuntimeException("", e);
		}
	}

	public boolean isLast() {
		try {
			return _result.isLast();
		} catch (Exception e) {
			throw JexExceptionManager.toJexRuntimeException("", e);
		}
	}

	public boolean hasNext() {
		throw new JexRuntimeException("JEXU3000003");
	}

	public boolean hasPrevious() {
		throw new JexRuntimeException("JEXU3000003");
	}

	@Override
	public JexData remove(int index) {
		throw new JexRuntimeException("JEXU3000003");
	}

	@Override
	public void remove(JexData data) {
		throw new JexRuntimeException("JEXU3000003");
	}

	/**
	 * Mark and reset do nothing, matching isMarkSupported returning false.
	 */
	@Override
	public void mark() {
	}

	@Override
	public void reset() {
	}

	@Override
	public boolean isMarkSupported() {
		return false;
	}

	@Override
	public String toJSONString() {
		throw new JexRuntimeException("JEXU3000003");
	}

	@Override
	public String toJSONJexString() {
		throw new JexRuntimeException("JEXU3000003");
	}

	@Override
	public String toJSONMaskString() {
		throw new JexRuntimeException("JEXU3000003");
	}

	@Override
	public String toSimpleJSONString() {
		throw new JexRuntimeException("JEXU3000003");
	}
}
