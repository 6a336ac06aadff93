/*
 * IDO input built at construction from target, SQL, CRUD type, reverse class and item specs; the
 * method info is loaded from the same item array, so set() finds values by item id.
 */
package jex.biz.db;

import jex.data.ido.JexIDOInputData;
import jex.data.item.JexIDODataItem;
import jex.util.JexDomainUtil;

/**
 * Test IDO input: SQL, CRUD type, reverse class and items are given per instance, values are kept
 * by item id. An item is "ID[:type_ido[:encrypt]]", type String when left out.
 */
public class DBTIn extends JexIDOInputData {
	private static final long serialVersionUID = 1L;
	private String _strSQL;
	private int _nCRUDType;
	private Class<?> _reverse;

	public DBTIn(String target, String sql, int crud, Class<?> reverse, String... items) {
		set_Target(target);
		_strSQL = sql;
		_nCRUDType = crud;
		_reverse = reverse;
		JexIDODataItem[] arr = items(items);
		set_JexDataItems(arr);
		set_JexMethodINfo(JexDomainUtil.loadMethodInfo(arr, getClass()));
	}

	static JexIDODataItem[] items(String... items) {
		JexIDODataItem[] arr = new JexIDODataItem[items.length];
		for (int i = 0; i < items.length; i++) {
			// Appending "::" and splitting with limit -1 gives at least three parts: "ID:Int"
			// yields ID, Int and "", and "NAME" yields NAME, "" and "", so an empty type means
			// String.
			String[] s = (items[i] + "::").split(":", -1);
			// The id also serves as the name, the length is 0, and encrypt stays empty unless a
			// third part is given.
			arr[i] = JexDomainUtil.parseIDODataItem("{\"id\":\"" + s[0] + "\",\"name\":\"" + s[0] + "\",\"type_ido\":\""
					+ (s[1].isEmpty() ? "String" : s[1]) + "\",\"length\":0,\"encrypt\":\"" + s[2] + "\"}");
		}
		return arr;
	}

	public DBTIn set(String id, Object value) {
		// Returns this so the factories in DBT can chain values.
		JexDomainUtil.setValue(this, id, value);
		return this;
	}

	public String get_SQL() { return _strSQL; }
	public int get_CRUDType() { return _nCRUDType; }
	public Class<?> get_ReverseClass() { return _reverse; }
	/**
	 * DBTOut returns the same id, creator and package.
	 */
	public String get_Creator() { return "test"; }
	public String get_Id() { return "DBT_IDO"; }
	public String get_Version() { return "1"; }
	public String get_PackgeName() { return "db"; }
}
