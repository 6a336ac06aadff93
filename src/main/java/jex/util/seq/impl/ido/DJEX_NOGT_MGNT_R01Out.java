/*
 * Result description for the R01 select, holding the NOGT_SEQ_NO value as a string. It reports an
 * empty target and the same id and CRUD type code as DJEX_NOGT_MGNT_R01In, which get_ReverseClass
 * names.
 */
package jex.util.seq.impl.ido;

import java.util.Map;

import jex.data.ido.JexIDOOutputData;
import jex.data.item.JexIDODataItem;
import jex.util.JexDomainUtil;
import jex.util.JexMethodInfo;

public class DJEX_NOGT_MGNT_R01Out extends JexIDOOutputData
{
	private static final long serialVersionUID = 1L;
	/**
	 * NOGT_SEQ_NO is typed String here, matching the String field below.
	 */
	private static JexIDODataItem[] ITEMS = new JexIDODataItem[]
	{
		  JexDomainUtil.parseIDODataItem("{\"name\":\"NOGT_SEQ_NO\",\"id\":\"NOGT_SEQ_NO\",\"required\":\"false\",\"type_ido\":\"String\",\"length\":0,\"encrypt\":\"false\"}")
	};




	String NogtSeqNo = null ;

	private static Map<String, JexMethodInfo> _methodInfoMap = JexDomainUtil.loadMethodInfo(ITEMS, DJEX_NOGT_MGNT_R01Out.class);

	public JexMethodInfo get_MethodInfo(String key){return _methodInfoMap.get(key);}
	
	public String getNogtSeqNo() { return NogtSeqNo; }

	/**
	 * Protected, so only code in this package or a subclass can set the value, while any caller
	 * can read it.
	 */
	protected void setNogtSeqNo(String s) { NogtSeqNo = s; }



	public String get_Creator(){ return "ido_user"; }
	public String get_Id()    { return "JEX_NOGT_MGNT_R01"; }
	public String get_Version(){ return "1"; }
	public int get_CRUDType(){ return 0; }
	
	
	public String get_Target(){ return ""; }
	public JexIDODataItem[] get_JexDataItems(){	return ITEMS; }
	public String get_PackgeName() { return "comm.test"; }
	public void invokeValue(Object instance, java.lang.reflect.Method method, Object... value)  throws Exception
	{ 
		method.invoke(instance, value);
	}   
	public Class<?> get_ReverseClass(){ return DJEX_NOGT_MGNT_R01In.class; }

}
