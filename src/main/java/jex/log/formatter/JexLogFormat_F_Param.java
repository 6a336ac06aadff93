/*
 * Renders the source file name of the caller's frame, and provides the frame lookup that the class
 * and method placeholders reuse. The frame comes from the record's first parameter if it is a
 * Throwable or a StackTraceElement. Otherwise it comes from the stack of a new Throwable.
 */
package jex.log.formatter;

import java.util.logging.LogRecord;

import jex.log.JexLogFormatter;

public class JexLogFormat_F_Param extends JexLogFormatParameter {
	public JexLogFormat_F_Param(String lengthformat, String format) {
		super(lengthformat, format);
	}

	@Override
	public String getFormatImpl(LogRecord record) {

		StackTraceElement ele = getStackTraceElement(record);
		// getFileName can itself return null when the frame carries no file information.
		return ele == null?"":ele.getFileName();
	}
	
	protected StackTraceElement getStackTraceElement(LogRecord record){
		StackTraceElement ele = null;
		Object[] args = record.getParameters();
		if(args != null && args.length > 0){
			if(args[0] instanceof Throwable){
				ele = getTraceElement((Throwable)args[0]);
			}
			else if(args[0] instanceof StackTraceElement){
				ele = (StackTraceElement) args[0];
			}
			else{
				// A first parameter of any other type is ignored, and the current call stack is
				// used instead.
				ele = getTraceElement(new Throwable());
			}
		}
		else{
			ele = getTraceElement(new Throwable());		
		}
		
		return ele;
	}
	/**
	 * Frames in the logging package are skipped. The first frame in the wider jex package is kept
	 * as a fallback. The first frame outside both packages is returned, and if there is none, the
	 * method returns the fallback or null.
	 */
	protected StackTraceElement getTraceElement(Throwable tt){
		StackTraceElement[] eles = tt.getStackTrace();
		StackTraceElement ele = null;
		StackTraceElement eleACS = null;
		if(eles != null){
			String className = null;
			for(int i = 0; i < eles.length;i++){
				ele = eles[i];
				if(ele == null) continue;
				
				className = ele.getClassName();
				if(className.startsWith(JexLogFormatter.KEY_JEX_LOG_PACKAGE)) continue;
				if(className.startsWith(JexLogFormatter.KEY_JEX_PACKAGE)){
					if(eleACS == null) eleACS = ele;
				}
				else{
					return ele;
				}
			}
			return eleACS;
		}
		return eleACS;
	}
	
	@Override
	public char getType() {
		return 'F';
	}

	@Override
	public boolean hasStackTrace() {
		return true;
	}
}
