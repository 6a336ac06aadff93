/*
 * Creates type-3 adapters and gives each one a listening server socket. All adapters with the same
 * receive host share one bound socket. POOL maps the string form of the receive host to its
 * socket, and the per-adapter initiation hook binds a new socket or reuses a pooled one before the
 * superclass setup runs. destory clears the map after the superclass teardown.
 */
package jex.resource.net.socket.async.type3;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jex.resource.net.socket.JexHostInfo;
import jex.resource.net.socket.async.IJexASyncSocketAdapter;
import jex.resource.net.socket.async.JexAbstractASyncSocketCreator;
import jex.resource.net.socket.nio.server.JexServerSocket;
import jex.util.JexUtil;

public class JexASync3SocketCreator extends JexAbstractASyncSocketCreator {
	
	private Map<String, JexServerSocket> POOL = new ConcurrentHashMap<String, JexServerSocket>();

	public JexASync3SocketCreator(String id, JexHostInfo[] receiveHostInfo, Map<String, Object> configMap) {
		super(id, receiveHostInfo, configMap);
	}

	@Override
	public void initiation() {
		super.initiation();
	}

	@Override
	public IJexASyncSocketAdapter createASyncSocketAdapter() {
		return new JexASync3SocketAdapter();
	}

	@Override
	protected void initiation(IJexASyncSocketAdapter adapter) {
		setJexServerSocket((JexASync3SocketAdapter) adapter);
		super.initiation(adapter);
	}

	@Override
	public void destory() {
		super.destory();
		POOL.clear();
	}

	/**
	 * 
	 * @param adapter
	 */
	public void setJexServerSocket(JexASync3SocketAdapter adapter) {
		// Lookup, bind and insert happen under one lock, so two adapters for the same host cannot
		// both bind the port.
		synchronized (POOL) {
			JexServerSocket ssocket = POOL.get(adapter.getReceiveHostInfo().toString());
			if (ssocket == null) {
				try {
					// max defaults to 30 and is passed to createPlainServerSocket; a create or
					// bind failure surfaces as a RuntimeException and nothing is pooled.
					int nMax = JexUtil.toInt(getJexSocketConfig().getConfig().get("max"), 30);
					ssocket = JexServerSocket.createPlainServerSocket(adapter.getReceiveHostInfo().getHostIP(), adapter.getReceiveHostInfo().getHostPort(), nMax);
					ssocket.bind();
					POOL.put(adapter.getReceiveHostInfo().toString(), ssocket);
				} catch (IOException ie) {
					throw new RuntimeException(ie);
				}
			}

			// Whether new or reused, the socket is handed to the adapter, which registers itself
			// as the socket's listener.
			adapter.setServerSocket(ssocket);
		}
	}
}
