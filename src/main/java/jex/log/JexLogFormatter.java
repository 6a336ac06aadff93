/*
 * Turns a java.util.logging LogRecord into text by following a pattern that the constructor splits
 * once into a list of literal strings and conversion objects. Each %X conversion is bound by
 * reflection to a parameter class chosen by its letter. format then appends the literals and each
 * parameter's output in pattern order. When any parameter asks for a stack trace, format first
 * finds the frame that called JexLogger and rewrites the record so the parameters can read that
 * frame.
 */
package jex.log;

import java.lang.reflect.Constructor;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

import jex.JexContext;
import jex.log.formatter.JexLogFormatParameter;
import jex.util.StringUtil;

/**
 * 
 * <pre>
 * JexLogFormatter는 자바의 Formatter를 상속받아 구현
 * 
 * 패턴의 각 %X{...} 항목은 jex.log.formatter 패키지의 JexLogFormat_X_Param 클래스로 변환된다.
 * %.10X{KEY} : length
 * %% : %를 표현
 * </pre>
 * 
 * 
 */
public class JexLogFormatter extends Formatter {
	

	public static final String KEY_JEX_LOG_PACKAGE = JexLogFormatter.class.getPackage().getName();

	public static final String KEY_JEX_PACKAGE = JexContext.class.getPackage().getName();

	/**
	 * Frames whose class name starts with this value mark where JexLogger was entered;
	 * getTraceElement looks for the caller later in the stack trace than those frames.
	 */
	public static final String KEY_JEX_LOG_TARGET = JexLogger.class.getName();

	private String _strPattern = null;

	/**
	 * Set once any created parameter reports hasStackTrace and never reset, so one such conversion
	 * makes every format call capture a stack.
	 */
	private boolean _bTraceLog = false;

	/**
	 * Holds literal String pieces and JexLogFormatParameter objects in pattern order; stays null
	 * when the pattern is null, which makes format return an empty string.
	 */
	private List<Object> _listLogFromat = null;

	public static void main(String[] args) {
		// Parses a sample pattern that uses lengths, brace options, %% escapes and back-to-back
		// conversions; the formatter is then discarded.
		new JexLogFormatter("[%d{yy-mm-dd hh24:mi:ss:ms}][%X{GUID}][%.5X{LOG_INDEX}][%X{CLIENT_IP}]100%%[%X{USER_ID}][%-5p] %C{1}.%M(%L) : %n[[%%!--%n%m%n--%%]]%n");
	}

	public JexLogFormatter(String pattern) {
		_strPattern = pattern;
		if(_strPattern != null) parse(pattern);
	}

	/**
	 * 로그 포멧 패턴을 구분한다.
	 * 
	 * @param formatString
	 */
	private void parse(String formatString) {
		_listLogFromat = new LinkedList<Object>();

		// sbParamType holds literal text outside a conversion and the conversion letter inside
		// one; sbLength holds the flags between % and the letter, and sbParamFormat the text
		// between braces. bStart marks an open conversion and bParam an open brace.
		StringBuilder sbParamType = new StringBuilder();
		StringBuilder sbParamFormat = new StringBuilder();
		StringBuilder sbLength = new StringBuilder();

		boolean bStart = false;
		boolean bParam = false;

		char[] chars = formatString.toCharArray();

		char c;

		for (int i = 0; i < chars.length; i++) {
			c = chars[i];
			switch (c) {
			case '%':
				if (bStart) {
					// A new % while a brace-less conversion is still open, as in %n%m, closes the
					// first conversion before opening the next.
					createFormatParameter(sbParamType.toString(), sbLength.toString(), sbParamFormat.toString());
				} else {
					// Outside a conversion, %% flushes the pending literal with one % appended and
					// skips the second %, so "100%%" yields the literal "100%".
					if(i + 1 < chars.length && chars[i+1] == '%') {
						_listLogFromat.add(sbParamType.append("%").toString());
						sbParamType.setLength(0);
						i++;
						break;
					}else if (sbParamType.length() > 0) {
						_listLogFromat.add(sbParamType.toString());
					}
				}

				sbParamType.setLength(0);
				sbParamFormat.setLength(0);
				sbLength.setLength(0);

				bStart = true;
				bParam = false;
				break;
			case '{':
				if (bStart) {
					bParam = true;
				} else
					sbParamType.append(c);
				break;
			case '}':
				if (bStart) {
					createFormatParameter(sbParamType.toString(), sbLength.toString(), sbParamFormat.toString());

					sbParamType.setLength(0);
					sbParamFormat.setLength(0);
					sbLength.setLength(0);

					bStart = false;
					bParam = false;
				} else
					sbParamType.append(c);
				break;
			default:
				// Digits (48–57), '.', '-' and '+' seen before the letter are length flags: "%-5p"
				// gives length "-5" and type "p".
				if (!bParam && bStart && sbParamType.length() < 1 && (c >= 48 && c <= 57 || c == 46 || c == 45 || c == 43)) {
					sbLength.append(c);
				} else if (bParam) {
					sbParamFormat.append(c);
				} else if (bStart && sbParamType.length() > 0) {
					// 연달아 사용한 파라미터를 구분하기 위함
					createFormatParameter(sbParamType.toString(), sbLength.toString(), sbParamFormat.toString());

					sbParamType.setLength(0);
					sbParamFormat.setLength(0);
					sbLength.setLength(0);

					bStart = false;
					bParam = false;

					// The character that ended the conversion starts the next literal, so "%-5p]"
					// gives parameter p and then literal "]". A conversion type is therefore a
					// single letter.
					sbParamType.append(c);
				} else
					sbParamType.append(c);
				break;
			}
		}

		// An open conversion at the end of the pattern is created; otherwise the remaining literal
		// is added, which may be an empty string.
		if (bStart && sbParamType.length() > 0) {
			createFormatParameter(sbParamType.toString(), sbLength.toString(), sbParamFormat.toString());
		} else {
			_listLogFromat.add(sbParamType.toString());
		}
	}

