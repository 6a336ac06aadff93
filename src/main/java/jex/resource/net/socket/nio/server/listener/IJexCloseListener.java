/*
 * Callback told which ByteChannel was closed; it declares no checked exception.
 */
package jex.resource.net.socket.nio.server.listener;

import java.nio.channels.ByteChannel;

public interface IJexCloseListener {
	
	public void close(ByteChannel sc);

}
