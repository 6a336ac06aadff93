/*
 * Renders the method name of the caller's frame found by the inherited lookup, or an empty string
 * when no frame qualifies.
 */
package jex.log.formatter;

import java.util.logging.LogRecord;

public class JexLogFormat_M_Param extends JexLogFormat_F_Param {
	public JexLogFormat_M_Param(String lengthformat, String format) {
		super(lengthformat, format);
	}

	@Override
	public String getFormatImpl(LogRecord record) {
		StackTraceElement ele = super.getStackTraceElement(record);
		if(ele == null) return "";
		return ele.getMethodName();
	}

	@Override
	public char getType() {
		return 'M';
	}

	@Override
	public boolean hasStackTrace() {
		return true;
	}
}
