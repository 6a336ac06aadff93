/*
 * Builds the adapters behind async sockets and gives the same adapter array to each socket it
 * creates. initiation splits the host list into send/receive pairs and makes one adapter for each
 * pair. Each adapter gets the shared config, one shared data pool, an optional poller and a data
 * listener before it starts. The poller and listener come from the "polling" and "listener" config
 * entries, given as instances or class names. A send_type of "roundrobin" replaces failover, and
 * destory destroys every adapter and clears the pool.
 */
package jex.resource.net.socket.async;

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

/**
 * 서비스 호출 방식이 비동기 소켓인 것은 이 클래스를 상속한다.
 */
public abstract class JexAbstractASyncSocketCreator extends JexSocketCreator {

	protected final static JexLogger LOG = JexLogFactory.getLogger(JexAbstractASyncSocketCreator.class);
	
	/**
	 * One pool serves all adapters, so a reply on any adapter's receive connection can find a
	 * request sent through another.
	 */
	protected JexASyncSocketDataPool _dataPool = new JexASyncSocketDataPool();
	protected IJexASyncSocketAdapter[] _serverAdapter = null;
	
	protected int _nSendType = JexASyncSocket.TYPE_FAILOVER;

	/**
	 * 생성자
	 * 
	 * @param id 아이디
	 * @param infos 호스트 정보
	 * @param att 속성 정보
	 */
	public JexAbstractASyncSocketCreator(String id, JexHostInfo[] infos,
			Map<String, Object> att) {
		super(id, infos, att);
	}

	/**
	 * {@inheritDoc}
	 */
	public void destory() {
		if(_serverAdapter!=null){
			// Each adapter's errors are ignored so one failure does not stop the rest from being
			// destroyed.
			for(IJexASyncSocketAdapter adapter : _serverAdapter){
				try{
					adapter.destroy();
				}catch(Exception e){}
			}
			_serverAdapter = null;
		}
		if(_dataPool!=null){
			_dataPool.clear();
			_dataPool = null;
		}
	}

	public IJexASyncSocketAdapter[] getJexASyncSocketAdapter(){
		return _serverAdapter;
	}
	
