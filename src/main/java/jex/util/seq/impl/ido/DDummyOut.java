/*
 * Empty output description paired in its metadata with DJex_NGMG_P_A_FIn: it declares no items,
 * reports a null target, and returns an id string that differs from DDummyIn's.
 */
package jex.util.seq.impl.ido;

import java.util.Map;

import jex.data.ido.JexIDOOutputData;
import jex.data.item.JexIDODataItem;
import jex.util.JexDomainUtil;
import jex.util.JexMethodInfo;

public class DDummyOut extends JexIDOOutputData
{
	private static final long serialVersionUID = 1L;

	private static final JexIDODataItem[] ITEMS = new JexIDODataItem[]{};
	/**
	 * Built once when the class loads, from the empty ITEMS array and this class; get_MethodInfo
	 * only reads it.
	 */
	private static Map<String, JexMethodInfo> _methodInfoMap = JexDomainUtil.loadMethodInfo(ITEMS, DDummyOut.class);

	public JexMethodInfo get_MethodInfo(String key){return _methodInfoMap.get(key);}
	public String get_Creator(){ return "ido_user"; }
	public String get_Id()    { return "JEX_NOGT_MGNT_F"; }
	public String get_Version(){ return "1"; }
	public JexIDODataItem[] get_JexDataItems()
	{
		return ITEMS;
	}
    public String get_PackgeName() { return "";}
    public void invokeValue(Object instance, java.lang.reflect.Method method, Object... value) throws Exception {  method.invoke(instance, value); }   
	public Class<?> get_ReverseClass(){ return DJex_NGMG_P_A_FIn.class; }
	public String get_Target() { return null;}

}
