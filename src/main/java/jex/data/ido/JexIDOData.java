/*
 * Base for database-facing data objects. Subclasses supply the item list and the name-to-method
 * table through the protected setters, and the getters return them. The type is always TYPE_IDO,
 * and the system attribute accessors do nothing.
 */
package jex.data.ido;

import java.util.Map;

import jex.data.JexDataAbstractImpl;
import jex.data.item.JexIDODataItem;
import jex.enums.JexType;
import jex.util.JexMethodInfo;

public abstract class JexIDOData extends JexDataAbstractImpl {
	private static final long serialVersionUID = 9131291508966760891L;
	
	/**
	 * 페이지 번호 - Integer
	 */
	public static final String KEY_PAGE_NUMBER = "_IDO_PAGE_NUM_";
	/**
	 * 페이지 사이즈 - Integer	
	 */
	public static final String KEY_PAGE_SIZE = "_IDO_PAGE_SIZE_";
	/**
	 * 총 건수 - Integer
	 */
	public static final String KEY_TOTAL_SIZE = "_IDO_TOTAL_SIZE_";
	
	private JexIDODataItem[] _items = null;
	private Map<String, JexMethodInfo> _methodInfoMap = null;
	
	protected void set_JexDataItems(JexIDODataItem[] items) {
		_items = items;
	}
	protected void set_JexMethodINfo(Map<String, JexMethodInfo> infos) {
		_methodInfoMap = infos;
	}
	
	@Override
	public JexIDODataItem[] get_JexDataItems() {
		return _items;
	}
	
	@Override
	@Deprecated
	public void setSystemAttribute(Map<String, Object> att) {
	}
	
	@Override
	@Deprecated
	public Map<String, Object> getSystemAttribute() {
		return null;
	}

	@Override
	public JexType get_JexDataType() {
		return JexType.TYPE_IDO;
	}
	
	/**
	 * Depends on set_JexMethodINfo having been called before any lookup.
	 */
	@Override
	public JexMethodInfo get_MethodInfo(String name) {
		return _methodInfoMap.get(name);
	}
}
