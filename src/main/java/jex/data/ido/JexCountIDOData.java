/*
 * Output data holding a single integer COUNT field. Its item list and method lookup table are
 * static and fixed, and they replace whatever the rule-based setup in the parent constructor would
 * have set.
 */
package jex.data.ido;

import java.lang.reflect.Method;
import java.util.Map;

import jex.data.item.JexIDODataItem;
import jex.util.JexDomainUtil;
import jex.util.JexMethodInfo;

public class JexCountIDOData extends JexIDOOutputData {
	private static final long serialVersionUID = -1189040464175556268L;
	
	/**
	 * Must stay declared before _methodInfoMap, because static initialisers run in order and
	 * loadMethodInfo reads this array.
	 */
	private static final JexIDODataItem[] ITEMS = {
		JexDomainUtil.parseIDODataItem("{\"id\":\"COUNT\",\"name\":\"처리 결과\",\"required\":\"false\",\"type\":\"Int\",\"length\":0}")
	};
	private static Map<String, JexMethodInfo> _methodInfoMap = JexDomainUtil.loadMethodInfo(ITEMS, JexCountIDOData.class);
	
	private int _nCount = 0;
	
	public JexCountIDOData() {
	}
	
	public JexCountIDOData(int count) {
		_nCount = count;
	}
	
	/**
	 * Reports loaded data only for a positive count, so 0 counts as no data whatever the parent's
	 * load flag says.
	 */
	@Override
	public boolean isLoadData() {
		if(getCount() > 0) return true;
		return false;
	}

	public void setCount(int count) {
		_nCount = count;
	}
	
	public int getCount() {
		return _nCount;
	}
	
	@Override
	public JexIDODataItem[] get_JexDataItems() {
		return ITEMS;
	}

	@Override
	public Class<?> get_ReverseClass() {
		return null;
	}

	@Override
	public String get_Creator() {
		return "admin";
	}

	@Override
	public String get_Id() {
		return "admin";
	}

	@Override
	public String get_Version() {
		return "0.1";
	}

	@Override
	public String get_Target() {
		return null;
	}

	@Override
	public JexMethodInfo get_MethodInfo(String name) {
		return _methodInfoMap.get(name);
	}
	
	@Override
	public String get_PackgeName() {
		return "";
	}

	/**
	 * Calls the setter reflectively, passing the varargs array as the method's arguments.
	 */
	@Override
	public void invokeValue(Object target, Method method, Object... value) throws Exception {
		method.invoke(target, value);
	}
}
