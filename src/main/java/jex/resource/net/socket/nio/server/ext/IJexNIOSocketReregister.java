package jex.resource.net.socket.nio.server.ext;

import java.nio.channels.ByteChannel;

/**
 * JexNIOSocket<p>
 */
public interface IJexNIOSocketReregister {
	/**
	 * 
	 * @param channel
	 */
	public void registration(ByteChannel channel);
}
