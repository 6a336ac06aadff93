/*
 * Extends the data listener contract with one extra destory method.
 */
package jex.resource.net.socket.async;

public interface IJexASyncSocketDataListener2 extends IJexASyncSocketDataListener
{
	public void destory();
}
