/*
 * Builds the adapters that async5 sockets send through and receive on, and hands the whole array
 * to each new socket. Host infos are read in pairs, sender first and receiver second, and each
 * pair gets one adapter (the class named by the adapter attribute, or the default one), one data
 * sender and a server socket. Pairs with the same receive host share one server socket, and all
 * adapters share one data pool. initiation must run before createSocket, since createSocket passes
 * the adapter array as it stands; destory closes the adapters and empties the pool.
 */
package jex.resource.net.socket.async5;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import jex.exception.JexRuntimeException;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.resource.net.socket.JexHostInfo;
import jex.resource.net.socket.JexSocket;
import jex.resource.net.socket.JexSocketCreator;
import jex.resource.net.socket.nio.server.JexServerSocket;
import jex.sys.JexSystemClassManager;
import jex.util.StringUtil;

public class JexASync5SocketCreator extends JexSocketCreator {
	
	private static final JexLogger LOG = JexLogFactory.getLogger(JexASync5SocketCreator.class);
	public static final String ATTRIBUTE_ADAPTER = "adapter";
	public static final String ATTRIBUTE_TYPE = "type";
	private JexASync5SocketDataPool _dataPool = new JexASync5SocketDataPool();
	private JexASync5SocketAdapter[] _serverAdapter = null;
	/**
	 * Send mode given to every created socket; it stays failover unless the type attribute equals
	 * roundrobin, which initiation checks only after all adapters are built.
	 */
	private int _nSendType = JexASync5Socket.TYPE_FAILOVER;
	
	public JexASync5SocketCreator(String strSocketID, JexHostInfo[] hostInfos, Map<String, Object> att) {
		super(strSocketID, hostInfos, att);
	}

	/**
	 * A close error on one adapter is swallowed so the rest still close, and the pool is cleared
	 * even when no adapters exist.
	 */
	public void destory() {
		if (_serverAdapter != null) {
			for(JexASync5SocketAdapter adapter : _serverAdapter){
				try{
					adapter.close();
				} catch(Exception e) {}
			}
			_serverAdapter = null;
		}
		_dataPool.clear();
	}

	public JexSocket createSocket() throws UnknownHostException, IOException {
		
		JexASync5Socket socket = new JexASync5Socket(_serverAdapter, getJexSocketConfig().getTimeout(), _nSendType);
		socket.initSocket(getJexSocketConfig());
		return socket;
	}

	public void initiation() {
		// Adapters that already exist make repeated calls return at once; a failed call clears
		// them through destory, so the next call starts over.
		if (_serverAdapter != null) {
			return;
		}
		try {
			// Integer division: with 5 host infos, 2 adapters are built and the fifth entry is
			// never read.
			_serverAdapter = new JexASync5SocketAdapter[getHostInfos().length / 2];
			JexASync5DataSender sender = null;
			JexServerSocket serverSocket = null;
			// 같은 수신 호스트정보에는 하나의 서버 소켓만 생성되어 공유된다.
			Map<String, JexServerSocket> mapTmp = new HashMap<String, JexServerSocket>();
			
			int nHostNum = 0;
			JexHostInfo sendInfo = null;
			JexHostInfo reciveInfo = null;
			
			for (int i = 0; i < _serverAdapter.length; i++) {
				if (!StringUtil.isBlank((String) getAttribute(ATTRIBUTE_ADAPTER))) {
					_serverAdapter[i] = (JexASync5SocketAdapter) JexSystemClassManager.getClass((String) getAttribute(ATTRIBUTE_ADAPTER)).newInstance();
				} else {
					_serverAdapter[i] = new JexASync5SocketAdapterImpl();
				}
				
				// Pair i reads entries 2i for sending and 2i+1 for receiving; for i = 1 these are
				// entries 2 and 3.
				sendInfo = getHostInfos()[nHostNum++];
				reciveInfo = getHostInfos()[nHostNum++];
				
				// sender 생성
				sender = new JexASync5DataSender(sendInfo);
				
				// serverSocket 생성
				serverSocket = mapTmp.get(reciveInfo.toString());
				
				// Only the adapter of the first pair with a given receive host is set as that
				// server socket's event adapter; later pairs hold the socket but are not its event
				// adapter.
				if (serverSocket == null) {
					serverSocket = JexServerSocket.createPlainServerSocket(
						reciveInfo.getHostIP(),
						reciveInfo.getHostPort(),
						5);

					serverSocket.setEventAdapter(_serverAdapter[i]);

					serverSocket.bind(false);
					mapTmp.put(reciveInfo.toString(), serverSocket);
				}

				_serverAdapter[i].setAttribute(getAttribute());
				_serverAdapter[i].setJexSocketConfig(getJexSocketConfig());
				_serverAdapter[i].setDataSender(sender);
				_serverAdapter[i].setServerSocket(serverSocket);
				// Every adapter gets the same pool instance, so anything registered through one
				// adapter is visible to all.
				_serverAdapter[i].setDataPool(_dataPool);
				_serverAdapter[i].initiation();
				if (LOG.isInfo()) {
					LOG.info(getId() + " :: Config :: " + getJexSocketConfig());
					LOG.info(getId() + " :: AdapterConfig :: " + _serverAdapter[i].getJexSocketConfig());
					LOG.info(getId() + " :: SEND :: " + sendInfo);
					LOG.info(getId() + " :: RECEIVE :: " + reciveInfo);
				}
			}
			// send socket을 전부 생성후 설정
			if ("roundrobin".equalsIgnoreCase((String) getAttribute(ATTRIBUTE_TYPE))) {
				_nSendType = JexASync5Socket.TYPE_ROUND_ROBIN;
			}
		} catch (Exception e) {
			if (LOG.isError()) {
				LOG.error("JexASync5SocketCreator error", e);
			}	
			// Any failure is rethrown after the adapters created before the failure are closed
			// and _serverAdapter is cleared, so a later initiation call starts over.
			destory();
			throw new JexRuntimeException("JEXS0000000", e);
		}
	}
}
