/*
 * Rollback exception type for BCS failures; every constructor only forwards to
 * JexTransactionRollbackException, so all state comes from the parent, and callers can tell the
 * BCS source apart by catching this type.
 */
package jex.exception;

import jex.data.JexData;
import jex.data.JexDataList;

/**
 * BCS에서 예외처리시 transaction을 rollback할 필요에 의해 발생하는 exception이다.
 *
 */
public class JexBCSTransactionRollbackException extends JexTransactionRollbackException {
	private static final long serialVersionUID = 1L;

	public JexBCSTransactionRollbackException(JexData data) {
		super(data);
	}

	public JexBCSTransactionRollbackException(JexDataList data) {
		super(data);
	}
	
	public JexBCSTransactionRollbackException(Throwable t) {
		super(t);
	}

	public JexBCSTransactionRollbackException(String code, String... msg) {
		super(code, msg);
	}
	
	public JexBCSTransactionRollbackException(String code, Throwable t) {
		super(code, t);
	}

	public JexBCSTransactionRollbackException(String code, Throwable t, String... msg) {
		super(code, t, msg);
	}
}
