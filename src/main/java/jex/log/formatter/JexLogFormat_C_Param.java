/*
 * Renders the class name of the caller's stack frame, using the frame lookup from the file
 * placeholder. A positive number in the format text keeps only that many trailing dotted segments.
 */
package jex.log.formatter;

import java.util.logging.LogRecord;

import jex.util.StringUtil;

public class JexLogFormat_C_Param extends JexLogFormat_F_Param {
	int nFormat = 0;
	public JexLogFormat_C_Param(String lengthformat, String format) {
		super(lengthformat, format);
		// A value of 0 or less makes getFormatImpl print the full class name.
		this.nFormat = StringUtil.toInt(format, 0);
	}

	@Override
	public String getFormatImpl(LogRecord record) {
		StackTraceElement ele = super.getStackTraceElement(record);
		// No qualifying frame was found, so nothing is printed.
		if(ele == null) return "";
		
		if(this.nFormat > 0){
			// Dots are replaced by commas so that split can cut on a plain comma rather than the
			// regex-special dot.
			String[] strPackageNames = ele.getClassName().replace('.', ',').split(",");
			if(strPackageNames != null && strPackageNames.length > 0){
				// For "a.b.Foo" with nFormat 2, nCount starts at 1 and the result is "b.Foo". If
				// nFormat exceeds the segment count, the start is clamped to 0 and the full name
				// is printed.
				int nCount = Math.max(0, strPackageNames.length - this.nFormat);
				
				StringBuilder sb = new StringBuilder();
				for(; nCount < strPackageNames.length; nCount++){
					if(sb.length() > 0) sb.append(".");
					sb.append(strPackageNames[nCount]);
				}
				
				return sb.toString();
			}
		}
		
		return ele.getClassName();
	}

	@Override
	public char getType() {
		return 'C';
	}

	@Override
	public boolean hasStackTrace() {
		return true;
	}

}
