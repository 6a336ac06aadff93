/*
 * Adapts one connection to the JexReader read and write calls; the connection is a socket, a
 * servlet request and response pair, a raw stream pair or a byte channel. Constructors record
 * which transport is present and derive a description and a remote address. The stream getters
 * resolve and cache streams lazily from whichever transport exists. Framed transaction data goes
 * through JexTRUtil using the length layout of a JexSocketConfig, and plain reads and writes use
 * JexUtil, with optional encryption by the config's crypt object. A byte channel, when present, is
 * used in place of streams by every transfer method; close releases whatever was set.
 */
package jex.resource.net.socket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.channels.ByteChannel;
import java.nio.channels.SocketChannel;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jex.exception.JexRuntimeException;
import jex.resource.net.socket.nio.server.ext.JexNIOChannel;
import jex.sys.JexTaskUtil;
import jex.util.JexReader;
import jex.util.JexTRUtil;
import jex.util.JexUtil;
import jex.util.StringUtil;

public class JexSocketReader implements JexReader {

	/**
	 * _strInfo feeds toString; _strRemoteAddr stays empty for stream pairs and for channels that
	 * are not socket channels.
	 */
	private String _strInfo = null;
	private String _strRemoteAddr = null;

	private Socket _socket = null;
	private InputStream _input = null;
	private OutputStream _output = null;
	private ByteChannel _chnnel = null;
	private HttpServletRequest _request = null;
	private HttpServletResponse _response = null;

	private JexSocketConfig _socketConfig = null;

	public JexSocketReader(Socket socket) {
		this(socket, null);
	}

	public JexSocketReader(HttpServletRequest request,
			HttpServletResponse response) {
		this(request, response, null);
	}

	public JexSocketReader(InputStream input, OutputStream out) {
		this(input, out, null);
	}

	public JexSocketReader(ByteChannel channel) {
		this(channel, null);
	}

	/**
	 * The socket must be non-null, since its description and remote address are read here.
	 */
	public JexSocketReader(Socket socket, JexSocketConfig config) {
		_socket = socket;
		_socketConfig = config;
		_strInfo = socket.toString();
		_strRemoteAddr = _socket.getRemoteSocketAddress().toString();
	}

	public JexSocketReader(HttpServletRequest request,
			HttpServletResponse response, JexSocketConfig config) {
		_request = request;
		_response = response;
		_socketConfig = config;
		_strInfo = new StringBuilder("HttpRequest[addr=")
				.append(request.getRemoteAddr()).append(",port=")
				.append(request.getRemotePort()).append(",localport=")
				.append(request.getLocalPort()).append("]").toString();

		_strRemoteAddr = new StringBuilder(String.valueOf(request.getRemoteAddr())).append(":")
				.append(request.getRemotePort()).toString();
	}

	public JexSocketReader(InputStream input, OutputStream out,
			JexSocketConfig config) {
		_input = input;
		_output = out;
		_socketConfig = config;
		_strInfo = new StringBuilder("InputStream@").append(input).append(
				",OutputStream@").append(out).toString();
		_strRemoteAddr = "";
	}

	public JexSocketReader(ByteChannel channel, JexSocketConfig config) {
		_chnnel = channel;
		_socketConfig = config;

		// A JexNIOChannel is unwrapped to its SocketChannel, so the same details are recorded as
		// for a plain socket channel.
		if (channel instanceof JexNIOChannel) {
			prarseInfo(((JexNIOChannel) channel).getSocketChannel());
		} else if (channel instanceof SocketChannel) {
			prarseInfo((SocketChannel) channel);
		} else {
			_strInfo = channel.toString();
			_strRemoteAddr = "";
		}

	}

	/**
	 * Uses placeholder text when the channel, its socket or the remote address is missing, so this
	 * method never leaves either field null.
	 */
	protected void prarseInfo(SocketChannel channel) {
		if (channel == null) {
			_strInfo = "socket null";
			_strRemoteAddr = "RemoteSocketAddress null";
		} else if (channel.socket() != null) {
			_strInfo = channel.socket().toString();
			if (channel.socket().getRemoteSocketAddress() != null) {
				_strRemoteAddr = channel.socket().getRemoteSocketAddress()
						.toString();
			} else {
				_strRemoteAddr = "RemoteSocketAddress null";
			}
		} else {
			_strInfo = "socket null";
			_strRemoteAddr = "RemoteSocketAddress null";
		}
	}

