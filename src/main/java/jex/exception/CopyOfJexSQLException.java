/*
 * Carries a JEX error code and message like JexException, optionally tied to the IDO input data
 * whose request failed, and puts that input's id in brackets in front of both message forms.
 * Constructors without input behave exactly as the matching JexException ones.
 */
package jex.exception;

import jex.data.ido.JexIDOInputData;

/**
 * SQL Exception에 어떤 IDO 요청에서 발생하였는지 정보를 덧붙인다.
 *
 */
public class CopyOfJexSQLException extends JexException {
	/**
	 * Stays null when a constructor without input is used, which makes both message methods fall
	 * back to the parent's text.
	 */
	private JexIDOInputData		_input = null;
	
	private static final long serialVersionUID = -7190190607443852599L;

	public CopyOfJexSQLException(Throwable t) {
		super(t);
	}
	
	public CopyOfJexSQLException(String code, String... msg) {
		super(code, msg);
	}
	
	public CopyOfJexSQLException(String code, Throwable t) {
		super(code, t);
	}
	
	public CopyOfJexSQLException(String code, Throwable t, String... msg) {
		super(code, t, msg);
	}

	public CopyOfJexSQLException(JexIDOInputData input, Throwable t) {
		super(t);
		_input = input;
	}
	
	public CopyOfJexSQLException(JexIDOInputData input, String code, String... msg) {
		super(code, msg);
		_input = input;
	}
	
	public CopyOfJexSQLException(JexIDOInputData input, String code, Throwable t) {
		super(code, t);
		_input = input;
	}
	
	public CopyOfJexSQLException(JexIDOInputData input, String code, Throwable t, String... msg) {
		super(code, t, msg);
		_input = input;
	}

	public JexIDOInputData getInputData() {
		return _input;
	}

	@Override
	public String getMessage() {
		if(getInputData() != null) {
			return new StringBuilder().append("[").append(getInputData().get_Id()).append("]").append(super.getMessage()).toString();
		}
		return super.getMessage();
	}

	@Override
	public String getLocalizedMessage() {
		if(getInputData() == null) {
			return super.getLocalizedMessage();
		}
		if(super.getMessage() == null) {
			// With input id q1, code E1 and no message this yields [q1]E1; with the message fail
			// the next line yields [q1]E1 fail.
			return new StringBuilder().append("[").append(getInputData().get_Id()).append("]").append(getCode()).toString();
		}
		return new StringBuilder().append("[").append(getInputData().get_Id()).append("]").append(getCode()).append(" ").append(super.getMessage()).toString();
	}
}
