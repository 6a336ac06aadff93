/*
 * Holds one JexConfig per thread: call setJexConfig before work and removeJexConfig after;
 * getConfig returns null on a thread that set nothing.
 */
package jex.util.config;

import jex.sys.JexSystemConfig;
import jex.util.config.impl.JexConfig;

public class JexThreadConfig extends JexSystemConfig 
{
	private static ThreadLocal<JexConfig> _threadLoal = new ThreadLocal<JexConfig>();
	
	JexThreadConfig(){}
	
	public static void setJexConfig(JexConfig config)
	{
		_threadLoal.set(config);
	}
	
	public static void removeJexConfig()
	{
		_threadLoal.remove();
	}
	
	@Override
	public JexConfig getConfig()
	{
		return _threadLoal.get();
	}
}
