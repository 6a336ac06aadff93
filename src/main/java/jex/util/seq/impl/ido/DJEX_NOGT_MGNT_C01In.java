/*
 * Input description for inserting one row into JEX_NOGT_MGNT from an id, date, time and sequence
 * number, all held as strings. A caller fills the four fields through the setters and gives a
 * target either in the constructor or later through set_Target. get_SQL returns the fixed INSERT,
 * and get_ReverseClass names DJEX_NOGT_MGNT_C01Out, whose CRUD type code matches this one.
 */
package jex.util.seq.impl.ido;

import java.util.Map;

import jex.data.ido.JexIDOInputData;
import jex.data.item.JexIDODataItem;
import jex.util.JexDomainUtil;
import jex.util.JexMethodInfo;

public class DJEX_NOGT_MGNT_C01In extends JexIDOInputData
{
	private static final long serialVersionUID = 1L;
	/**
	 * The items are listed in the same order as the columns and placeholders of the INSERT:
	 * NOGT_ID, NOGT_DT, NOGT_TM, NOGT_SEQ_NO.
	 */
	private static JexIDODataItem[] ITEMS = new JexIDODataItem[]
	{
		  JexDomainUtil.parseIDODataItem("{\"name\":\"NOGT_ID\",\"id\":\"NOGT_ID\",\"required\":\"false\",\"type_ido\":\"String\",\"length\":0,\"encrypt\":\"false\"}")
		, JexDomainUtil.parseIDODataItem("{\"name\":\"NOGT_DT\",\"id\":\"NOGT_DT\",\"required\":\"false\",\"type_ido\":\"String\",\"length\":0,\"encrypt\":\"false\"}")
		, JexDomainUtil.parseIDODataItem("{\"name\":\"NOGT_TM\",\"id\":\"NOGT_TM\",\"required\":\"false\",\"type_ido\":\"String\",\"length\":0,\"encrypt\":\"false\"}")
		, JexDomainUtil.parseIDODataItem("{\"name\":\"NOGT_SEQ_NO\",\"id\":\"NOGT_SEQ_NO\",\"required\":\"false\",\"type_ido\":\"Int\",\"length\":0,\"encrypt\":\"false\"}")
	};




	/**
	 * Stays null after the no-argument constructor until set_Target is called.
	 */
	String _strTarget = null;
	String NogtId = null ;
	String NogtDt = null ;
	String NogtTm = null ;
	String NogtSeqNo = null ;

	/**
	 * Shared by every instance and built once at class load from ITEMS, so it has to stay below
	 * ITEMS in the source; placed above it, the initializer would see ITEMS still null.
	 */
	private static Map<String, JexMethodInfo> _methodInfoMap = JexDomainUtil.loadMethodInfo(ITEMS, DJEX_NOGT_MGNT_C01In.class);

	public DJEX_NOGT_MGNT_C01In(){}
	public DJEX_NOGT_MGNT_C01In(String target) { set_Target(target);}
	public JexMethodInfo get_MethodInfo(String key){return _methodInfoMap.get(key);}
	


	public String getNogtId() { return NogtId; }
	public String getNogtDt() { return NogtDt; }
	public String getNogtTm() { return NogtTm; }
	public String getNogtSeqNo() { return NogtSeqNo; }

	public void setNogtId(String s) { NogtId = s; }
	public void setNogtDt(String s) { NogtDt = s; }
	public void setNogtTm(String s) { NogtTm = s; }
	public void setNogtSeqNo(String s) { NogtSeqNo = s; }



	public String get_SQL(){ return "INSERT INTO JEX_NOGT_MGNT(NOGT_ID, NOGT_DT, NOGT_TM, NOGT_SEQ_NO) \n VALUES ( ?, ?, ?, ?)\n" ; }
	public String get_Creator(){ return "ido_user"; }
	public String get_Id()    { return "JEX_NOGT_MGNT_C01"; }
	public String get_Version(){ return "1"; }
	public int get_CRUDType(){ return 1; }
	
	
	public String get_Target(){ return _strTarget; }
	public void set_Target(String target){  _strTarget = target; }
	public JexIDODataItem[] get_JexDataItems(){	return ITEMS; }
	public String get_PackgeName() { return "comm.test"; }
	public void invokeValue(Object instance, java.lang.reflect.Method method, Object... value)  throws Exception
	{ 
		method.invoke(instance, value);
	}   
	public Class<?> get_ReverseClass(){ return DJEX_NOGT_MGNT_C01Out.class; }

}
