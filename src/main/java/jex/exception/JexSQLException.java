/*
 * Wraps a driver SQLException together with the IDO input whose query failed, keeping the original
 * as cause and delegating state, vendor code and the next-exception chain to it. getMessage
 * prefixes the input id so logs show which IDO request failed.
 */
package jex.exception;

import java.sql.SQLException;

import jex.data.ido.JexIDOInputData;

/**
 * SQLException을 감싸 어떤 IDO 요청에서 발생하였는지 ID를 메시지에 덧붙인다.
 *
 */
public class JexSQLException extends SQLException {
	private JexIDOInputData			_input = null;
	private SQLException			_sqlException = null;
	
	private static final long serialVersionUID = -7190190607443852599L;

	public JexSQLException(SQLException sqlException, JexIDOInputData input) {
		// No message or state of its own is given, so the overrides below read from the wrapped
		// exception whenever it is present.
		super();
		this.initCause(sqlException);
		_sqlException = sqlException;
		_input = input;
	}

	public JexIDOInputData getInputData() {
		return _input;
	}

	@Override
	public String getMessage() {
		StringBuilder sbMessage = new StringBuilder();
		
		if (getInputData() != null) {
			// Example: input id q1 and driver message bad column give ID[q1] bad column; with
			// neither present the result is an empty string.
			sbMessage.append("ID[").append(getInputData().get_Id()).append("] ");
		}
		
		if (_sqlException != null) {
			sbMessage.append(_sqlException.getMessage());
		}
		
		return sbMessage.toString();
	}

	@Override
	public String getSQLState() {
		if (_sqlException != null) {
			return _sqlException.getSQLState();
		}
		return super.getSQLState();
	}

	@Override
	public int getErrorCode() {
		if (_sqlException != null) {
			return _sqlException.getErrorCode();
		}
		return super.getErrorCode();
	}

	@Override
	public SQLException getNextException() {
		if (_sqlException != null) {
			return _sqlException.getNextException();
		}
		return super.getNextException();
	}

	@Override
	public synchronized void setNextException(SQLException ex) {
		if (_sqlException != null) {
			// The exception is chained only on the wrapped exception, since
			// getNextException() reads only the wrapped chain.
			_sqlException.setNextException(ex);
		} else {
			super.setNextException(ex);
		}
	}
}
