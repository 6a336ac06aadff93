/*
 * Callback contract that is told when a run of a given type starts and ends, with optional extra
 * arguments.
 */
package jex.sys;

import jex.enums.JexRunType;

@Deprecated
public interface IJexRunInterceptor {
	public void run(JexRunType type, Object runner);

	public void run(JexRunType type, Object runner, Object... obj);

	public void end(JexRunType type, Object runner);

	public void end(JexRunType type, Object runner, Object... obj);
}
