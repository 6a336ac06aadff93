package jex.resource.net.socket.async;

import java.io.IOException;
import java.util.Map;

import jex.resource.net.socket.JexSocketReader;

/**
 * ASync Socket Polling 상태값을 체크한다.<br>
 * 
 * <pre>
 * 설정값은 아래와 같다.
 * Receive 의 Polling 처리가 만들어져 있지 않을경우 
 * 	<adapterno>
 * 		<hostinfo>WAS_SSP1_NODE1_INFO</hostinfo>
 * 		<send_type>0</send_type>
 * 		<listener>jex.resource.net.socket.JexAsyncSocketServiceCallDataListener</listener>
 * 		<config>
 * 			<config_read_class>jex.resource.net.socket.JexAsyncSocketReadWithLength</config_read_class>
 * 			<config_write_class>jex.resource.net.socket.JexAsyncSocketWriteWithLength</config_write_class>
 * 			<config_trans_info>no<config_trans_info>
 * 			<polling>jex.resource.net.socket.JexAsyncSocketDefaultPolling</polling>
 * 			<polling_send_data>SNDPOLLING</polling_send_data>
 * 			<polling_receive_data>RCVPOLLING</polling_receive_data>
 * 			<send_polling_time>3000</send_polling_time>
 * 			<receive_polling_time>0</receive_polling_time>
 * 			<handshake_send>PT</handshake_send>
 * 			<handshake_receive>PT</handshake_receive>
 * 			<!-- Trans 사용법 참조 -->
 *       	<trx_key>
 *           	<key name="0" pos="0" len="5"></key>
 *       	</trx_key>
 *       	<trx_uuid>
 *           	<uuid name="0" pos="52" len="16"></uuid>
 *       	</trx_uuid>
 * 		</config>
 * 	</adapterno>
 * 
 * send_polling_time 이 <value>0</value> 일 경우 Adapter Polling을  시작하지 않는다.
 * receive_polling_time 이 <value>0</value> 일 경우 Receive Polling을  시작하지 않는다.
 * 
 * 
 *  Send Type
 *  0 : Fail Over (기본값)
 *  1 : Round Robin
 * 
 * [Polling 쓸 때]
 * 
 * Send Polling Data 를 사용하고 Receive 로 polling 사용하지 않을 경우에는 config class 에 JexAsyncSocketPollingConfigWrite
 * 를 설정한다. 이 경우는 Socket 자체에 에러가 나면 Socket Exception 을 내보내 접속을 끊는다. Socket이 Client Socket 일
 * 경우는 재접속이 될 것이고 server socket 일 경우에는 접속자체가 끊기므로 문제가 되지 않는다.
 * 
 * Receive Polling 을 사용하고 Send Polling 사용하지 않을 경우에는 config class 에
 * JexAsyncSocketPollingConfigRead 를 설정한다. 이 경우는 Receive Polling 을 날리고
 * Receive Polling Data 를 받지 않으면 Socket 의 Receive Data 를 받는 부분을 통과하여 Receive
 * 부분에서 에러가 발생하여 Socket 접속이 끊어지게 되는데 이때 Close Socket :: 메시지를 던지고 끊어준다. 이메시지가
 * 나왔을 경우는 Data 를 안 주는 경우를 의미한다.
 * 
 * 
 * [Socket 의 Timeout 설정]
 * 
 * Polling 을 사용할 경우 단일 접속 Socket (Socket 동시에 단일메시지) 만 사용 가능하다.
 * 따라서 Polling을 사용할 경우 Split 하여 Write Socket 사용하는 클래스를 사용하면 안됨<br>
 * 
 * 또한 항상 접속 상태를 유지하기 위해서 Server Socket 이 Timeout 이 발생하면 안된다. <br>
 * Socket TimeOut 설정을 사용하면 Client 일때는 소켓 재접속이 가능하고 Server 일 때는 접속종료가 된다. <br>
 * 이때 ClientSocket 을 Disconnection -> Reconnection 할 때 Send Data 가 없더라도
 * Send Polling Data 를 날릴경우는 상관이 없으나 Socket 에 Send Data 가 없이 Receive Polling 만
 * 사용할 경우에는 Server 에서 TimeOut 이 나서 재접속할 Client 측 적절하지 않은 Socket 을 받는 경우가 발생해
 * Receive Polling(Adapter Receive) 이 끊기게 되고 Receive Data가 들어오지 않아서 Adapter Receive 가
 * Close Socket :: 메시지가 발생하고 끊어진 상태로 있게 되는 경우가 발생하게 된다.
 * 
 * 따라서 이 상태를 처리하기 위해서 Send Polling Data 를 사용하거나 EJB Scheduler 를 활용하여서 Send Data
 * 를 날려줌으로써 항상 연결이 끊어지지 않게 해준다. (Auto Reconnection 이 어려우면 EJB Scheduler를
 * 이용하여 직접 Close -> Init -> Open 시킨다.)
 * 
 * 
 * [Timeout 설정]
 * 
 * 응답시간이 일정시간 소요되어야 하기 때문에 Polling 을 활용하면 Synchronized 방식으로 처리하게 된다. 따라서
 * Polling 을 활용하고 Receive Data 를 Server Socket 으로 받을 경우 Trx 아닌 응용메시지 (Ping 과
 * Connection Pool 유지) 는 Server 측 Receive Data Polling 에서 Wait 이 걸릴경우 Socket
 * Timeout 을 설정하는 것이 좋다. (보통은 Client 측에서 Data Polling Request Data 로 값을 받는다.)
 * 
 * 그리고 Jex RPC Method Call 형식의 Sock Async Message Call 을 할 경우도 일반 Socket 처럼
 * 한가지씩 Send / Receive Call 이 오는게 아니므로 Socket Timeout 을 설정할 수 없다. 따라서 이 경우도 Polling
 * 을 이용하여 처리하는 경우 응답시간이 정해져 있으므로 해당 Socket 존재시간 만큼 접속이 유지되어야 하므로 Timeout 을 -1로 설정한다.
 * 
 * 즉, 이 경우는 Polling 을 활용하여 Synchronized 방식으로 사용하는 경우에는 Socket Timeout -1 로 설정하여 한다. <br>
 * 하지만 일반적인 비동기방식의 메시지 송수신 방식은 Polling 을 사용하는 경우를 제외하고는 Timeout을 설정할 필요가 없다. <br>
 * 왜냐하면 한쪽은 SendData Call, 다른 한쪽은 ReceiveData Call 을 각각 하나씩 가지고 각 Adapter 내부
 * Receiver Thread 가 비동기 송수신을 받아서 Socket Channel 재사용을 할 수 있게 한다. <br>
 * 즉, Receive Timeout 이 발생되어도 Connection Pool 에서 해당 SessionID 를 Clear 시키면
 * 그에 대한 Client 요청이 없으므로 접속은 되어 있지만 응답은 해당 Socket 이 해당 Frame 기준에서 끊어내므로
 * 재시도 하는 경우에 Framing 이 틀어지지 않는다.
 * 
 * 참고)
 * 
 * 문장을 정리해 보면.. TimeOut이 없을 경우 Adapter 가 살아있거나 Remote 쪽에서 종료나 소켓대상을 제외하면
 * 계속 붙어있다. Polling/Multi Socket 같이 3network I/O sync 방식을 사용하면 SO_Timeout이
 * 걸려있어야 한다. SO_Timeout 이 걸려있을 경우 Server쪽에는 Adapter 가 Thread에서 새로 붙으므로
 * Client 쪽은 중요하지 않다. Remote이 소켓에 대한 트랙잭션 액션이 있다면 TX의 revert response 가
 * 되어야 한다 <br>
 * 
 */
