/*
 * A JexBIZException subtype with six constructors, each passing its arguments unchanged to the
 * matching superclass constructor, so catch blocks can tell this case apart by type alone.
 */
package jex.exception;

import jex.data.JexData;
import jex.data.JexDataList;

public class JexTransactionRollbackException extends JexBIZException {

	private static final long serialVersionUID = 1L;

	public JexTransactionRollbackException(JexData data) {
		super(data);
	}

	public JexTransactionRollbackException(JexDataList data) {
		super(data);
	}

	public JexTransactionRollbackException(Throwable e) {
		super(e);
	}

	/**
	 * The varargs msg may be empty; the superclass decides how code and messages combine.
	 */
	public JexTransactionRollbackException(String code, String... msg) {
		super(code, msg);
	}

	public JexTransactionRollbackException(String code, Throwable t) {
		super(code, t);
	}

	public JexTransactionRollbackException(String code, Throwable t,
			String... msg) {
		super(code, t, msg);
	}
}
