package jex.exception;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * Jex Exception의 Message 조합 정보를 포함하고 있는 객체이다.
 *
 */
public interface IJexExceptionInfo {
	/**
	 * The Jex exception constructors that take a Throwable copy the code and message from any
	 * cause that implements this.
	 */
	public abstract String getCode();
	
	public abstract String getMessage();
	
	/**
	 * business로 정의된 exception 인지 여부
	 *
	 * @return
	 */
	public abstract boolean isBIZException();
	
	/**
	 * 오류 거래로 처리해야 하는 경우 true.
	 * 
	 * @return
	 */
	public abstract boolean isErrorTranaction();

	public abstract void printStackTrace();

	public abstract void printStackTrace(PrintStream s);

	public abstract void printStackTrace(PrintWriter s);
}
