/*
 * Renders the JexContext attribute whose key is the pattern's format text. It prints an empty
 * string when there is no key, no context or no value.
 */
package jex.log.formatter;

import java.util.logging.LogRecord;

import jex.JexContext;

public class JexLogFormat_X_Param extends JexLogFormatParameter {
	public JexLogFormat_X_Param(String lengthformat, String format) {
		super(lengthformat, format);
	}

	@Override
	public String getFormatImpl(LogRecord record) {
		try{
			if(getFormat() == null) return "";
			
			Object result = null;
			// The attribute is read only when getJexContext(false) returns a context.
			if(JexContext.getJexContext(false) != null) {
				result = JexContext.getJexContext().getAttribute(getFormat());
			}
			return result == null?"":String.valueOf(result);
		}
		catch(NullPointerException ne){
			ne.printStackTrace();
			return "";
		}
	}

	@Override
	public char getType() {
		return 'X';
	}

	@Override
	public boolean hasStackTrace() {
		return false;
	}
}
