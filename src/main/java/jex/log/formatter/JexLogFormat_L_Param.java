package jex.log.formatter;

import java.util.logging.LogRecord;

public class JexLogFormat_L_Param extends JexLogFormat_F_Param {
	public JexLogFormat_L_Param(String lengthformat, String format) {
		super(lengthformat, format);
	}

	/**
	 * Line number of the same caller frame that %C, %M and %F print; empty when no frame is found.
	 */
	@Override
	public String getFormatImpl(LogRecord record) {
		StackTraceElement ele = super.getStackTraceElement(record);
		if(ele == null) return "";
		return String.valueOf(ele.getLineNumber());
	}

	@Override
	public char getType() {
		return 'L';
	}

	@Override
	public boolean hasStackTrace() {
		return true;
	}
}
