/*
 * Both factory methods return a new JexConnectionImpl constructed with two null arguments.
 */
package jex.resource.cci.imo;

import jex.resource.cci.JexConnection;
import jex.resource.cci.JexConnectionImpl;

public class JexIMOManager {
	public static JexConnection createIMOConnection() {
		return new JexConnectionImpl(null, null);
	}
	
	public static JexConnection createBIZConnection() {
		return new JexConnectionImpl(null, null);
	}
}