public interface IJexASyncSocketPolling
{
	/**
	 * 설정 클래스를 등록한다.
	 * 
	 * @param attribute
	 */
	public void setAttribute(Map<?, ?> attribute);

	/**
	 * Adapter 를 등록한다.
	 * 
	 * @param adapter
	 */
	public void setJexASyncSocketAdapter(IJexASyncSocketAdapter adapter);

	/**
	 * 외부에서 초기값을 설정한다.<br>
	 */
	public void initiation();

	/**
	 * 응답데이터가 Polling용 Data 인지 확인한다.<br>
	 * 
	 * @param buff
	 * @return
	 * @throws IOException
	 */
	public boolean isPollingData(byte[] buff) throws IOException;

	/**
	 * Receive Polling 을 처리했는지 체크한다.<br>
	 * 
	 * @return 접속 정보<br>
	 * @throws IOException
	 */
	public boolean checkReceivePolling() throws IOException;

	/**
	 * Send Polling 을 처리했는지 체크한다.<br>
	 * 
	 * @return 접속 정보<br>
	 * @throws IOException
	 */
	public boolean checkSendPolling() throws IOException;

	/**
	 * Send Polling Time 생성
	 * 
	 * @return
	 */
	public int getSendPollingTime();

	/**
	 * Receive Polling Time 생성
	 * 
	 * @return
	 */
	public int getReceivePollingTime();

	/**
	 * Polling 종료
	 */
	public void stopPolling();

	/**
	 * Receive Polling 에 대한 응답을 보낸다.<br>
	 * 
	 * @throws IOException
	 */
	public void sendRecivePollingResult() throws IOException;

	/**
	 * Receive Polling 에 대한 응답을 보낸다.<br>
	 * 
	 * @param reader
	 * @throws IOException
	 * @deprecated sendRecivePollingResult(JexSocketReader reader,
	 *             byte[] byteSocketRead) 를 사용한다.
	 */
	@Deprecated
	public void sendRecivePollingResult(JexSocketReader reader) throws IOException;

	/**
	 * Receive Polling 에 대한 응답을 보낸다.<br>
	 * 
	 * @param reader
	 * @param byteSocketRead
	 * @throws IOException
	 */
	public void sendRecivePollingResult(JexSocketReader reader, byte[] byteSocketRead) throws IOException;

	/**
	 * Send Polling 에 대한 응답값을 전달한다.<br>
	 * 
	 * @return
	 */
	public byte[] getRecievePollingData();

	/**
	 * Send Polling Data를 전달한다.<br>
	 * 
	 * @return
	 */
	public byte[] getSendPollingData();
}
