/*
 * Maps a request UUId to the JexASyncSocket waiting for its reply; the map is concurrent, so
 * register and lookup may come from different threads.
 */
package jex.resource.net.socket.async;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Async Allocate Data를 모아놓은 Pool 클래스<br>
 * 
 */
public class JexASyncSocketDataPool
{
	private Map<String, JexASyncSocket> _pool = new ConcurrentHashMap<String, JexASyncSocket>();

	protected void register(String uuid, JexASyncSocket asyncSocket)
	{
		_pool.put(uuid, asyncSocket);
	}

	protected JexASyncSocket unregister(String uuid)
	{
		return _pool.remove(uuid);
	}

	protected JexASyncSocket get(String uuid)
	{
		// Removes as it looks up, so each registered socket is returned at most once.
		return _pool.remove(uuid);
	}

	public void clear()
	{
		_pool.clear();
	}

	public String toString()
	{
		return _pool.toString();
	}
}
