/*
 * Callback for read events on a ByteChannel; unlike IJexReadListener it also receives an
 * IJexNIOSocketReregister.
 */
package jex.resource.net.socket.nio.server.listener;

import java.io.IOException;
import java.nio.channels.ByteChannel;

import jex.resource.net.socket.nio.server.ext.IJexNIOSocketReregister;

public interface IJexASyncReadListener {

	public void read(ByteChannel channel, IJexNIOSocketReregister register) throws IOException;
	
}
