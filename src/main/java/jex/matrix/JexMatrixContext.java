package jex.matrix;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class JexMatrixContext {

	/**
	 * Each thread gets its own fresh context on first access, starting as NOTLOGIN with no
	 * attributes.
	 */
	static class JexMatrixThreadLocal extends ThreadLocal<JexMatrixContext>
	{
		@Override
		public JexMatrixContext initialValue() {
			return new JexMatrixContext();
		}

		public JexMatrixThreadLocal() {}
	}

	public static enum USER{ ADMIN, USER, NOTLOGIN};

	/**
	 * A context belongs to one thread and is never removed here, so on pooled threads it carries
	 * over to the next task that runs on that thread; JexMatrixAdminRunner resets the login state
	 * for each new client.
	 */
	private static ThreadLocal<JexMatrixContext> local = new JexMatrixThreadLocal();

	/**
	 * 컨텍스트 속성
	 */
	private Map<Object, Object> _mapAttribute = new ConcurrentHashMap<Object, Object>();

	/**
	 * 서버에 접속한 사용자 정보<br>
	 * - 사용자 세션
	 */
	private USER 	_user = USER.NOTLOGIN;

	public static JexMatrixContext getJexMatrixContext() {
		return local.get();
	}

	public void setUserInfo(USER user)
	{
		_user = user;
	}

	public USER getUserInfo()
	{
		return _user;
	}

	/**
	 * 속성 값을 얻어온다.
	 *
	 * @param obj Object : 속성 키
	 * @return Object : 요청 속성값 존재하지 않을 경우 null
	 */
	public Object getAttribute(Object obj)
	{
		return _mapAttribute.get(obj);
	}

	/**
	 * 속성 값을 설정한다.
	 *
	 * @param key Object : 속성 키
	 * @param value Object : 속성 값
	 */
	public void setAttribute(Object key, Object value)
	{
		_mapAttribute.put(key, value);
	}

	/**
	 * 속성을 삭제한다.
	 *
	 * @param key Object : 속성 키
	 * @return Object previous value
	 * @see java.util.concurrent.ConcurrentHashMap#remove(Object key)
	 */
	public Object removeAttribute(Object key)
	{
		return _mapAttribute.remove( key );
	}
}