	public void setJexSocketConfig(JexSocketConfig config) {
		_socketConfig = config;
	}

	public JexSocketConfig getJexSocketConfig() {
		return _socketConfig;
	}

	/**
	 * Applies only to socket and channel transports; for servlet and stream readers the call does
	 * nothing. A plain SocketChannel is checked before JexNIOChannel.
	 */
	public void setSoTimeout(int timeout) throws IOException {
		if (_socket != null) {
			_socket.setSoTimeout(timeout);
		} else if (_chnnel != null && _chnnel instanceof SocketChannel) {
			((SocketChannel) _chnnel).socket().setSoTimeout(timeout);
		} else if (_chnnel != null && _chnnel instanceof JexNIOChannel) {
			((JexNIOChannel) _chnnel).getSocketChannel().socket()
					.setSoTimeout(timeout);
		}
	}

	/**
	 * Readers without a SocketChannel or JexNIOChannel report true.
	 */
	public boolean isBlocking() {
		if (_chnnel != null && _chnnel instanceof SocketChannel) {
			return ((SocketChannel) _chnnel).isBlocking();
		} else if (_chnnel != null && _chnnel instanceof JexNIOChannel) {
			return ((JexNIOChannel) _chnnel).getSocketChannel().isBlocking();
		}
		return true;
	}

	public void setBlocking(boolean block) throws IOException {
		if (_chnnel != null && _chnnel instanceof SocketChannel) {
			((SocketChannel) _chnnel).configureBlocking(block);
		} else if (_chnnel != null && _chnnel instanceof JexNIOChannel) {
			((JexNIOChannel) _chnnel).getSocketChannel().configureBlocking(
					block);
		}
	}

	/**
	 * Returns -1 when there is no socket or socket-backed channel to ask.
	 */
	public int getSoTimeout() throws IOException {
		if (_socket != null) {
			return _socket.getSoTimeout();
		} else if (_chnnel != null && _chnnel instanceof SocketChannel) {
			return ((SocketChannel) _chnnel).socket().getSoTimeout();
		} else if (_chnnel != null && _chnnel instanceof JexNIOChannel) {
			return ((JexNIOChannel) _chnnel).getSocketChannel().socket()
					.getSoTimeout();
		}
		return -1;

	}

	public Socket getSocket() {
		return _socket;
	}

	/**
	 * Resolved once and cached, looking at the socket first, then the servlet request, then the
	 * channel. A stream given to the constructor is returned as is, and a channel of any other
	 * type yields null.
	 */
	public InputStream getInputStream() throws IOException {
		if (_input == null) {
			if (_socket != null) {
				_input = _socket.getInputStream();
			} else if (_request != null) {
				_input = _request.getInputStream();
			} else if (_chnnel != null && _chnnel instanceof SocketChannel) {
				_input = ((SocketChannel) _chnnel).socket().getInputStream();
			} else if (_chnnel != null && _chnnel instanceof JexNIOChannel) {
				_input = ((JexNIOChannel) _chnnel).getSocketChannel().socket()
						.getInputStream();
			}
		}
		return _input;
	}

	/**
	 * Mirrors getInputStream, with the servlet response as the second source.
	 */
	public OutputStream getOutputStream() throws IOException {
		if (_output == null) {
			if (_socket != null) {
				_output = _socket.getOutputStream();
			} else if (_response != null) {
				_output = _response.getOutputStream();
			} else if (_chnnel != null && _chnnel instanceof SocketChannel) {
				_output = ((SocketChannel) _chnnel).socket().getOutputStream();
			} else if (_chnnel != null && _chnnel instanceof JexNIOChannel) {
				_output = ((JexNIOChannel) _chnnel).getSocketChannel().socket()
						.getOutputStream();
			}
		}
		return _output;

	}

	public ByteChannel getByteChannel() {
		return _chnnel;
	}

	public String getRemoteAddr() {
		return _strRemoteAddr;
	}

