/*
 * Base checked JEX exception holding a site-form error code, optional user message arguments and a
 * message looked up from them through JexErrorManager. getMessage returns that looked-up text
 * rather than Throwable's detail, and getLocalizedMessage joins code and message. It reports
 * itself as a non-business error that still counts as an error transaction.
 */
package jex.exception;

import jex.sys.JexErrorManager;

/**
 * Jex에서 사용하는 기본 Exception
 *
 */
public class JexException extends Exception implements IJexExceptionInfo {
	private static final long serialVersionUID = 1L;

	private String						_strCode = null;
	private String[]					_straUserMsg = null;
	private String						_strMessage = null;
	
	public JexException(Throwable t) {
		super(t);
		if(t instanceof IJexExceptionInfo) {
			IJexExceptionInfo je = (IJexExceptionInfo)t;
			this.setCode(je.getCode());
			this.setMessage(je.getMessage());
		} else {
			// A cause without JEX error info gets a fixed default code, so unlike JexBIZException
			// this class always ends up with a code and a looked-up message.
			this.setCode("JEXS0000000");
			this.processMessage();
		}
	}
	
	public JexException(String code, String... msg) {
		super(code);
		this.setCode(code);
		this.setUserMessage(msg);
		this.processMessage();
	}
	
	public JexException(String code, Throwable t) {
		super(t);
		this.setCode(code);
		this.processMessage();
	}
	
	public JexException(String code, Throwable t, String... msg) {
		super(t);
		this.setCode(code);
		this.setUserMessage(msg);
		this.processMessage();
	}
	
	/**
	 * Overwrites the message set during construction; the stored code itself stays unchanged.
	 */
	public void forceUserMessage() {
		//에러 코드 없이 사용자 메시지만으로 메시지를 만든다.
		this.setMessage(JexErrorManager.parseMessage(null, this.getUserMessage()));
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
		// Returns just the code when there is no message, else code, a space and message, for
		// example E1 fail.
		if(this.getMessage() == null) {
			return this.getCode();
		} else {
			StringBuilder sb = new StringBuilder();
			sb.append(this.getCode()).append(" ").append(this.getMessage());
			return sb.toString();
		}
	}
	
	/**
	 * business로 정의된 exception 인지 여부
	 * @return
	 */	
	public boolean isBIZException() {
		return false;
	}
	
	public boolean isErrorTranaction() {
		return true;
	}
}
