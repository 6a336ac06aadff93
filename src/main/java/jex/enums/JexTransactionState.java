/*
 * Immutable pair of a state name and an optional message; NEW is the one constant, and createState
 * builds a new instance that takes a constant's name with another message.
 */
package jex.enums;

import java.io.Serializable;

/**
 * 트랜젝션 상태. 상태 상수에 메시지를 붙인 값을 createState 로 만든다.
 */
public final class JexTransactionState implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final JexTransactionState NEW = new JexTransactionState("NEW", null);

	private final String _strState;
	private final String _strMessage;

	private JexTransactionState(String state, String msg) {
		_strState = state;
		_strMessage = msg;
	}

	public static JexTransactionState createState(JexTransactionState state, String msg) {
		return new JexTransactionState(state._strState, msg);
	}

	public String getMessage() {
		return _strMessage;
	}

	public String toString() {
		// A null or empty message leaves the bare name, e.g. NEW; with the message "timeout" the
		// text is NEW:timeout.
		return _strMessage == null || _strMessage.length() == 0 ? _strState : _strState + ":" + _strMessage;
	}
}
