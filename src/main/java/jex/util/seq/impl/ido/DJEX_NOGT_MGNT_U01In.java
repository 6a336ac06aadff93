/*
 * Input description for updating the sequence number and time of the JEX_NOGT_MGNT row identified
 * by an id and date. A caller sets the four string fields and a target, and get_SQL supplies a
 * fixed UPDATE with four placeholders. get_ReverseClass names DJEX_NOGT_MGNT_U01Out, whose CRUD
 * type code matches. Together with the R01 select and the C01 insert, it reads, rewrites and
 * creates the same NOGT_SEQ_NO column.
 */
package jex.util.seq.impl.ido;

import java.util.Map;

import jex.data.ido.JexIDOInputData;
import jex.data.item.JexIDODataItem;
import jex.util.JexDomainUtil;
import jex.util.JexMethodInfo;

public class DJEX_NOGT_MGNT_U01In extends JexIDOInputData
{
	private static final long serialVersionUID = 1L;
	/**
	 * The items are ordered to match the placeholders: the two SET values first, then the two
	 * WHERE keys. For example, sequence number "6", a time, id "A" and a date change only rows
	 * whose NOGT_ID is "A" and whose NOGT_DT equals that date.
	 */
	private static JexIDODataItem[] ITEMS = new JexIDODataItem[]
	{
		  JexDomainUtil.parseIDODataItem("{\"name\":\"NOGT_SEQ_NO\",\"id\":\"NOGT_SEQ_NO\",\"required\":\"false\",\"type_ido\":\"int\",\"length\":0,\"encrypt\":\"false\"}")
		, JexDomainUtil.parseIDODataItem("{\"name\":\"NOGT_TM\",\"id\":\"NOGT_TM\",\"required\":\"false\",\"type_ido\":\"String\",\"length\":0,\"encrypt\":\"false\"}")
		, JexDomainUtil.parseIDODataItem("{\"name\":\"NOGT_ID\",\"id\":\"NOGT_ID\",\"required\":\"false\",\"type_ido\":\"String\",\"length\":0,\"encrypt\":\"false\"}")
		, JexDomainUtil.parseIDODataItem("{\"name\":\"NOGT_DT\",\"id\":\"NOGT_DT\",\"required\":\"false\",\"type_ido\":\"String\",\"length\":0,\"encrypt\":\"false\"}")
	};




	String _strTarget = null;
	String NogtSeqNo = null ;
	String NogtTm = null ;
	String NogtId = null ;
	String NogtDt = null ;

	private static Map<String, JexMethodInfo> _methodInfoMap = JexDomainUtil.loadMethodInfo(ITEMS, DJEX_NOGT_MGNT_U01In.class);

	public DJEX_NOGT_MGNT_U01In(){}
	public DJEX_NOGT_MGNT_U01In(String target) { set_Target(target);}
	public JexMethodInfo get_MethodInfo(String key){return _methodInfoMap.get(key);}
	

	public String getNogtSeqNo() { return NogtSeqNo; }
	public String getNogtTm() { return NogtTm; }
	public String getNogtId() { return NogtId; }
	public String getNogtDt() { return NogtDt; }

	public void setNogtSeqNo(String s) { NogtSeqNo = s; }
	public void setNogtTm(String s) { NogtTm = s; }
	public void setNogtId(String s) { NogtId = s; }
	public void setNogtDt(String s) { NogtDt = s; }



	/**
	 * Rows whose id and date match nothing are left untouched; this statement never creates a row.
	 */
	public String get_SQL(){ return "UPDATE JEX_NOGT_MGNT\n  SET NOGT_SEQ_NO = ?, \n      NOGT_TM     = ?        \n WHERE NOGT_ID   = ? \n   AND NOGT_DT   = ?" ; }
	public String get_Creator(){ return "ido_user"; }
	public String get_Id()    { return "JEX_NOGT_MGNT_U01"; }
	public String get_Version(){ return "1"; }
	public int get_CRUDType(){ return 2; }
	
	
	public String get_Target(){ return _strTarget; }
	public void set_Target(String target){  _strTarget = target; }
	public JexIDODataItem[] get_JexDataItems(){	return ITEMS; }
	public String get_PackgeName() { return "comm.test"; }
	public void invokeValue(Object instance, java.lang.reflect.Method method, Object... value)  throws Exception
	{ 
		method.invoke(instance, value);
	}   
	public Class<?> get_ReverseClass(){ return DJEX_NOGT_MGNT_U01Out.class; }

}
