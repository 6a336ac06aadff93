package jex.resource.cci.ido.conn;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

/**
 * Base type for JDBC connection sources, keyed by id and configured through string attributes
 * before initConnecter() runs.
 */
public abstract class JexDataBaseAbstractConnecter {
	private Map<String,String> _attribute = null;
	private String _strId = null;
	
	/**
	 * ID를 설정한다.
	 * @param id
	 */
	public void setId(String id){
		_strId = id;
	}
	
	/**
	 * ID를 구한다.
	 * @return
	 */
	public String getId(){
		return _strId;
	}
	
	/**
	 * Attribute를 구한다.
	 * @param key
	 * @return
	 */
	public String getAttribute(Object key){
		if(_attribute == null) return null;
		return _attribute.get(key);
	}
	
	/**
	 * 속성값을 삭제 한다.
	 * @param key
	 * @return
	 */
	public String removeAttribute(Object key){
		if(_attribute == null) return null;
		return _attribute.remove(key);
	}

	/**
	 * 속성값을 설정한다.
	 * @param key
	 * @param value
	 */
	public void setAttribute(String key, String value){
		// The map is created on the first set call, even when the key or value is null and nothing
		// is stored.
		if(_attribute == null) _attribute = new HashMap<String,String>();
		// A null key or value is ignored rather than stored, so getAttribute then returns null for
		// it.
		if(key == null || value == null) return;
		_attribute.put(key, value);
	}
	/**
	 * 정보를 초기화 한다.
	 * @throws Exception
	 */
	public abstract void initConnecter() throws Exception;
	
	/**
	 * 커넥션을 조회한다.
	 * @throws Exception
	 */
	public abstract Connection getConnection() throws Exception;
}
