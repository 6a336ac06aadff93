/*
 * Exposes a java.net.Socket as a JexSocket by forwarding each socket operation to a wrapped
 * instance. Convenience constructors create the socket, and the host and address forms also
 * connect it. The no-argument form leaves it null until setSocket supplies one. Streams given at
 * construction are used as is; otherwise they are taken from the socket on first request and
 * cached. close and destroy release the streams and then the socket.
 */
package jex.resource.net.socket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.channels.SocketChannel;

public abstract class JexSocketWrapper extends JexSocket {

	/**
	 * Most forwarding methods dereference this directly, so they need a socket to be set; only
	 * isClosed and isConnected accept null.
	 */
	private Socket _socket = null;

	private InputStream _input;
	private OutputStream _output;

	public JexSocketWrapper() throws IOException {
		this((Socket) null);
	}

	public JexSocketWrapper(Proxy proxy) throws IOException {
		this(new Socket(proxy));
	}

	public JexSocketWrapper(String host, int port) throws UnknownHostException,
			IOException {
		this(new Socket(host, port));
	}

	public JexSocketWrapper(InetAddress address, int port) throws IOException {
		this(new Socket(address, port));
	}

	public JexSocketWrapper(String host, int port, InetAddress localAddr,
			int localPort) throws IOException {
		this(new Socket(host, port, localAddr, localPort));
	}

	public JexSocketWrapper(InetAddress address, int port,
			InetAddress localAddr, int localPort) throws IOException {
		this(new Socket(address, port, localAddr, localPort));
	}

	public JexSocketWrapper(Socket socket) throws IOException {
		this(socket, null, null);
	}

	public JexSocketWrapper(Socket socket, InputStream in, OutputStream out)
			throws IOException {
		_socket = socket;
		_input = in;
		_output = out;
	}

	/**
	 * Closing first releases the previous socket together with its cached or supplied streams, so
	 * the new socket's streams are fetched afresh.
	 */
	protected void setSocket(Socket socket) {
		if (_socket != null) {
			close();
		}
		_socket = socket;
	}

	@Override
	protected Socket getSocket() {
		return _socket;
	}

	/**
	 * Returns the stream given to the constructor if any; otherwise it is fetched from the socket
	 * once and reused.
	 */
	@Override
	public OutputStream getOutputStream() throws UnknownHostException,
			ConnectException, IOException {
		if (_output == null) {
			_output = this.getSocket().getOutputStream();
		}
		return _output;
	}

	@Override
	public InputStream getInputStream() throws UnknownHostException,
			ConnectException, IOException {
		if (_input == null) {
			_input = this.getSocket().getInputStream();
		}
		return _input;
	}

	@Override
	public void destroy() {
		close();
	}

	@Override
	public void close() {

		// Streams are closed before the socket and every failure is ignored. All three fields are
		// then cleared, so later forwarding calls need a new socket from setSocket.
		if (_output != null) {
			try {
				_output.close();
			} catch (Exception e) {
			}
		}
		if (_input != null) {
			try {
				_input.close();
			} catch (Exception e) {
			}
		}
		try {
			_socket.close();
		} catch (Exception e) {
		}
		_output = null;
		_input = null;

		_socket = null;
	}

	@Override
	public SocketChannel getChannel() {
		// Returns the socket's own channel, which the standard library provides only for sockets
		// created through a SocketChannel.
		return this.getSocket().getChannel();
	}

	@Override
	public InetAddress getInetAddress() {
		return this.getSocket().getInetAddress();
	}

	@Override
	public boolean getKeepAlive() throws SocketException {
		return this.getSocket().getKeepAlive();
	}

	@Override
	public InetAddress getLocalAddress() {
		return this.getSocket().getLocalAddress();
	}

	@Override
	public int getLocalPort() {
		return this.getSocket().getLocalPort();
	}

	@Override
	public SocketAddress getLocalSocketAddress() {
		return this.getSocket().getLocalSocketAddress();
	}

	@Override
	public boolean getOOBInline() throws SocketException {
		return this.getSocket().getOOBInline();
	}

	@Override
	public int getPort() {
		return this.getSocket().getPort();
	}

	@Override
	public int getReceiveBufferSize() throws SocketException {
		return this.getSocket().getReceiveBufferSize();
	}

	@Override
	public SocketAddress getRemoteSocketAddress() {
		return this.getSocket().getRemoteSocketAddress();
	}

	@Override
	public boolean getReuseAddress() throws SocketException {
		return this.getSocket().getReuseAddress();
	}

	@Override
	public synchronized int getSendBufferSize() throws SocketException {
		return this.getSocket().getSendBufferSize();
	}

	@Override
	public int getSoLinger() throws SocketException {
		return this.getSocket().getSoLinger();
	}

	@Override
	public synchronized int getSoTimeout() throws SocketException {
		return this.getSocket().getSoTimeout();
	}

	@Override
	public boolean getTcpNoDelay() throws SocketException {
		return this.getSocket().getTcpNoDelay();
	}

	@Override
	public int getTrafficClass() throws SocketException {
		return this.getSocket().getTrafficClass();
	}

	@Override
	public boolean isBound() {
		return this.getSocket().isBound();
	}

	@Override
	public boolean isClosed() {
		// A missing socket reports false for both isClosed and isConnected rather than failing.
		return this.getSocket() != null ? this.getSocket().isClosed() : false;
	}

	@Override
	public boolean isConnected() {
		return this.getSocket() != null ? this.getSocket().isConnected() : false;
	}

	@Override
	public boolean isInputShutdown() {
		return this.getSocket().isInputShutdown();
	}

	@Override
	public boolean isOutputShutdown() {
		return this.getSocket().isOutputShutdown();
	}

	@Override
	public void sendUrgentData(int data) throws IOException {
		this.getSocket().sendUrgentData(data);
	}

	/**
	 * Option setters pass values unchanged, and exceptions from the underlying socket reach the
	 * caller.
	 */
	@Override
	public void setKeepAlive(boolean on) throws SocketException {
		this.getSocket().setKeepAlive(on);
	}

	@Override
	public void setOOBInline(boolean on) throws SocketException {
		this.getSocket().setOOBInline(on);
	}

	@Override
	public void setPerformancePreferences(int connectionTime, int latency,
			int bandwidth) {
		this.getSocket().setPerformancePreferences(connectionTime, latency,
				bandwidth);
	}

	@Override
	public void setReceiveBufferSize(int size) throws SocketException {
		this.getSocket().setReceiveBufferSize(size);
	}

	@Override
	public void setReuseAddress(boolean on) throws SocketException {
		this.getSocket().setReuseAddress(on);
	}

	@Override
	public void setSendBufferSize(int size) throws SocketException {
		this.getSocket().setSendBufferSize(size);
	}

	@Override
	public void setSoLinger(boolean on, int linger) throws SocketException {
		this.getSocket().setSoLinger(on, linger);
	}

	@Override
	public void setSoTimeout(int timeout) throws SocketException {
		this.getSocket().setSoTimeout(timeout);
	}

	@Override
	public void setTcpNoDelay(boolean on) throws SocketException {
		this.getSocket().setTcpNoDelay(on);
	}

	@Override
	public void setTrafficClass(int tc) throws SocketException {
		this.getSocket().setTrafficClass(tc);
	}

	@Override
	public void shutdownInput() throws IOException {
		// Half-closes the underlying socket; the cached streams stay referenced until close.
		this.getSocket().shutdownInput();
	}

	@Override
	public void shutdownOutput() throws IOException {
		this.getSocket().shutdownOutput();
	}

}
