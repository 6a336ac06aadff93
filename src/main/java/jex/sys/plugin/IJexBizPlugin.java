/*
 * Contract for business plugins: set up once, execute on data, then torn down.
 */
package jex.sys.plugin;

import jex.data.JexData;

public interface IJexBizPlugin {
	public void init();
	
	public JexData execute(JexData jdataInput);
	
	public void destroy();
}
