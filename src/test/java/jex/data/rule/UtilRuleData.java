/*
 * An IMO data class with four String fields and their accessors but no item table. Its id UTILRULE
 * ties it to rule configuration, which supplies the items. It declares itself an input whose
 * reverse class is itself.
 */
package jex.data.rule;

import jex.data.imo.JexIMOData;
import jex.enums.JexType;

/** A data class as its generator writes it: fields only, the items come from rule/IMO/mutilrule. */
public class UtilRuleData extends JexIMOData {
	private static final long serialVersionUID = 1L;
	/**
	 * The field names are the item ids in capitalised form, matching the getter and setter names.
	 */
	private String Len, Acct, Name, Tail;

	public String getLen() { return Len; }
	public void setLen(String s) { Len = s; }
	public String getAcct() { return Acct; }
	public void setAcct(String s) { Acct = s; }
	public String getName() { return Name; }
	public void setName(String s) { Name = s; }
	public String getTail() { return Tail; }
	public void setTail(String s) { Tail = s; }

	public JexType get_IOType() { return JexType.IO_INPUT; }
	public String get_Id() { return "UTILRULE"; }
	public String get_Version() { return "1"; }
	public String get_Creator() { return "util"; }
	public String get_CharSet() { return null; }
	public String get_PackgeName() { return "util"; }
	public Class<?> get_ReverseClass() { return UtilRuleData.class; }
}
