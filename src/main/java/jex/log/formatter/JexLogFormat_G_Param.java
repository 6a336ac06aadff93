/*
 * Renders the record's raw message text without substituting parameters, and needs no stack frame.
 */
package jex.log.formatter;

import java.util.logging.LogRecord;

public class JexLogFormat_G_Param extends JexLogFormat_F_Param {
	public JexLogFormat_G_Param(String lengthformat, String format) {
		super(lengthformat, format);
	}

	@Override
	public String getFormatImpl(LogRecord record) {
		return record.getMessage();
	}

	@Override
	public char getType() {
		return 'G';
	}

	@Override
	public boolean hasStackTrace() {
		return false;
	}
}
