package jex.resource.net.socket.async;

import java.io.IOException;

import jex.resource.net.socket.JexSocketConfig;
import jex.resource.net.socket.JexSocketReader;

/**
 * 비동기 데이터 처리 클래스 인터페이스<br>
 * 
 */
public interface IJexASyncSocketDataListener
{
	/**
	 * Hand Shake 를 사용하려면 설정을 로드하여 구현한다. return 이 true 일 경우에만 정상이다.
	 * 아닌경우 예외를 발생하여 로그에 처리되게 한다.
	 * 
	 * @param reader
	 * @param bServer
	 *            handshake 에서 예외발생시 소켓 접속을 끊을때 필요하다. 서버일 경우는 연결자체가 끊어지고 클라일때는
	 *            Async 구조상 예외를 발생하게 된다.
	 * @return
	 * @throws IOException
	 */
	public boolean handshake(JexSocketReader reader, boolean bServer) throws IOException;

	/**
	 * 데이터 설정
	 * 
	 * @param config
	 */
	public void setJexSocketConfig(JexSocketConfig config);

	/**
	 * WAS Send 에서 호출되는 Receive 를 등록된 Map에 전송해준다. for Org, UnOrg, Rev,
	 * 재전송 등등<br>
	 * 재전송 일경우는 Receive 가 없으므로 UUID 기준으로 일치하는 Map에서 삭제해준다.
	 * 
	 * @param adapter
	 * @param socket
	 * @param receiveByte
	 */
	public void processRegisteData(IJexASyncSocketAdapter adapter, JexASyncSocket socket, byte[] receiveByte);

	/**
	 * SSP 를 통해 요청되는 응답을 WAS 응답을 후처리기 (전처리기 -> 실제 WAS 구조 -> 후처리기) 구조로 구현되어 있으로 그에
	 * 대한 응답을 처리한다. <br>
	 * Unregister Async Call 인 경우에 후처리기로 받은 응답을 전송해준다.<br>
	 * 
	 * @param adapter
	 * @param receiveByte
	 */
	public void processUnregisteData(IJexASyncSocketAdapter adapter, byte[] receiveByte);
}
