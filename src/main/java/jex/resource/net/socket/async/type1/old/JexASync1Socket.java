/*
 * Presents a request and reply exchange over shared adapters as an ordinary Socket. Bytes written
 * to the output stream collect in memory. flush picks an adapter by fail-over or round-robin and
 * sends through it, and that adapter registers this socket in its pool under the UUID the listener
 * derives from the request. The adapter's reader later finds the match and calls setReciveData,
 * which stores the reply and releases the lock that getReceiveData waits on with the stored
 * timeout. When no reply arrives, the socket unregisters itself: the input stream then throws and
 * receiveDataImpl returns null.
 */
package jex.resource.net.socket.async.type1.old;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.resource.net.socket.JexSocket;
import jex.util.JexLock;
import jex.util.StringUtil;

/**
 * 
 * Async Client Socket
 * 
 */
public class JexASync1Socket extends JexSocket {

	/** Logger */
	private static final JexLogger LOG = JexLogFactory
			.getLogger(JexASync1Socket.class);

	/** load balancing option 1 */
	public static final int TYPE_FAILOVER = 0;

	/** load balancing option 2 */
	public static final int TYPE_ROUND_ROBIN = 1;

	// send type
	// 0 - fail over
	// 1 - round robin
	private int _nSendType = 0;

	/**
	 * Round-robin counter; getSenderNum advances it.
	 */
	private AtomicInteger _aInt = new AtomicInteger(0);

	private InputStream _input = new JexASync5SocketInputStream();

	private OutputStream _output = new JexASync5SocketOutputStream();

	/**
	 * The reply hand-off: flush calls initLock, getReceiveData calls getLock with the timeout, and
	 * setReciveData calls destroy.
	 */
	private JexLock _lock = new JexLock();

	private byte[] _buffReciveData = null;

	private String _strUUId = null;

	private JexASync1SocketAdapter[] _adapters = null;

	/**
	 * The adapter that last accepted a send, used later to unregister this socket.
	 */
	private JexASync1SocketAdapter _adapter = null;

	/**
	 * Kept only here, because setSoTimeout is overridden and never reaches a real socket.
	 */
	private int _nTimeOut = -1;

	/**
	 * constructor
	 * 
	 * @param jexSocketAdapter
	 */
	protected JexASync1Socket(JexASync1SocketAdapter[] jexSocketAdapter,
			int timeOut, int sendType) throws UnknownHostException, IOException {
		_adapters = jexSocketAdapter;
		_nSendType = sendType;
		setSoTimeout(timeOut);
	}

	/**
	 * 
	 * OutputStream
	 * 
	 */
	class JexASync5SocketOutputStream extends OutputStream {
		ByteArrayOutputStream outPut = new ByteArrayOutputStream();

		/** write data */
		@Override
		public void write(int b) {
			outPut.write(b);
		}

		/**
		 * flush output data
		 */
		@Override
		public synchronized void flush() throws IOException {
			// The previous reply and the cached input are cleared before any send, so a read can
			// only see the answer to this request. An empty buffer returns after this reset
			// without sending anything.
			_lock.initLock();
			_buffReciveData = null;
			_input.close();
			if (outPut.size() < 1)
				return;

			byte[] buff = outPut.toByteArray();
			// Emptied so the next request starts from a clean buffer.
			outPut.reset();

			sendData(buff);
		}
	}

	/**
	 * Input Stream
	 * 
	 */
	class JexASync5SocketInputStream extends InputStream {

		private ByteArrayInputStream _inPut;
		private byte[] _byteArrayData = null;

		/**
		 * read
		 */
		@Override
		public int read() throws IOException {
			return getInputStream().read();
		}

		/**
		 * @return
		 * @throws IOException
		 */
		protected byte[] getByteArrayData() throws IOException {
			// The reply is fetched once per request and then served from this cache until close.
			if (_byteArrayData == null) {

				_byteArrayData = getReceiveData();

				// null means nothing was stored before the wait ended, so the pool entry is
				// removed and the read fails.
				if (_byteArrayData == null) {
					unregister();
					throw new IOException("read timeout");
				}

			}
			return _byteArrayData;
		}

		/**
		 * @return
		 * @throws IOException
		 */
		private ByteArrayInputStream getInputStream() throws IOException {
			if (_inPut == null) {
				_inPut = new ByteArrayInputStream(getByteArrayData());
			}
			return _inPut;
		}

		/**
		 * close
		 */
		@Override
		public void close() {
			_byteArrayData = null;
			if (_inPut != null) {
				try {
					// Both fields are cleared, so the next read waits for a new reply.
					_inPut.reset();
					_inPut.close();
				} catch (Exception e) {

				}
				_inPut = null;
			}
		}
	}

	/**
	 * 
	 * @return
	 */
	public int getSendType() {
		return _nSendType;
	}

