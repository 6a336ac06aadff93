package jex.resource.net.socket.async.type1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 비동기 소켓 데이터 풀.
 */
public class JexASync1SocketDataPool {
    /**
     * Maps a request UUID to the socket waiting for its reply. It is concurrent because sender
     * threads and receiver threads modify it at the same time.
     */
    private Map<String, JexASync1Socket> _pool = new ConcurrentHashMap<String, JexASync1Socket>();

    /**
     * 등록
     * 
     * @param id
     *            UUID
     * @param asyncSocket
     *            비동기 소켓
     */
    protected void register(String id, JexASync1Socket asyncSocket) {
        // A second put with the same UUID replaces the earlier socket, which then only times out.
        _pool.put(id, asyncSocket);
    }

    /**
     * 등록제거
     * 
     * @param id
     *            UUID
     * @return 제거된 비동기 소켓
     */
    protected JexASync1Socket unregister(String id) {
        return _pool.remove(id);
    }

    /**
     * 조회 (조회된 항목은 풀에서 제거된다)
     * 
     * @param id
     *            UUID
     * @return 비동기 소켓
     */
    protected JexASync1Socket get(String id) {
        // Works the same as unregister: looking up an entry also removes it.
        return _pool.remove(id);
    }

    /// 데이터 풀 비우기.
    /**
     * 풀안의 데이터를 비운다.
     */
    public void clear() {
        _pool.clear();
    }

    /// 정보
    /**
     * @return 데이터 풀 정보
     */
    public String toString() {
        return _pool.toString();
    }
}
