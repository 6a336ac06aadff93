/*
 * Thread-safe map from id to async socket, shared by the adapters of one creator.
 */
package jex.resource.net.socket.async.type1.old;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * async 소켓을 id로 보관하는 pool
 */
public class JexASync1SocketDataPool {
	private Map<String, JexASync1Socket> _pool = new ConcurrentHashMap<String, JexASync1Socket>();
	protected void register(String id, JexASync1Socket asyncSocket) {
		_pool.put(id, asyncSocket);
	}
	
	protected JexASync1Socket unregister(String id) {
		return _pool.remove(id);
	}
	
	/**
	 * Like unregister, this removes the entry, so a second get for the same id returns null.
	 */
	protected JexASync1Socket get(String id) {
		return _pool.remove(id);
	}
	
	public void clear() {
		_pool.clear();
	}
	
	public String toString() {
		return _pool.toString(); 
	}
}
