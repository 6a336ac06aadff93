/*
 * Disables active polling for type-2 adapters while still filtering polling frames out of incoming
 * data. The send, receive and per-reader checks all report success without any I/O, and incoming
 * buffers count as polling when they equal either the send or the receive polling bytes. Both the
 * send and the receive server sockets get the type-2 adapter as accept, read and close listener,
 * so connections are accepted on both.
 */
package jex.resource.net.socket.async.type2.polling;

import java.io.IOException;
import java.util.Arrays;

import jex.resource.net.socket.JexSocketReader;
import jex.resource.net.socket.async.type2.JexASync2SocketAdapter;
import jex.resource.net.socket.nio.server.JexServerSocket;

public class JexASyncType2DefaultPolling2 extends JexASyncType2DefaultPolling {

	public JexASyncType2DefaultPolling2() {
	}

	@Override
	public boolean checkSendPolling() {
		return true;
	}

	@Override
	public boolean isPollingData(byte[] buff) throws IOException {
		// Matching both patterns lets a polling frame from either direction be recognised; a null
		// pattern is skipped, and with both null nothing matches.
		if (getSendPollingData() != null && Arrays.equals(getSendPollingData(), buff))
			return true;
		if (getRecievePollingData() != null && Arrays.equals(getRecievePollingData(), buff))
			return true;
		return false;
	}

	@Override
	public boolean checkReceivePolling() {
		return true;
	}

	@Override
	protected boolean checkPolling(JexSocketReader reader) {
		return true;
	}

	/**
	 * 
	 * @param socket
	 */
	@Override
	protected void initSendSocket(JexServerSocket socket) {
		// Unlike the parent, the send server socket is wired to the adapter as well; a null socket
		// or another adapter type is skipped.
		if (socket != null && getJexASyncSocketAdapter() instanceof JexASync2SocketAdapter) {
			JexASync2SocketAdapter adapter2 = ((JexASync2SocketAdapter) getJexASyncSocketAdapter());
			socket.setAcceptListener(adapter2);
			socket.setReadListener(adapter2);
			socket.setCloseListener(adapter2);
		}
	}

	/**
	 * 
	 * @param socket
	 */
	@Override
	protected void initReceiveSocket(JexServerSocket socket) {
		if (socket != null && getJexASyncSocketAdapter() instanceof JexASync2SocketAdapter) {
			JexASync2SocketAdapter adapter2 = ((JexASync2SocketAdapter) getJexASyncSocketAdapter());
			socket.setAcceptListener(adapter2);
			socket.setReadListener(adapter2);
			socket.setCloseListener(adapter2);
		}
	}
}
