package jex.util;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Locale;

/**
 * <pre>
 * 각 Console의 Print Stream을 데코레이션해서 호출 위치(파일:메소드:라인)를 붙여 출력하게 한다.
 * </pre>
 */
public class DebugPrintStream extends PrintStream 
{
	private PrintStream _orgStream 		= null;
	private int _nDepth 				= 1;
	
	/**
	 * <pre>
	 * 원래의 print stream을 받아서 호출 위치를 붙여서 출력한다.
	 * </pre>
     * @param out The new output stream
	 */
	public DebugPrintStream(PrintStream out)
	{
		// The parent gets an empty in-memory sink only to satisfy the constructor; every output
		// method here forwards to _orgStream instead, so nothing is buffered there.
		super(new ByteArrayOutputStream(0));
		_orgStream = out;
	}
	
	/**
	 * <pre>
	 * 원래의 print stream을 받아서 호출 위치를 붙여서 출력한다.
	 * </pre>
     * @param out The new output stream
	 * @param nDepth 트레이스 깊이
	 */
	public DebugPrintStream(PrintStream out, int nDepth)
	{
		super(new ByteArrayOutputStream(0));
		_orgStream = out;
		// Depth below 1 is raised to 1, so at least one call site is always printed.
		_nDepth = Math.max(nDepth, 1);
	}
	
	/**
	 * <pre>
	 * 원래의 print stream을 돌려 준다.
	 * </pre>
	 * @return 원래의 출력 스트림
	 */
	public PrintStream getOrgPrintStream()
	{
		return _orgStream;
	}
	
	/**
	 * <pre>
	 * Flush log stream
	 * </pre>
	 */
	public void flush()
	{
		getOrgPrintStream().flush();
	}

	/**
	 * <pre>
	 * Log를 포맷형식에 맞게 리턴한다.
	 * </pre>
	 * @param log 출력할 로그
	 * @return 포맷에 맞게 변경된 로그
	 */
	private String makeLogFormat(String log)
	{
		// Each selected frame becomes one "[file:method:line]" prefix followed by a space and the
		// text, for example "[Foo.java:run:42] hello". If no frame qualifies, the text is printed
		// unchanged.
		StackTraceElement[] eles = getTraceElements();
		
		if(eles != null)
		{
			StackTraceElement ele = null;
			StringBuffer sb = new StringBuffer();
			for(int i = 0; i < eles.length; i++)
			{
				ele = eles[i];
				sb.append("[").append(ele.getFileName()).append(":").append(ele.getMethodName()).append(":").append(ele.getLineNumber()).append("]");
			}
			
			sb.append(" ").append(log);
			return sb.toString();
		}
		else
		{
			return log;
		}
	}
	
