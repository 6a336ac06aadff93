package jex.resource.net.socket.async.type1.old;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import jex.exception.IJexExceptionInfo;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.resource.net.socket.JexHostInfo;
import jex.resource.net.socket.JexSocketConfig;
import jex.sys.excepiton.JexExceptionManager;
import jex.util.JexTRUtil;
import jex.util.JexUtil;

/**
 * 
 * 비동기화 요청과 연결하기 위한 adapter / 요청과 응답을 연결하는 역할을 수행
 * 
 */
public class JexASync1SocketAdapter {

	/** Log */
	protected static final JexLogger LOG = JexLogFactory
			.getLogger(JexASync1SocketAdapter.class);

	// MAP의 역할을 수행
	private JexASync1SocketDataPool _dataPool = null;

	/** config */
	private JexSocketConfig _config = null;

	/** HostInfo */
	private JexHostInfo _hostInfo = null;

	/** DataSender */
	private JexASync1DataSender _dataSender = null;

	/** DataReceiver */
	private JexASync1DataReceiver _receiver = null;

	/** 마지막 전송시간 */
	private long _lLastSendTime = -1L;

	/** 마지막수신시간 */
	private long _lLastReciveTime = -1L;

	/** Listener Object */
	private IJexASyncSocketListener _listener = null;

	/** attribute */
	private Map<String, Object> _attribute = new HashMap<String, Object>();

	/**
	 * set attribute info
	 * 
	 * @param att Map
	 */
	public void setAttribute(Map<String, Object> att) {
		// A null map is ignored; entries are merged in and overwrite existing keys.
		if (att != null) {
			_attribute.putAll(att);
		}
	}

	/**
	 * 
	 * @return
	 */
	public Map<String, Object> getAttribute() {
		return _attribute;
	}

	/**
	 * 수신시간을설정
	 */
	public void updateReciveTime() {
		_lLastReciveTime = System.currentTimeMillis();
	}

	/**
	 * 전송시간을설정
	 */
	public void updateSendTime() {
		_lLastSendTime = System.currentTimeMillis();
	}

	/**
	 * Creates the sender and starts the receiver thread
	 */
	public void initiation() {

		if (LOG.isInfo())
			LOG.info(this.getClass().getName() + "::init");

		// The sender must exist before the receiver starts, because the receiver thread reads
		// through getDataSender at once.
		_dataSender = new JexASync1DataSender(getHostInfo(), getSocketListener());
		_receiver = new JexASync1DataReceiver(this);
		_receiver.start();
	}

	/**
	 * 전문을 전송하고 전송시간을 갱신
	 * 
	 * @param buff
	 * @param asyncSocket
	 * @throws IOException 
	 */
	public void send(byte[] buff, JexASync1Socket asyncSocket) throws IOException {
	    // Registration comes before the send so a fast reply already finds its socket in the pool.
	    if (asyncSocket != null)
	        register(buff, asyncSocket);

		try {
			getDataSender().sendData(buff);
		} catch (IOException e) {
			if (asyncSocket != null)
				unregister(asyncSocket);
			throw e;
		}
		// The send time is updated only after a successful send.
		updateSendTime();
	}

	/**
	 * @return
	 */
	protected JexASync1DataSender getDataSender() {
		return _dataSender;
	}

	/**
	 * 마지막 전송시간을 확인
	 * 
	 * @return
	 */
	public long getLastSendTime() {
		return _lLastSendTime;
	}

	/**
	 * 마지막 수신시간을 확인
	 * 
	 * @return
	 */
	public long getLastRecieveSendTime() {
		return _lLastReciveTime;
	}