	protected byte[] encrypt(byte[] buff) throws IOException {
		return this.encrypt(this.getJexSocketConfig(), buff);
	}

	protected byte[] decrypt(byte[] buff) throws IOException {
		return this.decrypt(this.getJexSocketConfig(), buff);
	}

	/**
	 * Without a config or a crypt object the buffer comes back unchanged, so the encrypt and
	 * decrypt flags have no effect.
	 */
	protected byte[] encrypt(JexSocketConfig config, byte[] buff)
			throws IOException {
		if (config != null && config.getJexSocketCrypt() != null) {
			return config.getJexSocketCrypt().encrypt(buff);
		}

		return buff;
	}

	protected byte[] decrypt(JexSocketConfig config, byte[] buff)
			throws IOException {
		if (config != null && config.getJexSocketCrypt() != null) {
			return config.getJexSocketCrypt().decrypt(buff);
		}
		return buff;
	}

	public void sendTransactionData(byte[] buffIn) throws IOException {
		this.sendTransactionData(buffIn, this.getJexSocketConfig());
	}

	public void sendTransactionData(byte[] buffIn, JexSocketConfig config)
			throws IOException {
		this.sendTransactionData(buffIn, config, true);
	}

	/**
	 * The config must not be null, because its length mask size, position and plus flag are read
	 * unconditionally and passed to JexTRUtil for the header.
	 */
	public void sendTransactionData(byte[] buffIn, JexSocketConfig config,
			boolean enc) throws IOException {

		byte[] buff = buffIn;

		if (enc) {
			buff = this.encrypt(config, buff);
		}

		// The header is written into buff (JexTRUtil.sendHeaderData), so buff is the whole body.
		if (this._response != null) {
			this._response.setContentLength(buff.length);
		}

		if (this.getByteChannel() != null) {
			JexTRUtil.sendChannelDataHeader(config.getLengthMaskSize(), config
					.getLengthPosition(), config.isLengthPlus(), this
					.getByteChannel(), buff);
		} else {
			JexTRUtil.sendStreamDataHeader(config.getLengthMaskSize(), config
					.getLengthPosition(), config.isLengthPlus(), this
					.getOutputStream(), buff);
		}
	}

	public void send(byte[] buff) throws IOException {
		send(buff, true);
	}

	public void send(byte[] buff, int off, int len) throws IOException {
		send(buff, off, len, true);
	}

	/**
	 * A length of -1 means the whole buffer from the offset. The send variants also set the
	 * servlet response content length; the public write variants do not.
	 */
	public void send(byte[] buff, boolean enc) throws IOException {
		write(buff, 0, -1, enc, true);
	}

	public void send(byte[] buff, int off, int len, boolean enc)
			throws IOException {
		write(buff, off, len, enc, true);
	}

	public byte[] read(int size) throws IOException {
		return this.read(size, true);
	}

	/**
	 * Only stream transports support reading into a caller's array; a channel-backed reader throws
	 * JexRuntimeException instead.
	 */
	public int read(byte[] buff, int off, int len) throws IOException {
		if (this.getByteChannel() != null) {
			throw new JexRuntimeException("JEXU3000003");
		}
		return this.getInputStream().read(buff, off, len);
	}

	/**
	 * Reads size bytes through JexUtil and decrypts them with the reader's own config, not a
	 * passed one.
	 */
	public byte[] read(int size, boolean enc) throws IOException {
		byte[] buff = null;
		if (this.getByteChannel() != null) {
			buff = JexUtil.loadChannel(this.getByteChannel(), size);
		} else {
			buff = JexUtil.loadStream(this.getInputStream(), size);
		}

		if (enc) {
			buff = this.decrypt(buff);
		}
		return buff;
	}

	public byte[] getTransactionData() throws IOException {
		return this.getTransactionData(this.getJexSocketConfig(), true);
	}

	public byte[] getTransactionData(boolean enc) throws IOException {
		return this.getTransactionData(this.getJexSocketConfig(), enc);
	}

	public byte[] getTransactionData(JexSocketConfig config) throws IOException {
		return this.getTransactionData(config, true);
	}

