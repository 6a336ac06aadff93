/*
 * Declares an abstract factory that returns a JexConnection for a given transaction type and
 * resource spec.
 */
package jex.resource.cci;

import jex.enums.JexTransactionType;
import jex.exception.JexResourceNotFoundException;
import jex.resource.JexResourceSpec;

public abstract class JexConnectionFactory2 {
	public abstract JexConnection getConnection(JexTransactionType trtype,JexResourceSpec spec) throws JexResourceNotFoundException;
}
