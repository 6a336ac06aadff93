/*
 * Implements the socket polling hook: isPolling asks isPollingData whether a received buffer is a
 * polling message and, if so, replies through the reader with getSendData. As written
 * isPollingData always answers false, so nothing is sent.
 */
package test.sample;

import java.io.IOException;
import java.util.Map;

import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.resource.net.socket.IJexSocketPolling;
import jex.resource.net.socket.JexSocketReader;

public class TestSocketPolling implements IJexSocketPolling {

	private static final JexLogger LOG = JexLogFactory.getLogger(TestSocketPolling.class);
	
	public boolean isPolling(byte[] buff, JexSocketReader reader) throws IOException {
		if(isPollingData(buff)) {
			reader.send(getSendData());
			return true;
		} else {
			return false;
		}
	}

	public byte[] getSendData() {
		return new byte[0];
	}

	public boolean isPollingData(byte[] buff) {
		return false;
	}

	public void initiation(Map<?, ?> props) {
	}

}
