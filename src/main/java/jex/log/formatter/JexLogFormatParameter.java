/*
 * Base class for one placeholder of a log pattern. Subclasses produce the raw text from a
 * LogRecord, and format applies an optional width spec to it. getType gives the placeholder
 * letter, and hasStackTrace tells whether the text comes from a stack frame.
 */
package jex.log.formatter;

import java.util.logging.LogRecord;

import jex.util.StringUtil;

public abstract class JexLogFormatParameter {
	private String _strLengthString = null;
	private String _strFormat = null;
	private String _strLenghtFormat = null;
	public JexLogFormatParameter(String lengthFormat, String format){
		this._strFormat = StringUtil.isBlank(format)?null:format;
		if(!StringUtil.isBlank(lengthFormat)){
			this._strLengthString = lengthFormat;
			// The width text is wrapped into a String.format pattern, so "-10" becomes "%-10s",
			// which left-aligns "abc" in ten columns.
			this._strLenghtFormat = new StringBuilder("%").append(this._strLengthString).append("s").toString();
		}
	}
	
	public String getLengthFormat(){
		return this._strLengthString;
	}
	public String getFormat(){
		return this._strFormat;
	}
	
	public String format(LogRecord record){
		String result = getFormatImpl(record);
		// No width was given, so the raw text is returned unchanged.
		if(getLengthFormat() == null) return result;
		return String.format(this._strLenghtFormat, result).toString();
	}
	
	public abstract String getFormatImpl(LogRecord record);
	public abstract char getType(); 
	public abstract boolean hasStackTrace();
}
