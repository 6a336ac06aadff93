/*
 * Presents a socket-like object whose streams never touch a network connection: bytes written are
 * buffered and, on flush, sent through one of the shared adapters, while reads block until a reply
 * is stored by setReciveData or the timeout passes. A flush resets the reply lock, clears the
 * stored reply and closes the input stream, so each request waits only for its own reply. The
 * adapter is picked either in fixed order (fail over) or by a rotating counter (round robin), and
 * the chosen one is kept so the socket can be unregistered from it after a timeout. The UUId set
 * by callers identifies the socket for registration.
 */
package jex.resource.net.socket.async;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.resource.net.socket.JexSocket;
import jex.sys.excepiton.JexExceptionManager;
import jex.util.JexLock;
import jex.util.StringUtil;

/**
 * 비동기 소켓 핸들러 클래스<br>
 * 
 */
public class JexASyncSocket extends JexSocket
{
	private static final JexLogger LOG = JexLogFactory.getLogger(JexASyncSocket.class);

	/** Fail Over 타입 */
	public static final int TYPE_FAILOVER = 0;

	/** Round Robin 타입 */
	public static final int TYPE_ROUND_ROBIN = 1;

	/** 전송 타입 */
	private int _nSendType = TYPE_FAILOVER;

	/** Round Robin 전송 순번 */
	private AtomicInteger _aInt = new AtomicInteger(0);

	/**
	 * Both streams are inner classes working on this socket's lock and reply buffer, so they are
	 * only valid for this instance.
	 */
	private InputStream _input = new JexASyncSocketInputStream();
	private OutputStream _output = new JexASyncSocketOutputStream();
	private JexLock _lock = new JexLock();
	/**
	 * Written by the adapter side through setReciveData and read by getReceiveData after the lock
	 * wait; null means no reply arrived.
	 */
	private byte[] _buffReciveData = null;
	private String _strUUId = null;
	private IJexASyncSocketAdapter[] _adapters = null;
	private IJexASyncSocketAdapter _adapter = null;
	/**
	 * Milliseconds passed to the lock wait when reading a reply; setSoTimeout is overridden to
	 * store here, so the constructor's call sets this value.
	 */
	private int _nTimeOut = -1;

	protected JexASyncSocket(IJexASyncSocketAdapter[] adapters, int timeOut, int sendType) throws UnknownHostException, IOException
	{
		super();
		_adapters = adapters;
		_nSendType = sendType;
		setSoTimeout(timeOut);
	}

	/**
	 * Collects bytes with write and sends nothing until flush, so one flush sends one whole
	 * request.
	 */
	class JexASyncSocketOutputStream extends OutputStream
	{
		// 내부 버터 조합
		ByteArrayOutputStream outPut = new ByteArrayOutputStream();

		public JexASyncSocketOutputStream()
		{
			super();
		}

		/**
		 * Write Data
		 */
		public void write(int b)
		{
			outPut.write(b);
		}

		/**
		 * Write 상태일때 idle 상태로 만들어 주고 Receive Data 대기 상태로 만들어 준다. 실제 Data 전파는
		 * 이부분에서 일어난다.
		 */
		public synchronized void flush() throws IOException
		{
			// receive data lock and socket initialize
			_lock.initLock();
			// Cleared before sending so a reply left from an earlier request cannot be returned
			// for this one.
			_buffReciveData = null;
			_input.close();
			// An empty flush still resets the lock and reply state but sends nothing.
			if (outPut.size() < 1)
			{
				return;
			}

			// byte array stream 초기화
			byte[] buff = outPut.toByteArray();
			outPut.reset();

			sendData(buff);
		}

	}

	/**
	 * Serves one reply per request: the first read fetches the reply, later reads consume the same
	 * bytes, and close forgets them.
	 */
	class JexASyncSocketInputStream extends InputStream
	{
		// Array buffer Read 값 설정
		private ByteArrayInputStream _inPut;
		private byte[] _byteArrayData = null;

		public int read() throws IOException
		{
			return getInputStream().read();
		}

		protected byte[] getByteArrayData() throws IOException
		{
			if (_byteArrayData == null)
			{
				// 값을 가져온다.
				_byteArrayData = getReceiveData();
				if (_byteArrayData == null)
				{
					// A missing reply means the wait ended without data, so the socket is removed
					// from the adapter before the read fails.
					unregister();
					throw new IOException("read timeout");
				}
			}
			return _byteArrayData;
		}

		private ByteArrayInputStream getInputStream() throws IOException
		{
			if (_inPut == null)
			{
				_inPut = new ByteArrayInputStream(getByteArrayData());
			}
			return _inPut;
		}

		/**
		 * Called from flush, which makes the next read fetch the new reply.
		 */
		public void close()
		{
			_byteArrayData = null;
			if (_inPut != null)
			{
				try
				{
					_inPut.reset();
					_inPut.close();
				} catch (Exception inException1)
				{
				}
				_inPut = null;
			}
		}
	}

	/**
	 * Sender Type 가져오기<br>
	 * <P>
	 * jex.resource.net.socket.async.JexASyncSocket.TYPE_ROUND_ROBIN = 1; <br>
	 * jex.resource.net.socket.async.JexASyncSocket.TYPE_FAILOVER = 0;<br>
	 * </P>
	 * 
	 * @return
	 */
	public int getSendType()
	{
		return _nSendType;
	}

