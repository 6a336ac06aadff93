package jex.resource.net.socket;

import java.io.IOException;
import java.util.Map;

/**
 * Polling check of a socket config (JexSocketConfig.getJexSocketPolling(), key socket_polling).
 * JexAdapterPerform asks it about every received message; when it returns true the message was a
 * polling message (the implementation may answer it through the reader) and no service is run.
 */
public interface IJexSocketPolling {

	public boolean isPolling(byte[] buff, JexSocketReader reader) throws IOException;

	/** Called once with the socket config map when the class is created from it (socket_polling). */
	public void initiation(Map<?, ?> props);

}