	/**
	 * read
	 * 
	 * @throws IOException
	 */
	protected void read() throws IOException {

		if (LOG.isDebug())
			LOG.debug("Socket Read");

		byte[] buffRead = null;
		try {

			// The configured number of bytes is skipped before every message.
			if (getJexSocketConfig().getSkipBytes() > 0) {
				if (LOG.isInfo())
					LOG.debug("Skip byte["
							+ getJexSocketConfig().getSkipBytes() + "]");
				JexUtil.skipStream(getDataSender().getInputStream(),
						getJexSocketConfig().getSkipBytes());
			}

			// With a length mask the message is read by its length header; otherwise loadStream
			// runs with -1.
			if (getJexSocketConfig().getLengthMaskSize() > 0) {

				buffRead = JexTRUtil.loadStreamHeader(getJexSocketConfig()
						.getLengthMaskSize(), getJexSocketConfig()
						.getLengthPosition(), getJexSocketConfig()
						.isLengthPlus(), getDataSender().getInputStream());

			} else {

				buffRead = JexUtil.loadStream(getDataSender().getInputStream(),
						-1);

			}
			
			// Polling data is consumed here: it reaches no socket and does not update the receive
			// time.
			if(getSocketListener().isPollingData(getDataSender().getJexSocketReader(), buffRead, true)) {
				return;
			}
			
			setReciveData(buffRead);

		} catch (IOException t) {

			Throwable orgT = JexExceptionManager.getOriginalException(t);

			// on read timeout, polling decides whether the connection is kept
			if (orgT instanceof IJexExceptionInfo) {
				IJexExceptionInfo info = (IJexExceptionInfo) orgT;
				// Only JEXS3000008 goes to the listener's polling check; a true result keeps the
				// connection and returns normally. Any other error, or false, closes the sender
				// and rethrows, so the receiver waits before its next read.
				if ("JEXS3000008"
						.equals(info.getCode())) {
					if (getSocketListener().polling(
							getDataSender().getJexSocketReader()))
						return;
				}
			}

			if (LOG.isError())
				LOG.error(t);
			closeSocket();

			throw t;
		}
	}

	/**
	 * @param buff
	 */
	protected void setReciveData(byte[] buff) {

		// The receive time is updated even when buff is null.
		updateReciveTime();
		if (buff != null) {

			// On a match, unregister(byte[]) stores the reply on the socket.
			JexASync1Socket socket = unregister(buff);

			if (socket == null) {
				// Replies with no UUID or no waiting socket, such as one that timed out, go to the
				// listener.
				getSocketListener().processUnregisteData(buff);
			}
		}

	}

	/**
	 * 
	 * @return
	 */
	public JexSocketConfig getJexSocketConfig() {
		return _config;
	}

	/**
	 * config 설정
	 * 
	 * @param config
	 */
	protected void setJexSocketConfig(JexSocketConfig config) {
		_config = config;
	}

	/**
	 * @param info
	 */
	protected void setHostInfo(JexHostInfo info) {
		_hostInfo = info;
	}

	/**
	 * @return
	 */
	public JexHostInfo getHostInfo() {
		return _hostInfo;
	}

	/**
	 * @param listener
	 */
	protected void setSoketListener(IJexASyncSocketListener listener) {
		_listener = listener;
	}

	/**
	 * @return
	 */
	public IJexASyncSocketListener getSocketListener() {
		return _listener;
	}

	/**
	 * 데이터풀객체를 반환
	 * 
	 * @return
	 */
	protected JexASync1SocketDataPool getDataPool() {
		return _dataPool;
	}

	/**
	 * 데이터풀객체를 설정
	 * 
	 * @param pool
	 */
	protected void setDataPool(JexASync1SocketDataPool pool) {
		_dataPool = pool;
	}

	/**
	 * register async socket
	 * 
	 * @param asyncSocket
	 */
	protected void register(byte[] buff, JexASync1Socket asyncSocket) {
		// With a null UUID the socket is not registered, so its reply ends in
		// processUnregisteData.
		String strUUId = getSocketListener().getUUId(buff);
		if (strUUId != null) {
			asyncSocket.setUUId(strUUId);
			getDataPool().register(strUUId, asyncSocket);
		}
	}

	/**
	 * unregister async socket
	 * 
	 * @param asyncSocket
	 */
	protected void unregister(JexASync1Socket asyncSocket) {
		if (asyncSocket.getUUId() != null) {
			getDataPool().unregister(asyncSocket.getUUId());
		}
	}

	/**
	 * unregister async socket
	 * 
	 * @param buff byte[]
	 */
	protected JexASync1Socket unregister(byte[] buff) {
		String strUUId = getSocketListener().getUUId(buff);

		if (strUUId != null) {

			JexASync1Socket result = getDataPool().unregister(strUUId);

			if (result != null) {
				result.setReciveData(buff);
				return result;
			}
		}

		return null;
	}

	/**
	 * closeSocket
	 */
	private void closeSocket() {
		if (_dataSender != null) {
			try {
				_dataSender.close();
			} catch (Throwable t) {
			}
		}
	}

	/**
	 * Close
	 */
	public void close() {

		// The receiver is stopped before the sender closes, so its loop ends and does not keep
		// reading.
		if (_receiver != null) {
			try {
				_receiver.close();
			} catch (Throwable t) {

			}
			_receiver = null;
		}

		closeSocket();

		// After close, getDataSender returns null.
		_dataSender = null;
	}

}
