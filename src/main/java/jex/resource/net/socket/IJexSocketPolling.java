package jex.resource.net.socket;

import java.io.IOException;

/**
 * Polling check of a socket config (JexSocketConfig.getJexSocketPolling()). JexAdapterPerform asks
 * it about every received message; when it returns true the message was a polling message (the
 * implementation may answer it through the reader) and no service is run.
 */
public interface IJexSocketPolling {

	public boolean isPolling(byte[] buff, JexSocketReader reader) throws IOException;

}
