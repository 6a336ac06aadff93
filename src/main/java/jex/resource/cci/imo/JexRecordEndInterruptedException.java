/*
 * Unchecked exception on top of JexRuntimeException, built from a code plus optional message
 * strings or a cause, with each constructor passing its arguments straight to the superclass.
 */
package jex.resource.cci.imo;

import jex.exception.JexRuntimeException;

public class JexRecordEndInterruptedException extends JexRuntimeException {

	private static final long serialVersionUID = 1L;

	public JexRecordEndInterruptedException(String code) {
		super(code);
	}

	public JexRecordEndInterruptedException(String code, String... msg) {
		super(code, msg);
	}

	public JexRecordEndInterruptedException(String code, Throwable t) {
		super(code, t);
	}

}
