/*
 * Callback contract that builds the result data for a normal completion or a thrown exception.
 */
package jex.adapter;

import jex.data.JexData;

public interface IJexAdapterResultMaker {
	public JexData makeResult(JexData in, JexData out);
	public JexData makeExceptionResult(JexData in, Throwable t);
}
