/*
 * A log record at FINER level that carries an IDO object and its name alongside a string-keyed
 * attribute map, so database log handlers can read the structured parts directly. Its message text
 * is built on demand from whichever of the two is present.
 */
package jex.log.handler.db;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import jex.data.ido.JexIDOData;
import jex.util.JexDomainUtil;

public class JexDBLogRecord extends LogRecord {

	private static final long serialVersionUID = -7276425967139498992L;

	private Map<String, Object> _attribute = new HashMap<String, Object>();

	private String _strIDOName = null;

	private JexIDOData _ido = null;

	public JexDBLogRecord(String idoName, JexIDOData ido) {
		super(Level.FINER, null);
		_strIDOName = idoName;
		_ido = ido;
	}

	@Override
	public String getMessage() {
		// The IDO takes precedence: when one is set, its JSON form is the message and the
		// attribute map is ignored, even if attributes were added.
		return _ido != null ? JexDomainUtil.toJSONString(_ido) : _attribute != null ? _attribute.toString() : null;
	}

	public void setAttribute(String key, Object obj) {
		if (_attribute == null)
			_attribute = new HashMap<String, Object>();
		_attribute.put(key, obj);
	}

	public Object getAttribute(String key) {
		return _attribute != null ? _attribute.get(key) : null;
	}

	public Set<String> getAttributeKeys() {
		// Returns the map's live key view, so keys added later through setAttribute show up in a
		// set obtained earlier.
		return _attribute != null ? _attribute.keySet() : null;
	}

	public JexIDOData getIDO() {
		return _ido;
	}

	public String getIDOName() {
		return _strIDOName;
	}
}
