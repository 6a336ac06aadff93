package jex.resource.net.socket.async;

import java.io.IOException;

import jex.resource.net.socket.JexHostInfo;
import jex.resource.net.socket.JexSocketConfig;
import jex.resource.net.socket.JexSocketReader;

/**
 * 비동기 어답터의 인터페이스 클래스 <br>
 * 
 */
public interface IJexASyncSocketAdapter
{
	/** Socket 접속안됨 */
	public static final int SOCKET_STATE_INIT = 0;

	/** Socket 접속됨 */
	public static final int SOCKET_STATE_CONNECTION = 1;

	/** Socket 종료됨 */
	public static final int SOCKET_STATE_DISCONNECTION = 2;

	/** Adapter Close 됨 */
	public static final int SOCKET_STATE_DESTORY = 3;

	/** Socket 오류시 */
	public static final int SOCKET_STATE_ERROR = 4;

	/**
	 * Sets this adapter's id. For the state codes above, JexASyncSocket sends only through an
	 * adapter whose getState() returns SOCKET_STATE_INIT or SOCKET_STATE_CONNECTION. An adapter in
	 * DISCONNECTION, DESTORY or ERROR is skipped in both fail over and round robin, so a state
	 * must be reported correctly or that adapter never receives traffic. The receiver thread
	 * passes every frame that the polling class does not claim to setReceiveData.
	 */
	public void setId(String strId);

	/**
	 * 초기값을 설정한다.
	 */
	public void initiation();

	/**
	 * Sender 취득
	 * 
	 * @return
	 * @throws IOException
	 */
	public JexSocketReader getSendJexSocketReader() throws IOException;

	/**
	 * Sender 종료
	 */
	public void closeSendJexSocketReader();

	/**
	 * Receiver 취득
	 * 
	 * @return
	 * @throws IOException
	 */
	public JexSocketReader getReceiverJexSocketReader() throws IOException;

	/**
	 * Receiver 종료
	 */
	public void closeReceiverJexSocketReader();

	/**
	 * 설정 저장
	 * 
	 * @param config
	 */
	public void setJexSocketConfig(JexSocketConfig config);

	/**
	 * 데이터 전송 HostInfo 설정
	 * 
	 * @param hostInfo
	 */
	public void setSendHostInfo(JexHostInfo hostInfo);

	/**
	 * 데이터 전송 HostInfo 취득
	 * 
	 * @return
	 */
	public JexHostInfo getSendHostInfo();

	/**
	 * 데이타 수신 HostInfo 설정
	 * 
	 * @param hostInfo
	 */
	public void setReceiveHostInfo(JexHostInfo hostInfo);

	/**
	 * 데이터 수신 HostInfo 취득
	 * 
	 * @return
	 */
	public JexHostInfo getReceiveHostInfo();

	/**
	 * 데이터 수신 설정을 취득한다.
	 * 
	 * @return
	 */
	public JexSocketConfig getJexSocketConfig();

	/**
	 * 수신 데이터 전달
	 * 
	 * @param buff
	 */
	public void setReceiveData(byte[] buff);

	/**
	 * 소켓 등록
	 * 
	 * @param asyncSocket
	 */
	public void register(JexASyncSocket asyncSocket);

	/**
	 * 소켓 취소
	 * 
	 * @param asyncSocket
	 */
	public void unregister(JexASyncSocket asyncSocket);

	/**
	 * 데이터 전송
	 * 
	 * @param buff
	 * @param asyncSocket
	 * @throws IOException
	 */
	public void send(byte[] buff, JexASyncSocket asyncSocket) throws IOException;

	/**
	 * 소켓 데이터 풀을 설정한다.<br>
	 */
	public void setSocketDataPool(JexASyncSocketDataPool pool);

	/**
	 * 소켓 데이터 풀을 취득한다.<br>
	 * 
	 * @return
	 */
	public JexASyncSocketDataPool getSocketDataPool();

	/**
	 * Polling 클래스를 취득한다.
	 * 
	 * @return
	 */
	public IJexASyncSocketPolling getJexASyncSocketPolling();

	/**
	 * Polling 클래스를 설정한다.
	 * 
	 * @param poll
	 */
	public void setJexASyncSocketPolling(IJexASyncSocketPolling poll);

	/**
	 * 마지막 Send 시간을 확인한다.<BR>
	 * 
	 * @return
	 */
	public long getLastSendTime();

	/**
	 * 마지막 Send 시간을 변경한다.<BR>
	 */
	public void updateLastSendTime();

	/**
	 * 리소스를 해제한다.
	 * 
	 */
	public void destroy();

	/**
	 * DataListener 에 설정된 값들을 취득한다.
	 * 
	 * @return
	 */
	public IJexASyncSocketDataListener getJexASyncSocketDataListener();

	/**
	 * ASyncSocket DataListener 를 변경할 경우에는 이 함수를 사용한다.
	 * 
	 * @param listener
	 */
	public void setJexASyncSocketDataListener(IJexASyncSocketDataListener listener);

	/**
	 * 소켓 연결 상태를 반환한다.
	 * 
	 * @return
	 */
	public int getState();
}
