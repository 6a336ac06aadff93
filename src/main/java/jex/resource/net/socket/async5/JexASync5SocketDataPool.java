/*
 * Thread-safe map from an id string to a waiting async5 socket, shared by all adapters of one
 * creator. get removes the entry just as unregister does, so each id is returned at most once.
 */
package jex.resource.net.socket.async5;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 실제 데이타를 저장하는 Pool
 *
 */
public class JexASync5SocketDataPool {
	
	private Map<String, JexASync5Socket> _pool = new ConcurrentHashMap<String,JexASync5Socket>();
	
	protected void register(String strID, JexASync5Socket asyncSocket) {
		 _pool.put(strID, asyncSocket);
	}
	
	protected JexASync5Socket unregister(String strID) {
		return _pool.remove(strID);
	}
	
	protected JexASync5Socket get(String strID) {
		return _pool.remove(strID);
	}
	
	public void clear() {
		_pool.clear();
	}
	
	public String toString() {
		return _pool.toString();
	}
}