	public int getSendType(){
		return _nSendType;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public JexSocket createSocket() throws UnknownHostException, IOException {
		// Every socket gets the whole adapter array, the config timeout and the current send type;
		// before initiation the array is null.
		JexASyncSocket socket = new JexASyncSocket(getJexASyncSocketAdapter(), getJexSocketConfig().getTimeout(), getSendType());
		socket.initSocket(getJexSocketConfig());
		
		return socket;
	}

	public void initiation() {
		// Once adapters exist, further calls do nothing.
		if (_serverAdapter != null) {
			return;
		}
		try {
			if(LOG.isInfo()){
				LOG.info(new StringBuilder().append(getId()).append(" :: Config        :: ").append(getJexSocketConfig()).toString());
			}
			// 송신/수신 호스트 정보 한 쌍마다 Adapter 하나를 생성한다.
			_serverAdapter = new IJexASyncSocketAdapter[getHostInfos().length / 2];
			int nHostNum = 0;
			
			IJexASyncSocketPolling polling = null;

			for (int i = 0; i < _serverAdapter.length; i++) {
				_serverAdapter[i] = createASyncSocketAdapter(); // ASyncSocketAdapter 생성
				_serverAdapter[i].setId(new StringBuilder().append(getId()).append("[").append(i).append("]").toString());
				_serverAdapter[i].setSendHostInfo(getHostInfos()[nHostNum++]);
				_serverAdapter[i].setReceiveHostInfo(getHostInfos()[nHostNum++]);

				_serverAdapter[i].setJexSocketConfig(getJexSocketConfig());
				_serverAdapter[i].setSocketDataPool(_dataPool);

				// createPolling already links the poller to the adapter and starts its thread,
				// before the adapter itself is started.
				polling = createPolling(_serverAdapter[i]);
				if (polling != null) {
					_serverAdapter[i].setJexASyncSocketPolling(polling);
				}

				_serverAdapter[i].setJexASyncSocketDataListener(createDataListener());
				
				// Started last, once config, pool, poller and listener are all set, since incoming
				// data goes straight to the listener.
				initiation(_serverAdapter[i]);
				
				if(LOG.isInfo()){
					LOG.info(new StringBuilder().append(getId()).append(" :: Adapter       :: ").append(_serverAdapter[i].getClass()).toString());
					LOG.info(new StringBuilder().append(getId()).append(" :: AdapterConfig :: ").append(_serverAdapter[i].getJexSocketConfig()).toString());
					LOG.info(new StringBuilder().append(getId()).append(" :: SEND          :: ").append(_serverAdapter[i].getSendHostInfo()).toString());
					LOG.info(new StringBuilder().append(getId()).append(" :: RECEIVE       :: ").append(_serverAdapter[i].getReceiveHostInfo()).toString());
					LOG.info(new StringBuilder().append(getId()).append(" :: POLLING       :: ").append(polling).toString());
				}
			}

			// The match ignores case; any other value or none keeps failover.
			if("roundrobin".equalsIgnoreCase((String)getAttribute("send_type"))){
				_nSendType = JexASyncSocket.TYPE_ROUND_ROBIN;
			}
		} catch (Exception e) {
			if(LOG.isError()){
				LOG.error("JexASyncSocketCreator error", e);
			}
			// Any failure aborts with a runtime exception. Adapters already built are destroyed, so a
			// later call builds them again.
			if(_serverAdapter!=null){
				for(IJexASyncSocketAdapter adapter : _serverAdapter){
					try{
						if(adapter!=null){
							adapter.destroy();
						}
					}catch(Exception ex){}
				}
				_serverAdapter = null;
			}
			throw new JexRuntimeException("JEXS0000000", e);
		}
	}

	/**
	 * Lets subclasses change how each adapter is started.
	 */
	protected void initiation(IJexASyncSocketAdapter adapter){
		adapter.initiation();
	}
	/**
	 * ASyncSocketAdapter를 생성하여 리턴한다.
	 * 
	 * @return ASyncSocketAdapter
	 */
	public abstract IJexASyncSocketAdapter createASyncSocketAdapter();

	/**
	 * Polling 객체를 생성해서 설정한다.
	 * 
	 * @param adapter
	 * @return Polling 객체
	 */
	protected IJexASyncSocketPolling createPolling(IJexASyncSocketAdapter adapter) {
		// The entry may be a ready instance or a class name; missing or blank means the adapter
		// runs without a poller.
		Object objClass = getJexSocketConfig().getConfig().get("polling");
		IJexASyncSocketPolling result = null;
		
		try {
			if(objClass instanceof IJexASyncSocketPolling) {
				result = (IJexASyncSocketPolling)objClass;
			} else if(!StringUtil.isBlank(objClass)) {
				result = (IJexASyncSocketPolling)JexSystemClassManager.getClass(
					objClass.toString().trim()).newInstance();
			}
			
			if(result!=null){
				// The poller gets the whole config map as its attributes, so its initiation finds
				// a map and starts its thread.
				result.setAttribute(getJexSocketConfig().getConfig());
				result.setJexASyncSocketAdapter(adapter);
				result.initiation();
			}
		} catch (Throwable t) {
			// Errors are only logged; a failure before the instance exists leaves result null.
			if(LOG.isError()){
				LOG.error(t);
			}
		}

		return result;
	}
	
	protected IJexASyncSocketDataListener createDataListener(){
		Object objClass = getJexSocketConfig().getConfig().get("listener");
		IJexASyncSocketDataListener result = null;
		
		try {
			if(objClass instanceof IJexASyncSocketDataListener){
				result = (IJexASyncSocketDataListener)objClass;
			}else if(objClass!=null){
				String strClass = objClass.toString();
				if(!StringUtil.isBlank(strClass)){
					result = (IJexASyncSocketDataListener)JexSystemClassManager.getClass(strClass.trim()).newInstance();
				}
			}
			
			// Falls back to the default listener when none is configured, so each adapter gets a
			// listener.
			if(result==null){
				result = new JexASyncSocketDefaultDataListener();
			}
			result.setJexSocketConfig(getJexSocketConfig());
		} catch (Throwable t) {
			if(LOG.isError()){
				LOG.error(t);
			}
			// Any failure, such as a bad class name, also ends with the default listener.
			result = new JexASyncSocketDefaultDataListener();
			result.setJexSocketConfig(getJexSocketConfig());
		}
		
		return result;
	}
}
