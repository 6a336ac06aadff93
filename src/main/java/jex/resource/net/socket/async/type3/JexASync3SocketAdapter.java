/*
 * Handles type-3 connections: incoming data arrives on an NIO server socket and outgoing data goes
 * over a newly opened plain socket. setServerSocket stores the server socket and registers this
 * adapter as its accept, read and close listener. accept wraps each channel in a JexSocketReader
 * after a handshake and attaches it to the channel. read later takes that reader, pulls one
 * transaction, and either answers polling or passes the data to setReceiveData.
 */
package jex.resource.net.socket.async.type3;

import java.io.IOException;
import java.net.Socket;
import java.nio.channels.ByteChannel;

import jex.resource.net.socket.JexSocketReader;
import jex.resource.net.socket.async.JexASyncDefaultSocketDataReceiver;
import jex.resource.net.socket.async.JexAbstractASyncSocketAdapter;
import jex.resource.net.socket.nio.server.JexServerSocket;
import jex.resource.net.socket.nio.server.ext.JexNIOChannel;
import jex.resource.net.socket.nio.server.listener.IJexAcceptListener;
import jex.resource.net.socket.nio.server.listener.IJexCloseListener;
import jex.resource.net.socket.nio.server.listener.IJexReadListener;
import jex.util.JexUtil;

public class JexASync3SocketAdapter extends JexAbstractASyncSocketAdapter implements IJexAcceptListener, IJexReadListener,
		IJexCloseListener {

	/**
	 * server socket
	 */
	private JexServerSocket _ssocket = null;

	/**
	 * read_loop
	 */
	private boolean _bReadLoop = false;

	public JexASync3SocketAdapter() {
	}

	@Override
	public void initiation() {
		// read_loop defaults to false when it is absent or no config is set; it decides whether
		// one read call drains repeated transactions.
		if (getJexSocketConfig() != null)
			_bReadLoop = JexUtil.toBoolean(getJexSocketConfig().getAttribute("read_loop"), false);

		if (LOG.isInfo())
			LOG.info("JexASync3SocketAdapter", ":read_loop:", _bReadLoop);
	}

	public boolean isReadLoop() {
		return _bReadLoop;
	}

	@Override
	public JexSocketReader createReceiverJexSocketReader() throws IOException {
		return null;
	}

	@Override
	public JexSocketReader createSendJexSocketReader() throws IOException {
		try {
			// Each call opens a new connection to the send host. A connect failure is rethrown
			// with the adapter id and send host in its message, and the original exception is kept
			// as the cause.
			return new JexSocketReader(new Socket(getSendHostInfo().getHostIP(), getSendHostInfo().getHostPort()));
		} catch (IOException ie) {
			IOException ie2 = new IOException(getId() + ":" + getSendHostInfo().toString());
			ie2.initCause(ie);
			throw ie2;
		}
	}

	@Override
	protected JexASyncDefaultSocketDataReceiver getReceiver() {
		return null;
	}

	@Override
	public void destroy() {
		super.destroy();
		if (_ssocket != null) {
			try {
				_ssocket.close();
			} catch (Throwable t) {
			} finally {
				// The field is cleared even when close fails, so a later destroy or getState sees
				// no server socket.
				_ssocket = null;
			}
		}
	}

	/**
	 * 
	 * @param ssocket
	 */
	public void setServerSocket(JexServerSocket ssocket) {
		_ssocket = ssocket;
		if (_ssocket != null) {
			_ssocket.setAcceptListener(this);
			_ssocket.setReadListener(this);
			_ssocket.setCloseListener(this);
		}
	}

	public void read(ByteChannel channel) throws IOException {
		if (!channel.isOpen())
			return;

		// With read_loop on, reading repeats until the channel closes; otherwise exactly one
		// transaction is read per call. An IOException in the private read closes the channel,
		// which ends the loop.
		do {
			read((JexNIOChannel) channel);
		} while (isReadLoop() && channel.isOpen());
	}

	/**
	 * 
	 * @param channel
	 * @throws IOException
	 */
	private void read(JexNIOChannel channel) throws IOException {
		try {
			// Relies on accept having attached the reader to this channel.
			JexSocketReader reader = (JexSocketReader) channel.getObject();

			byte[] buff = reader.getTransactionData(getJexSocketConfig());

			// Check Polling, send polling result.
			if (getJexASyncSocketPolling() != null && getJexASyncSocketPolling().isPollingData(buff)) {
				if (getJexASyncSocketPolling().isPollingData(buff))
					getJexASyncSocketPolling().sendRecivePollingResult(reader, buff);
			} else
				setReceiveData(buff);
		} catch (IOException t) {
			// The I/O error is logged and the channel is closed rather than the exception being
			// rethrown, so only this connection ends.
			if (LOG.isError())
				LOG.error(t);

			try {
				channel.close();
			} catch (Throwable ignore) {
			}
		}
	}

	public void accept(ByteChannel channel) throws IOException {
		JexSocketReader reader = new JexSocketReader(channel);

		// A failed handshake closes the channel and throws, so no reader is ever attached to it.
		if (!handshake(reader, false)) {
			channel.close();
			throw new IOException("handshake faild!");
		}

		((JexNIOChannel) channel).setObject(reader);
	}

	public void close(ByteChannel channel) {
	}

	@Override
	public int getState() {
		// 2 without a server socket, 1 while connections are accepted, otherwise 0
		return _ssocket == null ? 2 : (_ssocket.getAcceptCount() > 0 ? 1 : 0);
	}
}
