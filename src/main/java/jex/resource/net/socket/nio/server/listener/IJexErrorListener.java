/*
 * Callback that receives a ByteChannel together with the Throwable raised for it.
 */
package jex.resource.net.socket.nio.server.listener;

import java.nio.channels.ByteChannel;

public interface IJexErrorListener {

	public void error(ByteChannel channel, Throwable t);
	
}
