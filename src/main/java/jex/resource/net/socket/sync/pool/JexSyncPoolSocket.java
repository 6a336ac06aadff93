/*
 * Pooled socket with a small state machine. INIT or WAITING means idle. RUNNABLE or CHECK means in
 * use, which makes the channel blocking and cancels its selector key. TERMINATED is final. close
 * returns the socket to the pool only when it is in use, no error was flagged, it is open and no
 * unread bytes remain; otherwise it destroys it. Send and receive failures destroy it immediately.
 * Socket settings captured at setup are restored on each return, and the stream wrappers refuse
 * use outside the in-use states.
 */
package jex.resource.net.socket.sync.pool;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.channels.SelectionKey;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

import jex.enums.JexState;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.resource.net.socket.JexSocketWrapper;
import jex.resource.net.socket.nio.client.JexNIOSocket;

/**
 * Socket Pool에서 사용되는 Socket
 *
 */
public class JexSyncPoolSocket extends JexSocketWrapper {
	private static final JexLogger LOG = JexLogFactory
			.getLogger(JexSyncPoolSocket.class);

	private JexNIOSocket _nioSocket = null;

	private JexSyncPoolInputStream _input;
	private JexSyncPoolOutputStream _output;
	private JexState _state = JexState.INIT;
	// socket setting value
	private int _nReceiveBufferSize;
	/**
	 * These timeout, buffer and nodelay values, captured by initSocket, are written back by
	 * initSocketValue when the socket returns to the pool. This undoes changes a borrower made.
	 */
	private int _nSendBufferSize;
	private int _nSoTimeout;
	private boolean _bTcpNoDelay;
	// 상위 pool
	private JexSyncPoolSocketCreator _poolParentPool;
	// create time
	private long _lCreateTime = System.currentTimeMillis();
	// last use time
	private long _lAccessTime = System.currentTimeMillis();
	// last polling time
	private long _lLastPollingTime = System.currentTimeMillis();

	/**
	 * Core sockets are exempt from idle expiry in the pool adapter.
	 */
	private boolean _bCoreSocket = false;

	/**
	 * Set by processException. Once true, close always destroys; nothing shown here clears it.
	 */
	private boolean _bException = false;

	/**
	 * Taken by getLock so that the NIO reader skips sockets busy elsewhere.
	 */
	private ReentrantLock _lock = new ReentrantLock(); // - lock

	/**
	 * Set on entering RUNNABLE and cleared on entering WAITING.
	 */
	private Thread _ower = null;
	/**
	 * Counts completed uses, that is, RUNNABLE-to-WAITING transitions.
	 */
	private AtomicInteger _count = new AtomicInteger(0);

	public JexSyncPoolSocket(JexSyncPoolSocketCreator pool, boolean coreSocket) throws IOException {
		super();
		_bCoreSocket = coreSocket;
		_poolParentPool = pool;

		// No underlying socket exists yet, so initSocket captures nothing here.
		initSocket();
	}

	protected void setJexNIOSocket(JexNIOSocket socket) throws IOException {
		_nioSocket = socket;
		// Links the channel back to this object so the NIO reader and adapter can find the pool
		// socket from a channel.
		_nioSocket.getJexChannel().setObject(this);
		super.setSocket(_nioSocket.getSocketChannel().socket());
		// Jex NIO Socket의 새로운 Socket으로 초기화 시킨다.
		initSocket();
	}

	public JexNIOSocket getJexNIOSocket() {
		return _nioSocket;
	}

	public int getCount() {
		return _count.get();
	}

	protected void setOwner(Thread t) {
		_ower = t;
	}

	public Thread getOwner() {
		return _ower;
	}

	/**
	 * @return true 면 lock을 걸었다.
	 */
	protected synchronized boolean getLock() {
		// A non-blocking try. It returns false whenever the lock is held, even by the calling
		// thread. Being synchronized keeps two callers from both passing the check.
		if (_lock.isLocked()) {
			return false;
		} else {
			_lock.lock();
		}
		return true;
	}

	protected void unLock() {
		// ReentrantLock throws IllegalMonitorStateException if a thread that does not hold the
		// lock calls this.
		_lock.unlock();
	}

	/**
	 * socket initiation
	 * 
	 * @throws IOException
	 */
	void init() throws IOException {
		setSocketState(JexState.RUNNABLE);
	}

	public boolean isCoreSocket() {
		return _bCoreSocket;
	}

	protected void setSocketState(JexState n) throws IOException {
		// TERMINATED is final, so later transitions are ignored.
		if (this._state == JexState.TERMINATED) {
			return;
		}
		if (n == JexState.RUNNABLE) {
			_ower = Thread.currentThread();
			_lAccessTime = System.currentTimeMillis();
		}
		if (n == JexState.WAITING) {
			_ower = null;
			// 이 socket을 사용중인 thread가 있었던 socket이면 socket 사용 횟수를 증가 시킨다
			if (this._state == JexState.RUNNABLE) {
				_lAccessTime = System.currentTimeMillis();
				// Example: RUNNABLE to WAITING with a count of 3 gives 4. INIT to WAITING leaves
				// the count unchanged.
				_count.incrementAndGet();
			}
			// Nonblocking mode lets the selector watch the idle socket; the adapter's read relies
			// on this.
			this.getChannel().configureBlocking(false);
		}
		if (n == JexState.RUNNABLE || n == JexState.CHECK) {
			SelectionKey key = this.getChannel().keyFor(
					this.getParentPool().getNIOReader().getSelector());
			if (key != null) {
				// Stops the selector from watching the socket before blocking mode is restored for
				// the borrower.
				key.cancel();
			}
			this.getChannel().configureBlocking(true);
		}
		this._state = n;
	}

