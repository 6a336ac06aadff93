/*
 * Runs polling for type-2 async socket adapters. On the send side it writes the configured send
 * polling bytes on each send reader and expects exactly the configured receive polling bytes back.
 * On the receive side it recognises incoming polling frames and replies to them. checkSendPolling
 * calls checkPolling once per open send reader of a JexASync2SocketAdapter, or once on the
 * adapter's single send reader for any other adapter type. setJexASyncSocketAdapter stores the
 * adapter before calling the socket setup hooks, because initReceiveSocket reads it back through
 * getJexASyncSocketAdapter. Errors are logged and reported as false instead of being thrown.
 */
package jex.resource.net.socket.async.type2.polling;

import java.io.IOException;
import java.util.Arrays;
import java.util.Date;

import jex.resource.net.socket.JexSocketReader;
import jex.resource.net.socket.async.IJexASyncSocketAdapter;
import jex.resource.net.socket.async.JexAbstractASyncPolling;
import jex.resource.net.socket.async.type2.JexASync2SocketAdapter;
import jex.resource.net.socket.nio.server.JexServerSocket;
import jex.util.StringUtil;

public class JexASyncType2DefaultPolling extends JexAbstractASyncPolling {

	public JexASyncType2DefaultPolling() {
	}

	public boolean checkSendPolling() {
		try {
			if (getJexASyncSocketAdapter() instanceof JexASync2SocketAdapter) {
				JexASync2SocketAdapter adapter = ((JexASync2SocketAdapter) getJexASyncSocketAdapter());
				// A null reader array counts as success, so the method returns true without
				// sending anything.
				JexSocketReader[] readers = adapter.getSendSocketReader();
				if (readers == null)
					return true;

				// all socket success return true.
				boolean bResult = true;
				// Closed readers are skipped and the loop does not stop at the first failure, so
				// every open reader is still polled; a single false makes the whole result false.
				for (JexSocketReader reader : readers)
					if (!reader.isClose() && !checkPolling(reader))
						bResult = false;

				return bResult;
			} else
				return checkPolling(getJexASyncSocketAdapter().getSendJexSocketReader());
		} catch (Throwable t) {
			if (LOG.isError())
				LOG.error("Polling Error :: ", t);

			return false;
		}
	}

	/**
	 * Sends the request and reads exactly as many bytes as the expected reply, then compares them
	 * byte by byte. For example, with a 4-byte expected reply, the 4 bytes read must match in
	 * every position or the result is false. Any exception also gives false.
	 */
	protected boolean checkPolling(JexSocketReader reader) {
		int nTimeOut = -1;
		try {

			// A blocking read is capped at 3000 ms and the old timeout is kept for the finally
			// block; -1 marks that no timeout was changed, so non-blocking readers are left
			// untouched.
			if (reader.isBlocking()) {
				nTimeOut = reader.getSoTimeout();
				reader.setSoTimeout(3000);
			}

			if (LOG.isDebug())
				LOG.debug(StringUtil.setMessageDump("PollingSend::" + getThread().getId() + "::" + reader.getSocket(),
						getSendPollingData(), new Date()));

			reader.send(getSendPollingData());

			byte[] buffReceive = reader.read(getRecievePollingData().length);
			if (LOG.isDebug())
				LOG.debug(StringUtil.setMessageDump(
						"PollingResult::" + getThread().getId() + "::" + Arrays.equals(buffReceive, getRecievePollingData()) + "::" + reader.getSocket(), buffReceive, new Date()));

			return (Arrays.equals(buffReceive, getRecievePollingData()));
		} catch (Throwable t) {
			if (LOG.isError())
				LOG.error("Polling Error :: ", t);

			return false;
		} finally {
			if (nTimeOut != -1) {
				try {
					reader.getSocket().setSoTimeout(nTimeOut);
				} catch (Throwable t) {
				}
			}
		}
	}

	@Override
	public boolean isPollingData(byte[] buff) throws IOException {
		// A null expected reply means no incoming buffer is treated as polling.
		if (getRecievePollingData() != null && Arrays.equals(getRecievePollingData(), buff))
			return true;

		return false;
	}

	/**
	 *
	 * @param adapter
	 */
	@Override
	public void setJexASyncSocketAdapter(IJexASyncSocketAdapter adapter) {
		super.setJexASyncSocketAdapter(adapter);
		if (adapter instanceof JexASync2SocketAdapter) {
			JexASync2SocketAdapter adapter2 = ((JexASync2SocketAdapter) adapter);
			initSendSocket(adapter2.getSendServerSocket());
			initReceiveSocket(adapter2.getReceiveServerSocket());
		}
	}

	/**
	 * 
	 * @param socket
	 */
	protected void initSendSocket(JexServerSocket socket) {
	}

	/**
	 * 
	 * @param socket
	 */
	protected void initReceiveSocket(JexServerSocket socket) {
		// The type-2 adapter becomes the accept, read and close listener of the receive server
		// socket; a null socket or another adapter type leaves the socket as it is.
		if (socket != null && getJexASyncSocketAdapter() instanceof JexASync2SocketAdapter) {
			JexASync2SocketAdapter adapter2 = ((JexASync2SocketAdapter) getJexASyncSocketAdapter());
			socket.setAcceptListener(adapter2);
			socket.setReadListener(adapter2);
			socket.setCloseListener(adapter2);
		}
	}

	public void sendRecivePollingResult() throws IOException {
		sendRecivePollingResult(getJexASyncSocketAdapter().getReceiverJexSocketReader());
	}

	public void sendRecivePollingResult(JexSocketReader reader) throws IOException {
		sendRecivePollingResult(reader, null);
	}

	/**
	 * Answers on the given reader with the send polling bytes; a send failure is only logged, so
	 * callers never get an exception from here.
	 */
	public void sendRecivePollingResult(JexSocketReader reader, byte[] oldPollingData) throws IOException {
		try {
			reader.send(getSendPollingData());
		} catch (Throwable t) {
			if (LOG.isError())
				LOG.error("Polling Error :: ", t);
		}
	}

	public boolean checkReceivePolling() throws IOException {
		// No receive-side check is made; it always reports success.
		return true;
	}

}
