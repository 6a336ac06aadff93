/*
 * Base for an adapter that holds one send and one receive connection to a host pair and matches
 * replies to waiting requests. send registers the request socket in the data pool under a UUID
 * that the config reads from the bytes, then writes on the send reader. setReceiveData looks up
 * the UUID of an incoming buffer. The buffer goes either to the waiting socket through
 * processRegisteData or to processUnregisteData. Subclasses create both readers on demand, and
 * each must pass the listener's handshake before it is kept. A reader dropped after a failure is
 * reopened by the next call. destroy stops polling, the receiver, both readers and an
 * IJexASyncSocketDataListener2 listener.
 */
package jex.resource.net.socket.async;

import java.io.IOException;

import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.resource.net.socket.JexHostInfo;
import jex.resource.net.socket.JexSocketConfig;
import jex.resource.net.socket.JexSocketReader;

public abstract class JexAbstractASyncSocketAdapter
		implements IJexASyncSocketAdapter {
	protected final static JexLogger LOG = JexLogFactory
			.getLogger(JexAbstractASyncSocketAdapter.class);

	private JexSocketConfig _config = null;

	private JexHostInfo _hostInfoRecieve = null;
	private JexHostInfo _hostInfoSend = null;

	private JexASyncDefaultSocketDataReceiver _receiver = null;
	private String _strId = null;

	/**
	 * The clock starts at construction, so the first poll waits a full interval after the adapter
	 * is created.
	 */
	private long _lSendTime = System.currentTimeMillis();

	protected JexASyncSocketDataPool _dataPool = null;

	private JexSocketReader _sendReader = null;
	private JexSocketReader _receiverReader = null;
	private IJexASyncSocketPolling _polling = null;

	private IJexASyncSocketDataListener _listener = null;

	/**
	 * {@inheritDoc}
	 */
	public void setId(String id) {
		_strId = id;
	}

	/**
	 * {@inheritDoc}
	 */
	public String getId() {
		return _strId;
	}

	/**
	 * {@inheritDoc}
	 */
	public void initiation() {
		// getReceiver creates the receiver on its first call, so starting it here is the only
		// setup initiation does.
		initReceiver();
	}

	protected void initReceiver() {
		if (getReceiver() != null) {
			getReceiver().start();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void setSocketDataPool(JexASyncSocketDataPool pool) {
		_dataPool = pool;
	}

	/**
	 * {@inheritDoc}
	 */
	public JexASyncSocketDataPool getSocketDataPool() {
		return _dataPool;
	}

	/**
	 * {@inheritDoc}
	 */
	public JexSocketConfig getJexSocketConfig() {
		return _config;
	}

	/**
	 * {@inheritDoc}
	 */
	public void setReceiveData(byte[] buff) {
		if (buff == null) {
			return;
		}

		// Example: a reply whose bytes give UUID "A" while a socket was registered under "A"
		// reaches processRegisteData with that socket. If nothing is found for "A", or no UUID can
		// be read, the buffer reaches processUnregisteData.
		JexASyncSocket socket = unregister(buff);

		if (socket != null) {
			getJexASyncSocketDataListener().processRegisteData(this, socket,
					buff);
		} else {
			getJexASyncSocketDataListener().processUnregisteData(this, buff);
		}
	}

	protected JexASyncSocket unregister(byte[] buff) {
		String strUUId = getUUId(buff);

		if (strUUId != null) {
			JexASyncSocket result = getSocketDataPool().unregister(strUUId);
			if (result != null) {
				// The reply is stored on the socket before it is returned, so the socket already
				// holds it when the listener gets it.
				result.setReciveData(buff);
				return result;
			}
		}

		return null;
	}

	public String getUUId(byte[] buff) {
		// Requests and replies are matched only by what JexSocketConfig.toTRXUUId reads from their
		// bytes, so both must carry the same id there.
		return getJexSocketConfig().toTRXUUId(buff);
	}

	/**
	 * {@inheritDoc}
	 */
	public void setJexSocketConfig(JexSocketConfig config) {
		_config = config;
	}

	/**
	 * {@inheritDoc}
	 */
	public JexHostInfo getReceiveHostInfo() {
		return _hostInfoRecieve;
	}

	/**
	 * {@inheritDoc}
	 */
	public JexHostInfo getSendHostInfo() {
		return _hostInfoSend;
	}

	/**
	 * {@inheritDoc}
	 */
	public void setReceiveHostInfo(JexHostInfo info) {
		_hostInfoRecieve = info;
	}

	/**
	 * {@inheritDoc}
	 */
	public void setSendHostInfo(JexHostInfo info) {
		_hostInfoSend = info;
	}

	/**
	 * {@inheritDoc}
	 */
	public void register(JexASyncSocket asyncSocket) {
		if (LOG.isDebug()) {
			LOG.debug(getClass()
					+ ":register(JexASyncSocket asyncSocket) :: "
					+ asyncSocket.getUUId());
		}
		// This overload keys the pool by the socket's own UUID; the byte-based overload reads the
		// key from the request.
		getSocketDataPool().register(asyncSocket.getUUId(), asyncSocket);
	}

	protected void register(byte[] buff, JexASyncSocket asyncSocket) {
		String strUUId = getUUId(buff);

		if (LOG.isDebug()) {
			LOG.debug(getClass()
					+ ":register(byte[] buff, JexASyncSocket asyncSocket) :: "
					+ strUUId);
		}

		// The socket takes the UUID read from the request, so its UUID and its pool key are equal
		// and the reply lookup finds it. With no UUID the socket is not registered and its reply
		// cannot be matched.
		if (strUUId != null) {
			asyncSocket.setUUId(strUUId);
			getSocketDataPool().register(strUUId, asyncSocket);
		} else {
			if (LOG.isError()) {
				LOG.error(getClass()
						+ ":register(byte[] buff, JexASyncSocket asyncSocket) :: UUID Null ::"
						+ asyncSocket.getUUId() + new String(buff));
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void unregister(JexASyncSocket asyncSocket) {
		getSocketDataPool().unregister(asyncSocket.getUUId());
	}

	/**
	 * {@inheritDoc}
	 */
	public void send(byte[] buff, JexASyncSocket socket) throws IOException {
		if (socket != null) {
			// 데이터 응답을 받을 socket이므로 데이터 풀에 등록한다.
			register(buff, socket);
		}

		JexSocketReader reader = null;
		try {
			reader = getSendJexSocketReader();
			if (reader == null) {
				throw new IOException("send socket reader not created");
			}
			reader.send(buff, true);
			// A completed send pushes the next poll back by a full send interval.
			updateLastSendTime();
		} catch (IOException e) {
			// On an IO failure the send connection is dropped so the next send opens a new one.
			// The exception still reaches the caller, and the socket leaves the data pool.
			closeFailedSendJexSocketReader(reader);
			if (socket != null && socket.getUUId() != null) {
				unregister(socket);
			}
			throw e;
		}
	}

	/**
	 * Only the reader this send used is closed; if another thread has already replaced it, the new
	 * reader is kept. Being synchronized orders this with getSendJexSocketReader.
	 */
	private synchronized void closeFailedSendJexSocketReader(JexSocketReader reader) {
		if (_sendReader == reader) {
			closeSendJexSocketReader();
		}
	}

	protected JexASyncDefaultSocketDataReceiver getReceiver() {
		if (_receiver == null) {
			_receiver = new JexASyncDefaultSocketDataReceiver(this);
		}

		return _receiver;
	}

	/**
	 * 핸드 쉐이킹 처리
	 * 
	 * @param send send/receive 인지에 대한 플래그.
	 */
	public boolean handshake(JexSocketReader reader, boolean send)
			throws IOException {
		// With no listener, every handshake passes.
		if (getJexASyncSocketDataListener() != null) {
			return getJexASyncSocketDataListener().handshake(reader, send);
		}

		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	public void destroy() {
		if (_polling != null) {
			// The poller is stopped first so its thread stops checking and closing the send reader
			// while destroy closes the readers.
			_polling.stopPolling();
			_polling = null;
		}

		if (_receiver != null) {
			_receiver.destory();
			_receiver = null;
		}

		closeReceiverJexSocketReader();
		closeSendJexSocketReader();
		
		// Only listeners implementing IJexASyncSocketDataListener2 have destory, so others are
		// left as they are.
		if (getJexASyncSocketDataListener() instanceof IJexASyncSocketDataListener2) {
			((IJexASyncSocketDataListener2)getJexASyncSocketDataListener()).destory();
		}

	}

	/**
	 * {@inheritDoc}
	 */
	public long getLastSendTime() {
		return _lSendTime;
	}

	/**
	 * {@inheritDoc}
	 */
	public void updateLastSendTime() {
		_lSendTime = System.currentTimeMillis();

	}

	/**
	 * {@inheritDoc}
	 */
	public IJexASyncSocketPolling getJexASyncSocketPolling() {
		return _polling;
	}

	/**
	 * {@inheritDoc}
	 */
	public synchronized JexSocketReader getReceiverJexSocketReader()
			throws IOException {
		// Synchronized, so callers at the same time share one receive reader rather than each
		// opening a connection.
		if (_receiverReader == null) {
			JexSocketReader reader = createReceiverJexSocketReader();

			if (reader == null) {
				return null;
			}

			// On a failed handshake or timeout setting the reader is closed below and never
			// stored, so a later call connects again.
			try {
				if (!handshake(reader, false)) {
					throw new IOException("handshake faild");
				}

				// Example: a receive_polling_time of 30000 gives the reader a 30 second read
				// timeout; -1 or no poller leaves the timeout unset.
				if (getJexASyncSocketPolling() != null
						&& getJexASyncSocketPolling().getReceivePollingTime() != -1) {
					reader.setSoTimeout(getJexASyncSocketPolling()
							.getReceivePollingTime());
				}
			} catch (IOException e) {
				try {
					reader.close();
				} catch (Throwable t) {
				}
				throw e;
			}

			if (LOG.isInfo()) {
				LOG.info(new StringBuilder().append("ASyncSocket Receiver Socket Connect :: ").append(reader).append("::")
						.append(getReceiveHostInfo()).toString());
			}
			
			// The reader is kept only after the handshake and timeout steps have succeeded.
			_receiverReader = reader;
		}

		return _receiverReader;
	}

	/**
	 * {@inheritDoc}
	 */
	public synchronized JexSocketReader getSendJexSocketReader()
			throws IOException {
		// Creation, the handshake and storing the reader happen under the same lock as
		// closeSendJexSocketReader, so a close cannot slip in between them.
		if (_sendReader == null) {
			JexSocketReader reader = createSendJexSocketReader();

			if (reader == null) {
				return null;
			}

			try {
				if (!handshake(reader, true)) {
					throw new IOException("handshake faild");
				}
			} catch (IOException e) {
				try {
					reader.close();
				} catch (Throwable t) {
				}
				throw e;
			}

			if (LOG.isInfo()) {
				LOG.info(new StringBuilder().append("ASyncSocket Send Socket Connect :: ").append(reader).append("::")
						.append(getSendHostInfo()).toString());
			}
			
			reader.setJexSocketConfig(getJexSocketConfig());
			
			_sendReader = reader;
		}

		return _sendReader;
	}

	/**
	 * {@inheritDoc}
	 */
	public void closeReceiverJexSocketReader() {
		if (_receiverReader != null) {
			try {
				_receiverReader.close();
			} catch (Throwable t) {
			}
			// Close errors are ignored and the field is cleared anyway, so the next
			// getReceiverJexSocketReader connects again.
			_receiverReader = null;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public synchronized void closeSendJexSocketReader() {
		if (_sendReader != null) {
			try {
				_sendReader.close();
			} catch (Throwable t) {
			}
			// Clearing the field is what makes the next send or poll open a new send connection.
			_sendReader = null;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void setJexASyncSocketPolling(IJexASyncSocketPolling polling) {
		_polling = polling;
	}

	public void setJexASyncSocketDataListener(
			IJexASyncSocketDataListener listener) {
		_listener = listener;
	}

	public IJexASyncSocketDataListener getJexASyncSocketDataListener() {
		// setReceiveData calls the listener without a null check, so one must be set before data
		// arrives; the creator always sets one.
		return _listener;
	}

	/**
	 * ASyncSocket Stage 를 리턴한다.
	 * 
	 * @return ASyncSocket Stage
	 */
	public abstract int getState();

	/**
	 * Socket Reader 를 생성해서 리턴한다.
	 * 
	 * @return Socket Reader
	 * @throws IOException
	 */
	public abstract JexSocketReader createReceiverJexSocketReader()
			throws IOException;

	/**
	 * Socket Reader 를 생성해서 리턴한다.
	 * 
	 * @return Socket Reader
	 * @throws IOException
	 */
	public abstract JexSocketReader createSendJexSocketReader()
			throws IOException;
}
