/*
 * Plain mutable holder of a sub-error code and message, both null until given through the
 * two-argument constructor or the setters; neither value is checked.
 */
package jex.exception;

import java.io.Serializable;

/**
 * JexBIZException 에 붙는 하위 오류 정보(코드, 메시지).
 */
public class JexSubException implements Serializable {
	private static final long serialVersionUID = 1L;

	private String _strCode = null;
	private String _strMessage = null;

	public JexSubException() {
	}

	public JexSubException(String code, String message) {
		_strCode = code;
		_strMessage = message;
	}

	public String getCode() {
		return _strCode;
	}

	public void setCode(String code) {
		_strCode = code;
	}

	public String getMessage() {
		return _strMessage;
	}

	public void setMessage(String message) {
		_strMessage = message;
	}
}
