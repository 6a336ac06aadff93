package jex.resource.net.socket.sync.pool;

import java.io.IOException;
import java.net.Socket;
import java.nio.channels.ByteChannel;
import java.util.Map;

/**
 * Pool에 사용되는 Socket을 polling해 사용 가능여부를 판단한다.
 * 
 *
 */
public interface IJexSyncPoolPolling {

	/**
	 * 초기화.
	 * 
	 * @param parm
	 */
	public void initiation(Map<String, Object> parm);

	/**
	 * Socket의 polling을 수행해 사용가능 여부에 따라 true 또는 false를 리턴해야한다.
	 * TRUE : 사용 가능하다. <br>
	 * FALSE: 사용 불가능하다. Pool에서 삭제한다. <br>
	 * 
	 * @param socket
	 * @return true or false
	 * @throws IOException
	 */
	public boolean polling(Socket socket) throws IOException;

	/**
	 * Called for a read event on an idle non-blocking channel. True means the data was a polling
	 * reply and the channel is kept.
	 */
	public boolean isPolling(ByteChannel channel) throws IOException;

}