	/**
	 * 데이터 전송
	 * 
	 * @param buff
	 * @throws IOException
	 */
	private void sendData(byte[] buff) throws IOException
	{

		IOException exception = null;

		int nMax = getAdapters().length;
		// Fail over always tries the adapters from index 0, so the first one that is connected or
		// not yet connected takes every request.
		if (getSendType() == TYPE_FAILOVER)
			for (int i = 0; i < nMax; i++)
			{
				try
				{
					_adapter = getAdapters()[i];
					// Adapters in a disconnected, destroyed or error state are skipped without
					// being tried.
					if (_adapter.getState() == IJexASyncSocketAdapter.SOCKET_STATE_CONNECTION || _adapter.getState() == IJexASyncSocketAdapter.SOCKET_STATE_INIT)
					{
						_adapter.send(buff, this);
						return;
					}
				} catch (IOException ie)
				{
					// Keeps only the last failure; the loop goes on to the next adapter.
					exception = ie;
				}
				_adapter = null;
			}
		else
			for (int i = 0; i < nMax; i++)
			{
				try
				{
					// Round robin draws a new index for each attempt, so a failing adapter is
					// followed by the next in the cycle.
					_adapter = getAdapters()[getSenderNum()];
					if (_adapter.getState() == IJexASyncSocketAdapter.SOCKET_STATE_CONNECTION || _adapter.getState() == IJexASyncSocketAdapter.SOCKET_STATE_INIT)
					{
						_adapter.send(buff, this);
						return;
					}
				} catch (IOException ie)
				{
					exception = ie;
				}
				_adapter = null;
			}
		// If any send threw, that last error is thrown; if every adapter was skipped for its
		// state, a ConnectException is thrown instead.
		if (exception != null)
		{
			throw exception;
		}
		throw new ConnectException("Connection refused");
	}

	/**
	 * 다음에 전송시킬 Sender Number 을 가져온다.<br>
	 * <P>
	 * Sender의 Count 수 kept Circle<BR>
	 * </P>
	 * 
	 * @return
	 */
	private int getSenderNum()
	{
		synchronized (this)
		{
			// Increments before reading, so with three adapters successive calls give 1, 2, 0, 1;
			// the counter reaches 3 on the third call and is reset to 0.
			if (_aInt.incrementAndGet() >= getAdapters().length)
			{
				_aInt.set(0);
			}
			return _aInt.intValue();
		}
	}

	protected IJexASyncSocketAdapter[] getAdapters()
	{
		return _adapters;
	}

	/**
	 * 응답 데이터를 가져온다. <BR>
	 * <P>
	 * Read() 할때가 정상적으로 데이터를 가져오는 시점임으로 그때까지 Thread Block한다.
	 * </P>
	 * 
	 * @return
	 */
	private byte[] getReceiveData()
	{
		// Waits on the lock for up to getSoTimeout milliseconds, then returns whatever reply is
		// stored, null if none.
		_lock.getLock(getSoTimeout());
		return _buffReciveData;
	}

	public int getSoTimeout()
	{
		return _nTimeOut;
	}

	public void setSoTimeout(int timeout)
	{
		_nTimeOut = timeout;
	}

	/**
	 * 응답 대기 시간이 초과되면 어답터에서 소켓 등록을 해제한다.
	 */
	private void unregister()
	{
		// Uses the adapter chosen by the last sendData; sendData leaves _adapter null when no
		// adapter accepted the request.
		_adapter.unregister(this);
	}

	public String getUUId()
	{
		return _strUUId;
	}

	protected void setUUId(String strId)
	{
		_strUUId = strId;
	}

	/**
	 * Async Socket Event로 수신 데이터를 전달받는다.
	 * 
	 * @param buff
	 */
	protected void setReciveData(byte[] buff)
	{
		_buffReciveData = buff;
		// Stores the reply before touching the lock, so a reader woken by it finds the data in
		// place.
		_lock.destroy();
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// jex socket
	// ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// ////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * return default socket object
	 * 
	 * @return
	 * @throws UnknownHostException
	 * @throws ConnectException
	 */
	protected Socket getSocket() throws UnknownHostException, ConnectException
	{
		// The socket itself is returned, so code using the base class socket works through these
		// overridden streams.
		return this;
	}

	public OutputStream getOutputStream() throws UnknownHostException, ConnectException, IOException
	{
		return _output;
	}

	public InputStream getInputStream() throws UnknownHostException, ConnectException, IOException
	{
		return _input;
	}

	public void close()
	{
		if (_output != null)
			try
			{
				_output.close();
			} catch (Exception e)
			{
			}
		if (_input != null)
			try
			{
				_input.close();
			} catch (Exception e)
			{
			}
		try
		{
			super.close();
		} catch (Exception e)
		{

		}
		// After close the stream getters return null, so this socket cannot be reused.
		_output = null;
		_input = null;
	}

	protected byte[] receiveDataImpl() throws UnknownHostException, ConnectException, InterruptedIOException, IOException
	{
		byte[] receiveByte = getReceiveData();
		if (receiveByte == null)
		{
			// A socket that stops waiting leaves the adapter's pool, so its entry does not stay.
			if (getUUId() != null)
				unregister();
			// The cause carries the same exception code that the receiver thread checks for when
			// deciding on receive polling.
			SocketTimeoutException se = new SocketTimeoutException("Read timed out");
			se.initCause(JexExceptionManager.toJexException("JEXS3000008"));
			throw se;
		}
		if (LOG.isDebug())
		{
			if (getSocketConfig().isHexaDump())
				LOG.debug(new StringBuilder().append("\n").append(StringUtil.setMessageDump(new StringBuilder("Receive From ").append(this).toString(), receiveByte, new Date(), false)).toString());
			if (getSocketConfig().isDataLog() && (receiveByte != null))
				LOG.debug(new StringBuilder().append("[").append(new String(receiveByte)).append("]").toString());
		}
		return receiveByte;
	}

	protected void sendTransactionImpl(byte[] buff) throws IOException
	{
		sendData(buff);
	}

}
