/*
 * Default system logger variant whose isMassDataType check always answers false.
 */
package jex.log.impl;

public class JexDefaultSystemLoggerCLOB extends JexDefaultSystemLogger {

	@Override
	public boolean isMassDataType() {
		return false;
	}
}
