/*
 * Rollback exception for host failures; constructors only forward to
 * JexTransactionRollbackException, and the one override makes isErrorTranaction false, so callers
 * that check the flag do not treat the transaction as an error while still seeing a rollback
 * exception type.
 */
package jex.exception;

import jex.data.JexData;
import jex.data.JexDataList;

/**
 * host 예외처리시 transaction을 rollback할 필요에 의해 발생하는 exception이다.
 *
 */
public class JexHostTransactionRollbackException extends JexTransactionRollbackException {
	private static final long serialVersionUID = -117932180637310527L;

	public JexHostTransactionRollbackException(JexData data) {
		super(data);
	}

	public JexHostTransactionRollbackException(JexDataList data) {
		super(data);
	}
	
	public JexHostTransactionRollbackException(Throwable t) {
		super(t);
	}

	public JexHostTransactionRollbackException(String code, String... msg) {
		super(code, msg);
	}
	
	public JexHostTransactionRollbackException(String code, Throwable t) {
		super(code, t);
	}

	public JexHostTransactionRollbackException(String code, Throwable t, String... msg) {
		super(code, t, msg);
	}

	public boolean isErrorTranaction() {
		return false;
	}
}
