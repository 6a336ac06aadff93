/*
 * Declares the callbacks of a deprecated asynchronous socket listener: boolean handshake and
 * polling checks against a socket reader, config injection, id lookup from received bytes, and
 * handling of unregistered data.
 */
package jex.resource.net.socket.async;

import java.io.IOException;

import jex.resource.net.socket.JexSocketConfig;
import jex.resource.net.socket.JexSocketReader;

@Deprecated 
public interface IJexASyncSocketListener {
	
	public boolean handshake(JexSocketReader reader);
	
	public boolean polling(JexSocketReader reader);
	
	/**
	 * Implementations may throw IOException while inspecting the buffer.
	 */
	public boolean isPollingData(JexSocketReader reader, byte[] buff , boolean isRecieve) throws IOException;
	
	public void setJexSocketConfig(final JexSocketConfig config);
	
	public String getUUId(byte[] receiveByte); 
	
	public void processUnregisteData(byte[] receiveByte);
}
