/*
 * Extends the business class manager contract with access to a code manager.
 */
package jex.sys;

import jex.util.code.IJexCodeManager;

public interface IJexBIZClassManager2 extends IJexBIZClassManager {
	public IJexCodeManager getCodeManager();
}
