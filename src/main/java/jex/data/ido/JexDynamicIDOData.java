package jex.data.ido;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Value of an IDO item of type DYNAMIC: an SQL fragment that replaces the "??" mark of the IDO's
 * SQL, with the values of the fragment's own "?" marks, bound as strings in order.
 */
public class JexDynamicIDOData implements Serializable {
	private static final long serialVersionUID = -4530711986347601874L;

	private StringBuilder _sbSQL = new StringBuilder();
	private List<Object> _listParameter = new ArrayList<Object>();

	public JexDynamicIDOData() {
	}

	public JexDynamicIDOData(String sql, Object... params) {
		append(sql, params);
	}

	/**
	 * Appends an SQL fragment and the values of its "?" marks, e.g.
	 * append(" AND USR_ID = ?", usrId).
	 */
	public JexDynamicIDOData append(String sql, Object... params) {
		if (sql != null) _sbSQL.append(sql);
		if (params != null) {
			for (Object param : params) _listParameter.add(param);
		}
		return this;
	}

	public String getSQL() {
		return _sbSQL.toString();
	}

	public int size() {
		return _listParameter.size();
	}

	public Object getParameter(int index) {
		return _listParameter.get(index);
	}
}
