/*
 * Creates type-2 adapters and gives each one its send and receive server sockets. Sockets are
 * bound once per host info string and reused by every adapter of this creator that names the same
 * host.
 */
package jex.resource.net.socket.async.type2;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jex.resource.net.socket.JexHostInfo;
import jex.resource.net.socket.async.IJexASyncSocketAdapter;
import jex.resource.net.socket.async.JexAbstractASyncSocketCreator;
import jex.resource.net.socket.nio.server.JexServerSocket;
import jex.util.JexUtil;

public class JexASync2SocketCreator extends JexAbstractASyncSocketCreator {
	private Map<String, JexServerSocket> POOL = new ConcurrentHashMap<String, JexServerSocket>();
	public JexASync2SocketCreator(String id, JexHostInfo[] infos, Map<String, Object> att) {
		super(id, infos, att);
	}
	
	@Override
	public void initiation() {
		super.initiation();
	}

	@Override
	public IJexASyncSocketAdapter createASyncSocketAdapter() {
		return new JexASync2SocketAdapter();
	}

	@Override
	protected void initiation(IJexASyncSocketAdapter adapter) {
		// Server sockets are attached first, before the parent's initiation of the adapter.
		setJexServerSocket((JexASync2SocketAdapter)adapter);
		super.initiation(adapter);
	}	
	
	@Override
	public void destory() {
		super.destory();		
		// Only pooled references are dropped; this method closes no socket.
		POOL.clear();
	}
	
	public void setJexServerSocket(JexASync2SocketAdapter adapter) {
		adapter.setReceiveServerSocket(getServerSocket(adapter.getReceiveHostInfo()));
		adapter.setSendServerSocket(getServerSocket(adapter.getSendHostInfo()));
	}
	
	/**
	 * Synchronized so two adapters asking for the same host cannot both bind it; a bind failure
	 * surfaces unchecked and nothing is pooled.
	 */
	private synchronized JexServerSocket getServerSocket(JexHostInfo hostInfo) {
		JexServerSocket ssocket = POOL.get(hostInfo.toString());
		if(ssocket == null) {
			try {
				int nMax = JexUtil.toInt(getJexSocketConfig().getConfig().get("max"), 100);	//최대 연결수, 기본값 100
				ssocket = JexServerSocket.createPlainServerSocket(hostInfo.getHostIP(), hostInfo.getHostPort(), nMax);
				ssocket.bind();	
				POOL.put(hostInfo.toString(), ssocket);
			} catch(IOException ie) {
				throw new RuntimeException(ie);
			}
		}
		return ssocket;
	}
}
