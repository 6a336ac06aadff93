/*
 * Unchecked exception with the four standard RuntimeException constructors, each passing its
 * arguments straight to the superclass, so callers need no throws clause.
 */
package jex.resource.cci.imo;

public class JexIMOPsarserStopException extends RuntimeException {
	private static final long serialVersionUID = 7572164046138082689L;

	public JexIMOPsarserStopException() {
		super();
	}

	public JexIMOPsarserStopException(String message) {
		super(message);
	}

	public JexIMOPsarserStopException(Throwable cause) {
		super(cause);
	}

	public JexIMOPsarserStopException(String message, Throwable cause) {
		super(message, cause);
	}


}