	/**
	 * 
	 * @param buff
	 * @throws IOException
	 */
	private void sendData(byte[] buff) throws IOException {
		IOException exception = null;
		int nMax = getAdapters().length;

		// fail over
		if (getSendType() == JexASync1Socket.TYPE_FAILOVER) {
			// Fail-over tries adapters from index 0 upward and stops at the first one that sends.
			// For example, if adapter 0 throws and adapter 1 succeeds, _adapter is adapter 1.
			for (int i = 0; i < nMax; i++) {
				try {
					_adapter = getAdapters()[i];
					_adapter.send(buff, this);
					return;
				} catch (IOException ie) {
					exception = ie;
					// Cleared so that _adapter only ever names an adapter that accepted the send.
					_adapter = null;
				}
			}
		}
		// round-robin
		else {
			// Makes at most one attempt per adapter, each time starting from the next index given
			// by getSenderNum.
			for (int i = 0; i < nMax; i++) {
				try {
					_adapter = getAdapters()[getSenderNum()];
					_adapter.send(buff, this);
					return;
				} catch (IOException ie) {
					exception = ie;
					_adapter = null;
				}
			}
		}

		// With an empty adapter array no attempt is made, exception stays null, and the method
		// returns without sending.
		if (exception != null) {
			throw exception;
		}
	}

	/**
	 * 
	 * @return
	 */
	private synchronized int getSenderNum() {

		// The counter is incremented first and wraps to 0 when it reaches the length. With 3
		// adapters, successive calls give 1, 2, 0, 1, so the first pick is index 1.
		if (_aInt.incrementAndGet() >= getAdapters().length)
			_aInt.set(0);

		return _aInt.intValue();
	}

	/**
	 * 
	 * @return
	 */
	protected JexASync1SocketAdapter[] getAdapters() {
		return _adapters;
	}

	/**
	 * 
	 * @return byte[]
	 */
	private byte[] getReceiveData() {
		// Returns whatever reply is stored once getLock returns, or null when none was set.
		_lock.getLock(getSoTimeout());
		return _buffReciveData;
	}

	/*
	 * (비 Javadoc)
	 * @see java.net.Socket#getSoTimeout()
	 */
	@Override
	public int getSoTimeout() {
		return _nTimeOut;
	}

	/*
	 * (비 Javadoc)
	 * @see java.net.Socket#setSoTimeout(int)
	 */
	@Override
	public void setSoTimeout(int timeout) {
		_nTimeOut = timeout;
	}

	/**
	 * unregister
	 */
	private void unregister() {
		_adapter.unregister(this);
	}

	/**
	 * return uuid
	 * 
	 * @return String
	 */
	public String getUUId() {
		return _strUUId;
	}

	/**
	 * set uuid
	 * 
	 * @param id UUID
	 */
	protected void setUUId(String id) {
		_strUUId = id;
	}

	/**
	 * 수신전문 등록
	 * 
	 * @param buff byte[]
	 */
	protected void setReciveData(byte[] buff) {
		// The buffer is stored before destroy, so a waiting reader sees it once released.
		_buffReciveData = buff;
		_lock.destroy();
	}

	/*
	 * (비 Javadoc)
	 * @see jex.resource.net.socket.JexSocket#getSocket()
	 */
	@Override
	protected Socket getSocket() throws UnknownHostException, ConnectException {
		// This object is itself the socket that the base class works with.
		return this;
	}

	/*
	 * (비 Javadoc)
	 * @see jex.resource.net.socket.JexSocket#getOutputStream()
	 */
	@Override
	public OutputStream getOutputStream() throws UnknownHostException,
			ConnectException, IOException {
		return _output;
	}

	/*
	 * (비 Javadoc)
	 * @see jex.resource.net.socket.JexSocket#getInputStream()
	 */
	@Override
	public InputStream getInputStream() throws UnknownHostException,
			ConnectException, IOException {
		return _input;
	}

	/*
	 * (비 Javadoc)
	 * @see jex.resource.net.socket.JexSocket#close()
	 */
	@Override
	public void close() {

		// Closing a stream also clears its reply state; errors are ignored, and both streams are
		// then nulled, so later getters return null.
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
			super.close();
		} catch (Exception e) {
		}

		_output = null;
		_input = null;
	}

	/*
	 * (비 Javadoc)
	 * @see jex.resource.net.socket.JexSocket#receiveDataImpl()
	 */
	@Override
	protected byte[] receiveDataImpl() throws UnknownHostException,
			ConnectException, InterruptedIOException, IOException {

		byte[] receiveByte = getReceiveData();

		// Unlike the stream path, a timeout here unregisters this socket and returns null instead
		// of throwing.
		if (receiveByte == null) {
			unregister();
		}

		if (LOG.isDebug()) {
			LOG.debug("\n"
					+ StringUtil.setMessageDump("Receive From " + this,
							receiveByte, new Date(), false));
		}

		return receiveByte;
	}
}
