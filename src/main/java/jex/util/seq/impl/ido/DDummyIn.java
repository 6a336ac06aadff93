/*
 * Describes a statement with no declared items, whose SQL text, CRUD type code and target are all
 * supplied at run time, so one instance can carry an arbitrary statement; get_ReverseClass pairs
 * it with DDummyOut.
 */
package jex.util.seq.impl.ido;

import java.util.Map;

import jex.data.ido.JexIDOInputData;
import jex.data.item.JexIDODataItem;
import jex.util.JexDomainUtil;
import jex.util.JexMethodInfo;

public class DDummyIn extends JexIDOInputData
{
	private static final long serialVersionUID = 1L;
	  
	private static final JexIDODataItem[] ITEMS = new JexIDODataItem[]{};

	String _strSql      = null;
	String _strTarget   = null;
	/**
	 * Defaults to 6 until set_CRUDType replaces it.
	 */
	int    _nCRUDType 	= 6;
	
	private static Map<String, JexMethodInfo> _methodInfoMap = JexDomainUtil.loadMethodInfo(ITEMS, DDummyIn.class);
	/**
	 * This is the only constructor, so the target is fixed when the object is made, and no setter
	 * exists for it.
	 */
	public DDummyIn(String target){_strTarget= target;}
	public String get_Target(){return _strTarget;}
	public JexMethodInfo get_MethodInfo(String key){return _methodInfoMap.get(key);}
	
	public void set_SQL(String sql){ _strSql = sql;}
	public String get_SQL(){	 return _strSql; }
	public String get_Creator(){ return "ido_user"; }
	public String get_Id()    { return "DDummy"; }
	public String get_Version(){ return "1"; }
	public int get_CRUDType(){ return _nCRUDType; }
	public void set_CRUDType(int crudType){ _nCRUDType = crudType; }
	
	public JexIDODataItem[] get_JexDataItems()
	{
		return ITEMS;
	}
    
    public String get_PackgeName() { return "";}
    public void invokeValue(Object instance, java.lang.reflect.Method method, Object... value) throws Exception {  method.invoke(instance, value); }   
	public Class<?> get_ReverseClass(){ return DDummyOut.class; }

}