	/**
	 * 각각의 로그 포멧에 따른 변환 클래스를 생성한다. 출력 포멧 패턴이 변경되면 수정이 필요하다.
	 * 
	 * @param paramType
	 * @param lengthFormat
	 * @param format
	 */
	private void createFormatParameter(String paramType, String lengthFormat, String format) {
		if (StringUtil.isBlank(paramType)) return;

		char c = String.valueOf(paramType).toUpperCase().charAt(0);

		// Only the first letter counts, upper-cased, so 'p' and 'P' both load JexLogFormat_P_Param
		// from the JexLogFormatParameter package. That class needs a public (String, String)
		// constructor taking the length and brace text.
		String strClassName = new StringBuilder(JexLogFormatParameter.class.getPackage().getName()).append(".JexLogFormat_").append(c).append("_Param").toString();

		JexLogFormatParameter param = null;
		try {
			Constructor ct = Class.forName(strClassName).getConstructor(new Class[] { String.class, String.class });

			param = (JexLogFormatParameter) ct.newInstance(new Object[] { lengthFormat, format });
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A missing class or failing constructor is printed and the conversion is left out of the
		// output, while parsing continues.
		if (param == null) return;

		_bTraceLog = _bTraceLog || param.hasStackTrace();

		_listLogFromat.add(param);
	}

	public boolean isTraceLog() {
		return _bTraceLog;
	}

	public String getPattern() {
		return _strPattern;
	}

	/**
	 * 로그의 포멧을 변경하는 함수
	 */
	@Override
	public String format(LogRecord record) {
		if (_listLogFromat == null) return "";

		JexLogFormatParameter param = null;

		Iterator<Object> ite = _listLogFromat.iterator();
		StringBuilder result = new StringBuilder();

		Object obj = null;
		Object[] arg = null;
		// The caller's exception and parameters, put back once this record is formatted.
		Throwable thrown = record.getThrown();
		Object[] params = record.getParameters();
		
		if(isTraceLog()){
			// The new Throwable records the current stack so getTraceElement can find the logging
			// caller; if no frame is found, the record is left unchanged.
			Throwable t = new Throwable();

			StackTraceElement ele = getTraceElement(t);
			if (ele != null) {
			
	        arg = new Object[2];
	        arg[0] = ele;
	        arg[1] = t;
	        
	        // The record is overwritten for the parameter classes. Thrown becomes this Throwable,
	        // the sequence number holds the caller's line number, and the parameters are [caller
	        // frame, Throwable], until the caller's own thrown and parameters are put back below.
	        record.setThrown(t);
	        
	        record.setSourceClassName(ele.getClassName());
	        record.setSequenceNumber(ele.getLineNumber());
	        record.setSourceMethodName(ele.getMethodName());
	        record.setParameters(arg);
			}
		}

		while (ite.hasNext()) {
			obj = ite.next();
			if (obj instanceof String) {
				result.append(obj);
			} else if (obj instanceof JexLogFormatParameter) {
				param = (JexLogFormatParameter) obj;
				result.append(param.format(record));
			}
		}
		record.setThrown(thrown);
		record.setParameters(params);

		return result.toString();
	}
	
	/**
	 * Scans frames from the newest and, after the first frame whose class starts with the
	 * JexLogger name, returns the first later frame outside the jex package. If every later frame
	 * is inside jex, the first of them is returned; with no JexLogger frame the result is null.
	 * Example: format, Logger.log, JexLogger.debug, app.Svc.run returns app.Svc.run.
	 */
	protected StackTraceElement getTraceElement(Throwable tt){

        StackTraceElement[] eles = tt.getStackTrace();
        StackTraceElement ele = null;
        StackTraceElement eleACS = null;
        String className = null;
        boolean bCheckTarget = false;
        
        if(eles == null) return eleACS;

        for(int i = 0 ; i < eles.length ; i++){
            ele = eles[i];

            if(ele == null) continue;
            
            className = ele.getClassName();
            
            //로그를 호출한 메소드를 가져오기 위한 체크로직
            if(className.startsWith(KEY_JEX_LOG_TARGET)) bCheckTarget = true;
            else if(bCheckTarget){
                if(!className.startsWith(KEY_JEX_PACKAGE)) return ele;
                else if(eleACS == null) eleACS = ele;//Jex 패키지 밖의 호출자가 없을 때 사용
            }
        }
        
        return eleACS;
    }

}