	/**
	 * Reads one length-prefixed frame, also passing getLengthReceiveCount with the header layout;
	 * config must not be null. Decryption uses the given config, not the reader's.
	 */
	public byte[] getTransactionData(JexSocketConfig config, boolean enc)
			throws IOException {

		byte[] buff = null;
		if (this.getByteChannel() != null) {
			buff = JexTRUtil.loadChannelHeader(config.getLengthMaskSize(),
					config.getLengthPosition(), config.getLengthReceiveCount(),
					config.isLengthPlus(), this.getByteChannel());
		} else {
			buff = JexTRUtil.loadStreamHeader(config.getLengthMaskSize(),
					config.getLengthPosition(), config.getLengthReceiveCount(),
					config.isLengthPlus(), this.getInputStream());
		}

		if (enc) {
			buff = this.decrypt(config, buff);
		}

		return buff;
	}

	public void write(byte[] buff) throws IOException {
		this.write(buff, true);
	}

	/**
	 * Encrypts the whole array with the reader's config and writes all of it, leaving the response
	 * content length untouched.
	 */
	public void write(byte[] buffIn, boolean enc) throws IOException {
		byte[] buff = buffIn;

		if (enc) {
			buff = this.encrypt(buff);
		}

		if (this.getByteChannel() != null) {
			JexUtil.writeChannel(this.getByteChannel(), buff);
		} else {
			JexUtil.writeStream(this.getOutputStream(), buff);
		}
	}

	public void write(byte[] buff, int off, int len) throws IOException {
		this.write(buff, off, len, true);
	}

	public void write(byte[] buffIn, int off, int len, boolean enc)
			throws IOException {
		this.write(buffIn, off, len, enc, false);
	}

	protected void write(byte[] buffIn, int off, int len, boolean enc,
			boolean setResponse) throws IOException {
		byte[] buff = buffIn;

		int nOffSet = off;
		int nLength = len;

		if (enc) {
			// encrypt only the requested slice, then write the whole result
			if (len > 0) {
				byte[] buffTmp = new byte[len];
				System.arraycopy(buffIn, off, buffTmp, 0, buffTmp.length);
				buff = buffTmp;
				nOffSet = 0;
				nLength = -1;
			}

			buff = this.encrypt(buff);
		}

		if (setResponse && this._response != null) {
			// A negative length counts from the offset to the end: a 100-byte buffer at offset 0
			// with length -1 gives a content length of 100.
			this._response.setContentLength(nLength < 0 ? buff.length - nOffSet : nLength);
		}

		if (this.getByteChannel() != null) {
			JexUtil.writeChannel(this.getByteChannel(), buff, nOffSet, nLength);
		} else {
			JexUtil.writeStream(this.getOutputStream(), buff, nOffSet, nLength);
		}
	}

	/**
	 * Each resource is closed with errors ignored and its field cleared, so close can be repeated
	 * and isClose then returns true. The request and response are only dropped, with no further
	 * calls on them.
	 */
	public void close() {
		if (_chnnel != null) {
			try {
				_chnnel.close();
			} catch (Throwable e) {
			}
			_chnnel = null;
		}

		if (_input != null) {
			try {
				_input.close();
			} catch (Throwable e) {
			}
			_input = null;
		}

		if (_output != null) {
			try {
				_output.close();
			} catch (Throwable e) {
			}
			_output = null;
		}

		if (_socket != null) {
			try {
				_socket.close();
			} catch (Throwable e) {
			}
			_socket = null;
		}

		_request = null;
		_response = null;
	}

	public boolean isClose() {
		if (_chnnel == null && _input == null && _output == null
				&& _socket == null && _request == null && _response == null) {
			return true;
		}
		return false;
	}

	/**
	 * A non-blank _UUID_ request header is reused; otherwise JexTaskUtil.makeUUID is called on
	 * every invocation.
	 */
	public String getUUID() {
		if (_request != null
				&& !StringUtil.isBlank(_request.getHeader("_UUID_")))
			return _request.getHeader("_UUID_");

		return JexTaskUtil.makeUUID();
	}

	@Override
	public String toString() {
		// Prefixes the default object identity to the transport description.
		return new StringBuilder(super.toString()).append(":").append(_strInfo)
				.toString();
	}
}
