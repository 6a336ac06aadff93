package jex.resource.net.socket.sync.pool;

import java.nio.channels.ByteChannel;

import jex.resource.net.socket.nio.client.ext.JexNIOClientSocketReader;
import jex.resource.net.socket.nio.server.ext.JexNIOChannel;

/**
 * Socket pool에서 사용되는 NIO reader
 *
 */
public class JexNIOPoolSocketReader extends JexNIOClientSocketReader{
	
	public JexNIOPoolSocketReader() {
		super(2);
	}

	@Override
	protected boolean registerChannel(ByteChannel channel) {
		JexNIOChannel jexChannel = (JexNIOChannel) channel;
		// pool socket은 lock을 얻고 대기 상태인 경우에만 등록한다.
		if (jexChannel.getObject() instanceof JexSyncPoolSocket) {
			JexSyncPoolSocket clientSocket = (JexSyncPoolSocket) jexChannel.getObject();
			// An idle socket is registered only while this thread holds its lock, so other getLock
			// callers are kept out until registration ends.
			if (clientSocket.getLock()) {
				try {
					// A socket in use is skipped and reported as true.
					return !clientSocket.isIde() || super.registerChannel(channel);
				} finally {
					if (null != clientSocket) {
						clientSocket.unLock();
					}
				}
			} else {
				// A socket locked elsewhere is skipped and reported as true.
				return true;
			}
		} else {
			return super.registerChannel(channel);
		}
	}

}