	/**
	 * <pre>
	 * Trace element를 얻는다.
	 * </pre>
	 * @return the trace elements
	 */
	protected StackTraceElement[] getTraceElements()
	{
		// Frames are skipped while they belong to this class (the exact runtime class name) or to
		// a class whose name starts with "com.webcash.jex.log"; the first other frame is taken as
		// the caller.
		StackTraceElement[] eles = new Throwable().getStackTrace();
		StackTraceElement ele = null;
		if(eles != null)
		{
			String strClassName = this.getClass().getName();
			String strClassName2 = null;
			if(strClassName == null)
			{
				return null;
			}
			
			for(int i = 0; i < eles.length; i++)
			{
				ele = eles[i];
				if(ele != null && !(ele.getClassName().startsWith("com.webcash.jex.log")))
				{
					strClassName2 = ele.getClassName();
					if(!strClassName.equals(strClassName2))
					{
						StackTraceElement[] result = null;
						// With depth above 1 the caller and up to depth-1 further outer frames are
						// copied, capped at the frames left; for example depth 3 with 2 frames
						// remaining gives 2.
						if(_nDepth != 1)
						{
							result = new StackTraceElement[Math.min(eles.length - i, _nDepth)];
							System.arraycopy(eles, i, result, 0 , result.length);
						}
						else
							result = new StackTraceElement[] { ele };
						return result;
					}
				}
			}
			
			// Reached when every frame is skipped, which leaves the text without a prefix.
			return null;
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * <pre>
	 * Log stream을 닫는다.
	 * </pre>
	 */
	public void close()
	{
		getOrgPrintStream().close();
	}
	
	/**
	 * <pre>
	 * Error check
	 * </pre>
	 * @return error status
	 */
	public boolean checkError()
	{
		return getOrgPrintStream().checkError();
	}

	/**
	 * <pre>
	 * write
	 * </pre>
     * @param b The <code>byte</code> to be written
	 */
	public void write(int b)
	{
		// Raw byte writes are passed straight through with no location prefix.
		getOrgPrintStream().write(b);
	}
	
	/**
	 * <pre>
	 * write byte data
	 * </pre>
     * @param buf A byte array
     * @param off Offset from which to start taking bytes
     * @param len Number of bytes to be written
	 */
	public void write(byte buf[], int off, int len)
	{
		getOrgPrintStream().write(buf, off, len);
	}

	/**
	 * <pre>
	 * print boolean data
	 * </pre>
	 * @param b boolean data
	 */
	public void print(boolean b)
	{
		// Each print call gets its own prefix, so text built from several print calls on one line
		// shows a prefix before every piece.
		getOrgPrintStream().print(makeLogFormat(b ? "true" : "false"));
	}
	
	/**
	 * <pre>
	 * print char data
	 * </pre>
	 * @param c char data
	 */
	public void print(char c)
	{
		getOrgPrintStream().print(makeLogFormat(String.valueOf(c)));
	}

	/**
	 * <pre>
	 * print int data
	 * </pre>
	 * @param i int data
	 */
	public void print(int i)
	{
		getOrgPrintStream().print(makeLogFormat(String.valueOf(i)));
	}

	/**
	 * <pre>
	 * print long data
	 * </pre>
	 * @param l long data
	 */
	public void print(long l)
	{
		getOrgPrintStream().print(makeLogFormat(String.valueOf(l)));
	}

	/**
	 * <pre>
	 * print float data
	 * </pre>
	 * @param f float data
	 */
	public void print(float f)
	{
		getOrgPrintStream().print(makeLogFormat(String.valueOf(f)));
	}

	/**
	 * <pre>
	 * print double data
	 * </pre>
	 * @param d double data
	 */
	public void print(double d)
	{
		getOrgPrintStream().print(makeLogFormat(String.valueOf(d)));
	}

	/**
	 * <pre>
	 * print char array data
	 * </pre>
	 * @param s char array data
	 */
	public void print(char s[])
	{
		getOrgPrintStream().print(makeLogFormat((s == null) ? "null" : new String(s)));
	}

	/**
	 * <pre>
	 * print String data
	 * </pre>
	 * @param s String data to print
	 */
	public void print(String s)
	{
		getOrgPrintStream().print(makeLogFormat((s == null) ? "null" : s));
	}

	/**
	 * <pre>
	 * print Object data
	 * </pre>
	 * @param obj Object data
	 */
	public void print(Object obj)
	{
		getOrgPrintStream().print(makeLogFormat((obj == null) ? "null" : String.valueOf(obj)));
	}

	/**
	 * <pre>
	 * print new line character
	 * </pre>
	 */
	public void println()
	{
		// A bare newline carries no prefix.
		getOrgPrintStream().println();
	}
	
	/**
	 * <pre>
	 * print boolean data
	 * </pre>
	 * @param x boolean data
	 */
	public void println(boolean x)
	{
		getOrgPrintStream().println(makeLogFormat(String.valueOf(x)));
	}
	
	/**
	 * <pre>
	 * print char data
	 * </pre>
	 * @param x char data
	 */
	public void println(char x)
	{
		getOrgPrintStream().println(makeLogFormat(String.valueOf(x)));
	}

	/**
	 * <pre>
	 * print int data
	 * </pre>
	 * @param x int data
	 */
	public void println(int x)
	{
		getOrgPrintStream().println(makeLogFormat(String.valueOf(x)));
	}

	/**
	 * <pre>
	 * print long data
	 * </pre>
	 * @param x long data
	 */
	public void println(long x)
	{
		getOrgPrintStream().println(makeLogFormat(String.valueOf(x)));
	}

	/**
	 * <pre>
	 * print float data
	 * </pre>
	 * @param x float value
	 */
	public void println(float x)
	{
		getOrgPrintStream().println(makeLogFormat(String.valueOf(x)));
	}

	/**
	 * <pre>
	 * print double data
	 * </pre>
	 * @param x double data
	 */
	public void println(double x)
	{
		getOrgPrintStream().println(makeLogFormat(String.valueOf(x)));
	}

	/**
	 * <pre>
	 * print char array data
	 * </pre>
	 * @param x char array data
	 */
	public void println(char x[])
	{
		getOrgPrintStream().println(makeLogFormat((x == null) ? "null" : String.valueOf(x)));
	}

	/**
	 * <pre>
	 * String data
	 * </pre>
	 * @param x String data
	 */
	public void println(String x)
	{
		getOrgPrintStream().println(makeLogFormat((x == null) ? "null" : String.valueOf(x)));
	}

	/**
	 * <pre>
	 * println object data
	 * </pre>
	 * @param x Object data
	 */
	public void println(Object x)
	{
		getOrgPrintStream().println(makeLogFormat((x == null) ? "null" : String.valueOf(x)));
	}
	
	/**
	 * <pre>
	 * print formatted data
	 * </pre>
     * @param  format  A format string
     * @param  args    Arguments referenced by the format specifiers in the format string.
	 * @return PrintStream
	 */
	public PrintStream printf(String format, Object... args)
	{
		// Formatting goes through the parent, which writes the result back through this stream;
		// whether a prefix is added then depends on which overridden method the parent calls.
		super.printf(format, args);
		return this;
	}

	/**
	 * <pre>
	 * print formatted data
	 * </pre>
     * @param l The {@linkplain java.util.Locale locale} to apply during formatting.  If <tt>null</tt> then no localization is applied.
     * @param format  A format string
	 * @param args {@link Object}
	 * @return PrintStream
	 */
	public PrintStream printf(Locale l, String format, Object... args)
	{
		super.printf(l, format, args);
		return this;
	}
	
	/**
	 * <pre>
	 * format
	 * </pre>
     * @param  format  A format string
     * @param  args    Arguments referenced by the format specifiers in the format string.
	 * @return PrintStream
	 */
	public PrintStream format(String format, Object... args) 
	{
		super.format(format, args);
		return this;
    }
	
	/**
	 * <pre>
	 * format
	 * </pre>
     * @param l  The {@linkplain java.util.Locale locale} to apply during formatting.  If <tt>null</tt> then no localization is applied.
     * @param  format  A format string
     * @param  args    Arguments referenced by the format specifiers in the format string.
	 * @return PrintStream
	 */
	public PrintStream format(Locale l, String format, Object... args) 
	{
		super.format(l, format, args);
        return this;
    }
	
	/**
	 * <pre>
	 * Append character sequence
	 * </pre>
     * @param csq The character sequence to append.  If <tt>csq</tt> is
     * <tt>null</tt>, then the four characters <tt>"null"</tt> are
     * appended to this output stream.
     * @return  This output stream
	 */
	public PrintStream append(CharSequence csq)
	{
		// Null is printed as "null", as in the standard PrintStream.
		if (csq == null)
        	print("null");
        else
        	print(csq.toString());
        
		return this;
    }

	/**
	 * <pre>
	 * Append character sequence
	 * </pre>
     * @param csq The character sequence from which a subsequence will be
     * appended.  If <tt>csq</tt> is <tt>null</tt>, then characters
     * will be appended as if <tt>csq</tt> contained the four
     * characters <tt>"null"</tt>.
     * @param start The index of the first character in the subsequence
     * @param end The index of the character following the last character of the subsequence
     * @return I/O stream
	 */
	public PrintStream append(CharSequence csq, int start, int end)
	{
		CharSequence cs = (csq == null ? "null" : csq);
        // The subsequence bounds are checked by subSequence, which throws for an invalid range,
        // including on the "null" substitute.
        print(cs.subSequence(start, end).toString());
        return this;
    }

	/**
	 * <pre>
	 * Append character
	 * </pre>
     * @param c The 16-bit character to append
     * @return I/O stream
	 */
	public PrintStream append(char c)
	{
		print(c);
        return this;
    }
}
