/*
 * Keeps a registry of live JexContext objects. The singleton registers itself as a context
 * listener when the class loads, so the destroy event empties the registry.
 */
package jex;

import java.util.Vector;

public class JexContextPool implements IJexContextListener
{
	private static final JexContextPool _instance = new JexContextPool();
	
	private JexContextPool()
	{
		JexContextManager.addJexContextListener(this);
	}
	
	protected static JexContextPool getInstance()
	{
		return _instance;
	}
	
	private Vector<JexContext> _pool = new Vector<JexContext>();
	protected static void addContext(JexContext context)
	{
		_instance._pool.add(context);
	}

	protected static void removeContext(JexContext context)
	{
		_instance._pool.remove(context);
	}
	
	public static JexContext[] getJexContext()
	{
		// Returns a new array, so callers can iterate it while contexts are added or removed.
		return _instance._pool.toArray(new JexContext[_instance._pool.size()]);
	}

	@Override
	public String toString()
	{
		return _pool.toString();
	}
	
	@Override
	public void contextDestroyed()
	{
		_pool.clear();
	}

	@Override
	public void contextInitialized()
	{
		;
	}
}
