package jex.resource.net.socket.async5;

import java.nio.channels.ByteChannel;
import java.util.Map;

/**
 * [Socket 비동기 Polling Interface]
 * 초기화(Polling 시작시 호출) -> start
 * -> isPollingData(수신데이터가 Polling 데이터인지 체크)
 * 
 */
public interface IJexASync5SocketPolling {
	/**
	 * 초기화(Polling 시작시 호출)
	 * @param adapter
	 * @param attribute
	 */
	public void initiation(JexASync5SocketAdapter adapter,Map<String, Object> attribute);
	/**
	 * Polling 시작(Adapter.initiation 에서 호출된다)
	 */
	public void start();
	/**
	 * Polling 종료(Adapter.close 에서 호출된다)
	 */
	public void stop();
	
	/**
	 * 수신 데이터가 Polling 데이터이면 true
	 */
	public boolean isPollingData(ByteChannel input,byte[] buff);
}
