/*
 * Single no-argument callback, checkTimeout, with no result and no checked exception.
 */
package jex.resource.net.socket.nio.server.listener;

public interface IJexTimeoutListener {

	public void checkTimeout();
	
}
