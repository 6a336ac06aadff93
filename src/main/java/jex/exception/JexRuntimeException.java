/*
 * Unchecked counterpart of JexException with the same code, user-argument and looked-up message
 * handling, for paths that cannot declare checked exceptions. It reports itself as a non-business
 * error transaction.
 */
package jex.exception;

import jex.sys.JexErrorManager;

/**
 * Jex 오류 정보를 runtime exception으로 던져야 하는 경우 사용한다.
 *
 */
public class JexRuntimeException extends RuntimeException implements IJexExceptionInfo {
	private static final long serialVersionUID = 1L;
	
	private String						_strCode = null;
	private String[]					_straUserMsg = null;
	private String						_strMessage = null;
	
	public JexRuntimeException(Throwable t) {
		super(t);
		// Unlike JexException there is no default code here: a cause without JEX error info leaves
		// code and message null, so getLocalizedMessage then returns null.
		if(t instanceof IJexExceptionInfo) {
			IJexExceptionInfo je = (IJexExceptionInfo)t;
			this.setCode(je.getCode());
			this.setMessage(je.getMessage());
		}
	}
	
	public JexRuntimeException(String code, String... msg) {
		super(code);
		this.setCode(code);
		this.setUserMessage(msg);
		// processMessage must follow setCode and setUserMessage, since it reads both through the
		// getters.
		this.processMessage();
	}
	
	public JexRuntimeException(String code, Throwable t) {
		super(t);
		this.setCode(code);
		this.processMessage();
	}

	public JexRuntimeException(String code, Throwable t, String... msg) {
		super(t);
		this.setCode(code);
		this.setUserMessage(msg);
		this.processMessage();
	}

	protected void processMessage() {
		this.setMessage(JexErrorManager.getErrorMessage(this.getCode(), null, this.getUserMessage()));
		return;
	}
	
	protected void setMessage(String message) {
		_strMessage = message;
	}
	
	protected void setCode(String code) {
		_strCode = JexErrorManager.toSiteErrorCode(code);
	}
	
	protected void setUserMessage(String... msg) {
		_straUserMsg = msg;
	}
	
	public String[] getUserMessage() {
		return _straUserMsg;
	}
	
	public String getCode() {
		return _strCode;
	}
	
	public String getMessage() {
		return _strMessage;
	}

	/**
	 * Throwable에서 기본적인 것.
	 */
	public String getLocalizedMessage() {
		// Example: code E1 with message fail gives E1 fail; a null message gives just E1.
		if(this.getMessage() == null) {
			return this.getCode();
		} else {
			StringBuilder sb = new StringBuilder();
			sb.append(this.getCode()).append(" ").append(this.getMessage());
			return sb.toString();
		}
	}
	
	public boolean isBIZException() {
		return false;
	}
	
	public boolean isErrorTranaction() {
		return true;
	}
}
