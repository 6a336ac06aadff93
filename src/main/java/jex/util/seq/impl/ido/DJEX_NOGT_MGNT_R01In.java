/*
 * Input description for reading the sequence number stored for one id and date in JEX_NOGT_MGNT.
 * The default SELECT ends in FOR UPDATE, so the matching row stays locked until the enclosing
 * transaction ends. set_SQL can swap in other text, which applies only to this instance because
 * _strSQL is an instance field. get_ReverseClass names DJEX_NOGT_MGNT_R01Out, whose single item
 * carries the selected column.
 */
package jex.util.seq.impl.ido;

import java.util.Map;

import jex.data.ido.JexIDOInputData;
import jex.data.item.JexIDODataItem;
import jex.util.JexDomainUtil;
import jex.util.JexMethodInfo;

public class DJEX_NOGT_MGNT_R01In extends JexIDOInputData
{
	private static final long serialVersionUID = 1L;
	/**
	 * The two items follow the order of the two placeholders in the WHERE clause, NOGT_ID then
	 * NOGT_DT.
	 */
	private static JexIDODataItem[] ITEMS = new JexIDODataItem[]
	{
		  JexDomainUtil.parseIDODataItem("{\"name\":\"NOGT_ID\",\"id\":\"NOGT_ID\",\"required\":\"false\",\"type_ido\":\"String\",\"length\":0,\"encrypt\":\"false\"}")
		, JexDomainUtil.parseIDODataItem("{\"name\":\"NOGT_DT\",\"id\":\"NOGT_DT\",\"required\":\"false\",\"type_ido\":\"String\",\"length\":0,\"encrypt\":\"false\"}")
	};




	String _strTarget = null;
	String NogtId = null ;
	String NogtDt = null ;

	private static Map<String, JexMethodInfo> _methodInfoMap = JexDomainUtil.loadMethodInfo(ITEMS, DJEX_NOGT_MGNT_R01In.class);

	public DJEX_NOGT_MGNT_R01In(){}
	/**
	 * Goes through set_Target, so a subclass that overrides it also sees targets passed to the
	 * constructor.
	 */
	public DJEX_NOGT_MGNT_R01In(String target) { set_Target(target);}
	public JexMethodInfo get_MethodInfo(String key){return _methodInfoMap.get(key);}
	

	public String getNogtId() { return NogtId; }
	public String getNogtDt() { return NogtDt; }

	public void setNogtId(String s) { NogtId = s; }
	public void setNogtDt(String s) { NogtDt = s; }



	//When the subclass is using customized SQL, then extend this method
	private String _strSQL = "Select NOGT_SEQ_NO \n  From JEX_NOGT_MGNT \nWhere NOGT_ID = ?\n  And NOGT_DT = ?\n for update";  
	public String get_SQL(){ return _strSQL ; } 
	public void set_SQL(String sql){_strSQL = sql;};
	public String get_Creator(){ return "ido_user"; }
	public String get_Id()    { return "JEX_NOGT_MGNT_R01"; }
	public String get_Version(){ return "1"; }
	public int get_CRUDType(){ return 0; }
	
	
	public String get_Target(){ return _strTarget; }
	public void set_Target(String target){  _strTarget = target; }
	public JexIDODataItem[] get_JexDataItems(){	return ITEMS; }
	public String get_PackgeName() { return "comm.test"; }
	public void invokeValue(Object instance, java.lang.reflect.Method method, Object... value)  throws Exception
	{ 
		method.invoke(instance, value);
	}   
	public Class<?> get_ReverseClass(){ return DJEX_NOGT_MGNT_R01Out.class; }

}