	public long getLastAccessTime() {
		return _lAccessTime;
	}

	public long getCreateTime() {
		return _lCreateTime;
	}

	public long getLastPollingTime() {
		return _lLastPollingTime;
	}

	protected void updatePollingTime() {
		_lLastPollingTime = System.currentTimeMillis();
	}

	public JexState getSocketState() {
		return _state;
	}

	public boolean isIde() {
		// INIT and WAITING both count as idle.
		if (getSocketState() == JexState.INIT
				|| getSocketState() == JexState.WAITING) {
			return true;
		}

		return false;
	}

	private void initSocket() throws IOException {
		// Skipped until an underlying socket is set.
		if (super.getSocket() != null) {
			_nReceiveBufferSize = super.getReceiveBufferSize();
			_nSendBufferSize = super.getSendBufferSize();
			_nSoTimeout = super.getSoTimeout();
			_bTcpNoDelay = super.getTcpNoDelay();
		}
	}

	protected JexSyncPoolSocketCreator getParentPool() {
		return _poolParentPool;
	}

	/**
	 * Socket value를 초기화한다.
	 * 
	 * @throws IOException
	 */
	protected void initSocketValue() throws IOException {

		// socket setting
		super.setReceiveBufferSize(_nReceiveBufferSize);
		super.setSendBufferSize(_nSendBufferSize);
		super.setSoTimeout(_nSoTimeout);
		super.setTcpNoDelay(_bTcpNoDelay);
	}

	/**
	 * 전송 중 오류가 발생하면 socket을 폐기하고 IOException을 발생시킨다.
	 */
	@Override
	protected void sendTransactionImpl(byte[] buff) throws IOException {
		try {
			super.sendTransactionImpl(buff);
		} catch (Throwable t) {
			// Any send failure retires the socket and reaches the caller as an IOException
			// carrying the cause.
			destroy();
			IOException ie = new IOException();
			ie.initCause(t);
			throw ie;
		}
	}

	@Override
	protected byte[] receiveDataImpl() throws UnknownHostException,
			ConnectException, InterruptedIOException, IOException {
		try {
			return super.receiveDataImpl();
		} catch (IOException ie) {
			// IOExceptions are rethrown unchanged after the socket is retired. Other errors are
			// wrapped.
			destroy();
			throw ie;
		} catch (Throwable t) {
			destroy();
			IOException ie = new IOException();
			ie.initCause(t);
			throw ie;
		}

	}

	@Override
	public void destroy() {

		// Repeat calls return here. Each cleanup step ignores its own error so the later steps
		// still run. Streams that were never requested are null and fail harmlessly inside their
		// try blocks.
		if (getSocketState() == JexState.TERMINATED) {
			return;
		}
		try {
			setSocketState(JexState.TERMINATED);
		} catch (Throwable ex) {
			// do nothing
		}

		try {
			_input.destroy();
		} catch (Exception ex) {
			// do nothing
		}

		try {
			_output.destroy();
		} catch (Exception ex) {
			// do nothing
		}
		try {
			getSocket().close();
		} catch (Exception ex) {
			// do nothing
		}

		// Removal from the pool comes last, after the socket is closed.
		getParentPool().removeConnection(this);
	}

	@Override
	public void close() {
		// Example: a RUNNABLE, unflagged, open socket with 0 bytes available goes back to the
		// pool. With 5 unread bytes it is destroyed, so the next borrower cannot read stale data.
		if ((getSocketState() == JexState.RUNNABLE || getSocketState() == JexState.CHECK)
				&& _bException == false && (isClosed() == false)) {
			synchronized (this) {
				try {
					// 읽지 않은 데이터가 없으면 pool로 반환한다.
					if ((getInputStream().available() < 1)) {
						setSocketState(JexState.WAITING);
						initSocketValue();
						// throwable가능하다.
						getParentPool().putConnection(this);
						return;
					}
				} catch (Exception e) {
					// invalid socket
				}
			}// end sync
		}
		destroy();
	}

	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();
		result.append("JexSyncPoolSocket").append(" [").append(
				super.toString()).append("][").append(getSocketState()).append(
				"]");
		return result.toString();
	}

	@Override
	public void setSoTimeout(final int timeout) throws SocketException {
		try {
			super.setSoTimeout(timeout);
		} catch (SocketException e) {
			// Flags the socket so its next close destroys it.
			processException(e);
			throw e;
		}
	}

	@Override
	public int getSoTimeout() throws SocketException {
		try {
			return super.getSoTimeout();
		} catch (SocketException e) {
			processException(e);
			throw e;
		}
	}

	/**
	 * socket의 상태값이 사용 중이 아니면 IOException을 발생시킨다.
	 * 
	 * @throws IOException
	 */
	protected void checkState() throws IOException {
		if ((getSocketState() != JexState.RUNNABLE)
				&& (getSocketState() != JexState.CHECK)){
			// Callers see this for idle or terminated sockets, so a stream handed out once cannot
			// be used after the socket returns to the pool.
			throw new IOException("Notuser state");
		}
	}

	/**
	 * @see java.net.Socket#getInputStream()
	 */
	@Override
	public InputStream getInputStream() throws IOException {
		this.checkState();

		if (_input == null) {
			// Created once and reused on every borrowing of this socket.
			_input = new JexSyncPoolInputStream(this, super.getInputStream());
		}

		return _input;
	}

	/**
	 * @see java.net.Socket#getOutputStream()
	 */
	@Override
	public OutputStream getOutputStream() throws IOException {
		this.checkState();

		if (_output == null) {
			_output = new JexSyncPoolOutputStream(this, super.getOutputStream());
		}

		return _output;
	}

	protected void processException(Throwable t) {
		// Only records the error. It takes effect at the next close.
		_bException = true;
	}
}
