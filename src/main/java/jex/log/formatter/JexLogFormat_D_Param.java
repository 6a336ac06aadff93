/*
 * Renders the current clock time through the shared DateTime helper, using the pattern's format
 * text as the date format. The record's own timestamp is not used.
 */
package jex.log.formatter;

import java.util.logging.LogRecord;

import jex.util.DateTime;

public class JexLogFormat_D_Param extends JexLogFormatParameter {
	private DateTime _dateTime = DateTime.getInstance();
	
	public JexLogFormat_D_Param(String lengthformat, String format) {
		super(lengthformat, format);
	}

	public String getDateFormat(){
		return super.getFormat();
	}
	
	@Override
	public String getFormatImpl(LogRecord record) {
		return this._dateTime.getDate(System.currentTimeMillis(), getDateFormat());
	}

	@Override
	public char getType() {
		return 'D';
	}

	@Override
	public boolean hasStackTrace() {
		return false;
	}
}
