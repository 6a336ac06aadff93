/*
 * Renders the platform line separator as a placeholder, so a pattern can end lines portably.
 */
package jex.log.formatter;

import java.util.logging.LogRecord;

public class JexLogFormat_N_Param extends JexLogFormatParameter {
	private String _strSeparator = null;
	
	public JexLogFormat_N_Param(String lengthformat, String format) {
		super(lengthformat, format);
		
		// The property is read once, at construction, so later changes to it are not seen by this
		// instance.
		this._strSeparator = System.getProperty("line.separator", "\n");
		if(this._strSeparator == null) this._strSeparator = "\n";
	}

	
	
	@Override
	public String getFormatImpl(LogRecord record) {
		return this._strSeparator;
	}

	@Override
	public char getType() {
		return 'N';
	}

	@Override
	public boolean hasStackTrace() {
		return false;
	}
}
