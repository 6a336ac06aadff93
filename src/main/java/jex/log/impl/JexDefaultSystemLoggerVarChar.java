/*
 * Default system logger variant whose isMassDataType check always answers true.
 */
package jex.log.impl;

public class JexDefaultSystemLoggerVarChar extends JexDefaultSystemLogger {

	@Override
	public boolean isMassDataType() {
		return true;
	}
}
