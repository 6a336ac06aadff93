/*
 * Thread whose run only fires the context-destroyed event to the registered listeners.
 */
package jex;

public class JexJavaContextListener extends Thread
{
	@Override
	public void run()
	{
		JexContextManager.eventContextDestroyed();
	}
}
