/*
 * Performs periodic pool upkeep and handles NIO events for idle pooled sockets. checkTimeout tops
 * the pool up to its minimum size, then walks a snapshot of all sockets. Disconnected sockets are
 * destroyed. Non-core sockets idle longer than the duration time are retired. Sockets not polled
 * within the polling interval are probed. read treats events on idle sockets as polling replies
 * and closes anything else. close and error remove the socket from the creator.
 */
package jex.resource.net.socket.sync.pool;

import java.io.IOException;
import java.nio.channels.ByteChannel;
import java.nio.channels.SocketChannel;

import jex.enums.JexState;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.resource.net.socket.nio.client.listener.JexClientNIOSocketAdapter;
import jex.resource.net.socket.nio.server.ext.JexNIOChannel;

/**
 * Pool에 사용되는 Socket을 polling해 사용 가능여부를 판단한다.
 * 
 *
 */
public class JexSyncPoolNIOAdapter extends JexClientNIOSocketAdapter {

	private static final JexLogger LOG = JexLogFactory.getLogger(JexSyncPoolNIOAdapter.class);
	private static final JexSyncPoolSocket[] SOCKET_SIZE_ZERO = new JexSyncPoolSocket[0];

	protected JexSyncPoolSocketCreator _creator = null;
	private IJexSyncPoolPolling _polling = null;

	public JexSyncPoolNIOAdapter(JexSyncPoolSocketCreator socketCreator, IJexSyncPoolPolling polling) {
		_polling = polling;
		_creator = socketCreator;
	}

	/**
	 * polling클래스를 반환한다.
	 * 
	 * @return Polling 클래스
	 */
	public IJexSyncPoolPolling getPollingClass() {
		return _polling;
	}

	/**
	 * Socket creator 클래스를 반환한다.
	 * 
	 * @return JexSocketCreator 객체
	 */
	public JexSyncPoolSocketCreator getCreator() {
		return _creator;
	}

/**
	 * Client Socket의 Timeout을 체크합니다.
	 * 
	 */
	@Override
	public void checkTimeout() {
		long lCurrentTime = 0L;
		getCreator().createMinSocket();
		JexSyncPoolSocket sockets[] = null;
		// Once the creator is TERMINATED, no sockets are checked.
		if (getCreator().getState() == JexState.TERMINATED) {
			return;
		}

		try {
			if (_polling != null) {
				lCurrentTime = System.currentTimeMillis();

				// Iterates an array copy, because destroy calls removeConnection on the creator
				// while the loop runs.
				sockets = getCreator().getAllSocketList().toArray(SOCKET_SIZE_ZERO);
				if (sockets != null) {
					for (JexSyncPoolSocket socket : sockets) {
						try {
							if (!socket.isConnected()) {
								// Only sockets for which startPolling returns true are examined.
								// endPolling is called only for sockets that survive.
								socket.destroy();
							} else if (getCreator().startPolling(socket)) {
								// 일정 시간 사용여부를 판단하는 시간보다 크다면 폐기를
								// 진행 시킨다.
								if (!socket.isCoreSocket() && (lCurrentTime - socket.getLastAccessTime()) > getCreator().getDurationTime()) {
									socket.destroy();
								} else {
									if ((lCurrentTime - socket.getLastPollingTime()) > getCreator().getPollingTime()) {
										// socket timeout time 변경
										socket.setSoTimeout(300);
										// false인 경우 사용하지 못하므로 destroy한다.
										if (_polling.polling(socket) == false) {
											socket.destroy();
											// A destroyed socket skips updatePollingTime and
											// endPolling.
											continue;
										}
										socket.updatePollingTime();
									}
									getCreator().endPolling(socket);
								}
							}
						} catch (Throwable t) {
							// Any error destroys the socket, core or not, and the loop moves on to
							// the next socket.
							if (LOG.isError()) {
								LOG.error(t);
							}

							// corsocket도 polling에 문제가 있을 경우 초기화한다.
							socket.destroy();
						}
					}
				}
			}
			// Refills the pool after this pass's destroys.
			getCreator().createMinSocket();
		} catch (Throwable t) {
			if (LOG.isError()) {
				LOG.error(t);
			}
		}
	}

	@Override
	public void error(ByteChannel sc, Throwable t) {
		// channel이 제거된다.
		this.close(sc);
	}

	@Override
	public void read(ByteChannel sc) throws IOException {
		SocketChannel ch = getSocketChannel(sc);
		// 대기 중인 socket에 읽기 이벤트가 온 경우 polling 응답인지 확인한다.
		if (!ch.isBlocking() && getCreator().getPolling() != null && getCreator().getPolling().isPolling(ch)) {
			// A nonblocking channel belongs to a WAITING pooled socket, since setSocketState
			// switches WAITING sockets to nonblocking. An event that the polling class recognises
			// as a reply leaves the channel open.
			return;
		}

		// polling 응답이 아니면 close시킨다.
		sc.close();
	}

	@Override
	public void close(ByteChannel channel) {
		if (channel instanceof JexNIOChannel) {
			Object obj = ((JexNIOChannel) channel).getObject();
			if (obj instanceof JexSyncPoolSocket) {
				// Removing the socket from the pool is delegated to the creator.
				getCreator().removeConnection((JexSyncPoolSocket) obj);
			}
		}
	}
	
	/**
	 * Returns null for channel types other than SocketChannel and JexNIOChannel.
	 */
	private SocketChannel getSocketChannel(ByteChannel ch) {
		if (ch instanceof SocketChannel) {
			return (SocketChannel) ch;
		} else if (ch instanceof JexNIOChannel) {
			return ((JexNIOChannel)ch).getSocketChannel();
		} else {
			return null;
		}
	}

}
