/*
 * Renders the name of the thread that calls format, not a thread stored in the LogRecord.
 */
package jex.log.formatter;

import java.util.logging.LogRecord;

public class JexLogFormat_T_Param extends JexLogFormatParameter {
	public JexLogFormat_T_Param(String lengthformat, String format) {
		super(lengthformat, format);
	}

	@Override
	public String getFormatImpl(LogRecord record) {
		Thread t = Thread.currentThread();
		if(t == null) return "";
		return t.getName();
	}

	@Override
	public char getType() {
		return 'T';
	}

	@Override
	public boolean hasStackTrace() {
		return false;
	}
}
