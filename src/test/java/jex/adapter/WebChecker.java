package jex.adapter;

import java.util.Map;

import jex.data.JexData;
import jex.data.JexDataAbstractImpl;
import jex.exception.JexRuntimeException;

/** Test input checker: refuses an IN equal to the servlet's init-param "refuse". */
public class WebChecker implements IJexAdapterInputChecker2 {
	private Object _refuse = null;

	public void initiation(Map<?, ?> property) {
		_refuse = property.get("refuse");
	}

	public JexData checkInputTask(JexData input) {
		if (_refuse != null && _refuse.equals(((JexDataAbstractImpl) input).get("IN")))
			throw new JexRuntimeException("JEXU3000006", "IN");
		return input;
	}
}
