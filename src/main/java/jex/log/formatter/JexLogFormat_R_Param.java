/*
 * Renders the milliseconds elapsed since the JexContext was created; a context created at 1000 and
 * a record formatted at 1500 give "500".
 */
package jex.log.formatter;

import java.util.logging.LogRecord;

import jex.JexContext;

public class JexLogFormat_R_Param extends JexLogFormatParameter {
	public JexLogFormat_R_Param(String lengthformat, String format) {
		super(lengthformat, format);
	}

	@Override
	public String getFormatImpl(LogRecord record) {
		return String.valueOf(System.currentTimeMillis() - JexContext.getJexContext().getCreateTime());
	}

	@Override
	public char getType() {
		return 'R';
	}

	@Override
	public boolean hasStackTrace() {
		return false;
	}
}
