/*
 * Builds JexException and JexRuntimeException instances from codes, causes and arguments, and
 * inspects cause chains: one method finds the deepest Jex-type exception, and the other tests
 * whether any link is a business exception.
 */
package jex.sys.excepiton;

import jex.exception.IJexExceptionInfo;
import jex.exception.JexBIZException;
import jex.exception.JexException;
import jex.exception.JexRuntimeException;

public class JexExceptionManager {

	private JexExceptionManager() {
	}

	public static JexException toJexException(String code, String... args) {
		return toJexException(code, null, args);
	}
	
	public static JexException toJexException(Throwable e) {
		return new JexException(e);
	}
	
	public static JexException toJexException(String code, Throwable e, String... args) {
		return new JexException(code, e, args);
	}
	
	public static JexRuntimeException toJexRuntimeException(String code, String... args) {
		return new JexRuntimeException(code, args);
	}
	
	public static JexRuntimeException toJexRuntimeException(Throwable e) {
		return toJexRuntimeException("", e);
	}

	public static JexRuntimeException toJexRuntimeException(String code, Throwable e, String... args) {
		return new JexRuntimeException(code, e, args);
	}
		
	/**
	 * Recurses to the end of the cause chain first and passes a Jex-type result from deeper down
	 * upward; otherwise t itself is returned. For example, a RuntimeException wrapping a
	 * JexException yields the JexException.
	 */
	public static Throwable getOriginalException(Throwable t) {
		if(t == null) return t;
		
		Throwable check = null;
		if (t.getCause() != null)
			check = getOriginalException(t.getCause());
		return ((check instanceof JexBIZException) || (check instanceof JexException) || (check instanceof JexRuntimeException)) ? check : t;
	}
	
	/**
	 * Returns true at the first link that reports isBIZException or is a JexBIZException, and
	 * otherwise walks down the causes; a null input or the end of the chain gives false.
	 */
	public static boolean isJexBizException(Throwable t) {
		if(t == null) return false;
		
		if(t instanceof IJexExceptionInfo) {
			IJexExceptionInfo eInfo = (IJexExceptionInfo)t;
			if(eInfo.isBIZException())
				return true;
		}

		if(t instanceof JexBIZException)
			return true;
		else {
			if (t.getCause() != null)
				return isJexBizException(t.getCause());
		}
		return false;
	}
}
