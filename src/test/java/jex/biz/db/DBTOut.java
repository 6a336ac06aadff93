/*
 * IDO output for one DBT_ITEM row with items parsed by DBTIn.items; the default layout has all
 * four columns, and SecOut keeps only ID and NAME.
 */
package jex.biz.db;

import jex.data.ido.JexIDOOutputData;
import jex.data.item.JexIDODataItem;
import jex.util.JexDomainUtil;

/** Test IDO output: one row of DBT_ITEM; SecOut reads NAME through the DBT_KEY column key. */
public class DBTOut extends JexIDOOutputData {
	private static final long serialVersionUID = 1L;

	public DBTOut() {
		this("ID:Int", "NAME", "MEMO:CLOB", "DT:DATE");
	}

	/**
	 * Subclasses pick their own columns through this constructor.
	 */
	protected DBTOut(String... items) {
		JexIDODataItem[] arr = DBTIn.items(items);
		set_JexDataItems(arr);
		set_JexMethodINfo(JexDomainUtil.loadMethodInfo(arr, getClass()));
	}

	public Class<?> get_ReverseClass() { return DBTIn.class; }
	public String get_Creator() { return "test"; }
	public String get_Id() { return "DBT_IDO"; }
	public String get_Version() { return "1"; }
	public String get_PackgeName() { return "db"; }

	public static class SecOut extends DBTOut {
		private static final long serialVersionUID = 1L;

		public SecOut() {
			// "NAME::DBT_KEY" leaves the type empty (String) and puts DBT_KEY in the encrypt slot.
			super("ID:Int", "NAME::DBT_KEY");
		}
	}
}
