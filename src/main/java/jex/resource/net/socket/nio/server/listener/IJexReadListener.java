/*
 * Callback handed a ByteChannel to read from; it may throw IOException.
 */
package jex.resource.net.socket.nio.server.listener;

import java.io.IOException;
import java.nio.channels.ByteChannel;

public interface IJexReadListener {

	public void read(ByteChannel channel) throws IOException;
	
}
