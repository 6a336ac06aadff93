/*
 * Builds one async adapter per configured host, all sharing one data pool, and hands out sockets
 * bound to that adapter array and a send mode. initiation must run before createSocket, because
 * each socket receives whatever adapter array exists at that moment. Once the array is set,
 * initiation does nothing. destory closes every adapter, drops the array and empties the pool,
 * after which the creator can be initialized again.
 */
package jex.resource.net.socket.async.type1.old;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Map;

import jex.exception.JexRuntimeException;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.resource.net.socket.JexHostInfo;
import jex.resource.net.socket.JexSocket;
import jex.resource.net.socket.JexSocketCreator;
import jex.sys.JexSystemClassManager;
import jex.util.StringUtil;

public class JexASync1SocketCreator extends JexSocketCreator {
	private static final JexLogger LOG = JexLogFactory.getLogger(JexASync1SocketCreator.class);
	public static final String ATTRIBUTE_LISTENER = "listener";
	public static final String ATTRIBUTE_TYPE = "type";
	/**
	 * One pool is handed to every adapter, so they all share one id-to-socket map.
	 */
	private JexASync1SocketDataPool _dataPool = new JexASync1SocketDataPool();
	private JexASync1SocketAdapter[] _serverAdapter = null;
	/**
	 * Stays failover unless the type attribute says roundrobin.
	 */
	private int _nSendType = JexASync1Socket.TYPE_FAILOVER;
	
	public JexASync1SocketCreator(String id, JexHostInfo[] infos, Map<String, Object> att) {
		super(id, infos, att);
	}
	
	@Override
	public void destory() {
		if(_serverAdapter != null) {
			for(JexASync1SocketAdapter adapter : _serverAdapter) {
				// Close errors are swallowed so one failing adapter does not stop the others from
				// closing.
				try { adapter.close();	} catch(Exception e) {};
			}
			_serverAdapter = null;
		}
		_dataPool.clear();
	}

	@Override
	public JexSocket createSocket() throws UnknownHostException, IOException {
		// Each socket gets the current adapter array, the configured timeout and the send type;
		// before initiation the array passed is null.
		JexASync1Socket socket = new JexASync1Socket(_serverAdapter, getJexSocketConfig().getTimeout(), _nSendType);
		socket.initSocket(getJexSocketConfig());
		return socket;
	}
	
	@Override
	public void initiation() {
		if(_serverAdapter != null) {
			return;
		}
		try {
			// The array is assigned before the loop; if the loop throws, it is released in the
			// catch block so a later call retries.
			_serverAdapter = new JexASync1SocketAdapter[getHostInfos().length];		
			IJexASyncSocketListener listener = null;
			for(int i=0; i<_serverAdapter.length; i++) {
				listener = null;
				_serverAdapter[i] = new JexASync1SocketAdapter();
				// The listener attribute names a class loaded through JexSystemClassManager and
				// instantiated once per host, so no two adapters share a listener; a blank or
				// missing value uses the default listener.
				if(!StringUtil.isBlank((String)getAttribute(ATTRIBUTE_LISTENER))) {
					listener = (IJexASyncSocketListener)JexSystemClassManager.getClass((String)getAttribute(ATTRIBUTE_LISTENER)).newInstance();
				} else {
					listener = new JexASync1DefaultSocketListener();
				}				
				listener.setJexSocketConfig(getJexSocketConfig());				
				_serverAdapter[i].setSoketListener(listener);
				_serverAdapter[i].setHostInfo(getHostInfos()[i]);
				_serverAdapter[i].setAttribute(getAttribute());
				_serverAdapter[i].setJexSocketConfig(getJexSocketConfig());		
				_serverAdapter[i].setDataPool(_dataPool);
				// The adapter is initialized only after every setter has run, including the shared
				// pool.
				_serverAdapter[i].initiation();
				
				if(LOG.isInfo()) {
					LOG.info(getId() + " :: Config :: " + getJexSocketConfig());
					LOG.info(getId() + " :: AdapterConfig :: " + _serverAdapter[i].getJexSocketConfig());
					LOG.info(getId() + " :: HOST INFO  :: " + _serverAdapter[i].getHostInfo());
				}
			}
			// 1 = roundrobin send type
			if("roundrobin".equalsIgnoreCase((String)getAttribute(ATTRIBUTE_TYPE))) {
				// Checked once, after every adapter has initialized, ignoring case; any other
				// value or no value leaves failover in place.
				_nSendType = JexASync1Socket.TYPE_ROUND_ROBIN;
			}
		} catch(Exception e) {
			if(LOG.isError()) {
				LOG.error("JexASync5SocketCreator error", e);
			}
			// Closes the adapters built before the failure and empties the pool.
			destory();
			// The cause is rethrown unchecked, so initiation declares no checked exception.
			throw new JexRuntimeException("JEXS0000000", e);
		}
	}
}
