/*
 * Callback run with the ByteChannel of an accepted connection; it may throw IOException.
 */
package jex.resource.net.socket.nio.server.listener;

import java.io.IOException;
import java.nio.channels.ByteChannel;

public interface IJexAcceptListener {
	
	public void accept(ByteChannel sc) throws IOException;

}
