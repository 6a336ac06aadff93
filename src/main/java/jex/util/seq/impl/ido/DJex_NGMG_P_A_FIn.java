/*
 * Describes one call of the JEX_NGMG_P_A_F function for the JEX data layer: the SQL text, five
 * data items parsed from JSON, and a name-to-method map built from those items and this class. A
 * caller fills the five String fields through the setters, and the target string is fixed at
 * construction. get_MethodInfo gives the per-field accessors looked up by item id.
 * get_ReverseClass links this input to DJex_NGMG_P_A_FOut, whose single NOGT_SEQ item takes the
 * function's return value.
 */
package jex.util.seq.impl.ido;

import java.lang.reflect.Method;
import java.util.Map;

import jex.data.ido.JexIDOInputData;
import jex.data.item.JexIDODataItem;
import jex.util.JexDomainUtil;
import jex.util.JexMethodInfo;

public class DJex_NGMG_P_A_FIn extends JexIDOInputData {
	private static final long serialVersionUID = 6268230091405198112L;
	/** 번호  */
  String NogtSeq = null;
  /** 채번 ID  */
  String NogtId = null;
  /** 채번 일자  */
  String NogtDt = null;
  /** 채번 시간  */
  String NogtTm = null;
  /** 채번 갱신여부  */
  String NogtUpdate = "1";
  /**
   * NOGT_SEQ is the only item flagged callable_result, like the leading "? =" slot in get_SQL. The
   * other four items match the four argument placeholders in count.
   */
  private static final JexIDODataItem[] ITEMS = {
    JexDomainUtil.parseIDODataItem("{\"id\":\"NOGT_SEQ\",\"name\":\"번호\",\"required\":\"false\",\"callable_result\":\"true\", \"type_ido\":\"int\",\"length\":0}"),
    JexDomainUtil.parseIDODataItem("{\"id\":\"NOGT_ID\",\"name\":\"채번 ID\",\"required\":\"false\",\"type_ido\":\"String\",\"length\":0}"),
    JexDomainUtil.parseIDODataItem("{\"id\":\"NOGT_DT\",\"name\":\"채번 일자\",\"required\":\"false\",\"type_ido\":\"String\",\"length\":0}"),
    JexDomainUtil.parseIDODataItem("{\"id\":\"NOGT_TM\",\"name\":\"채번 시간\",\"required\":\"false\",\"type_ido\":\"String\",\"length\":0}"),
    JexDomainUtil.parseIDODataItem("{\"id\":\"NOGT_UPDATE\",\"name\":\"채번 갱신여부\",\"required\":\"false\",\"type_ido\":\"Int\",\"length\":0}")
  };
  
  /**
   * Static initializers run in source order, so ITEMS must stay declared above this line or
   * loadMethodInfo would receive null.
   */
  private static Map<String, JexMethodInfo> _methodInfoMap = JexDomainUtil.loadMethodInfo(ITEMS, DJex_NGMG_P_A_FIn.class);
  
  String _strTarget = null;
  
  public DJex_NGMG_P_A_FIn(String target) {
  	this._strTarget = target;
  }
  
	public String get_Target() {
		return _strTarget;
	}
	
	/**
	 * Returns null for any name that loadMethodInfo did not put in the map.
	 */
	public JexMethodInfo get_MethodInfo(String name){
	  return _methodInfoMap.get(name);
	}
	
	public String getNogtSeq() {
		return NogtSeq;
	}
	
	public String getNogtId() {
    return NogtId;
  }
  
	public String getNogtDt() {
    return NogtDt;
  }
	
	public String getNogtTm() {
		return NogtTm;
	}
	
	public String getNogtUpdate() {
		return NogtUpdate;
	}
	
	public void setNogtSeq(String nogtSeq){
		this.NogtSeq = nogtSeq;
	}
	
	public void setNogtId(String nogtId){
    this.NogtId = nogtId;
  }
	
  public void setNogtDt(String nogtDt){
    this.NogtDt = nogtDt;
  }
  
  public void setNogtTm(String nogtTm){
    this.NogtTm = nogtTm;
  }
  
  public void setNogtUpdate(String nogtUpdate){
    this.NogtUpdate = nogtUpdate;
  }
  
  /**
   * One result placeholder plus four argument placeholders, in JDBC callable escape syntax.
   */
  public String get_SQL(){
  return "{? = call JEX_NGMG_P_A_F(?, ?, ?, ?)}";
  }
  
  public String get_Creator(){
    return "devuser";
  }
  public String get_Id(){
    return "JEX_NGMG_P_A_F";
  }
  public String get_Version(){
    return "1";
  }
  
  public int get_CRUDType(){
	return 4;
  }
  
  public JexIDODataItem[] get_JexDataItems(){
    return ITEMS;
  }
  
  public String get_PackgeName(){
  	return "";
  }
  
	/**
	 * The varargs array is passed as the whole argument list of the reflective call. Exceptions
	 * from Method.invoke, such as a wrong argument count or an exception thrown by the setter,
	 * propagate to the caller.
	 */
	public void invokeValue(Object target, Method method, Object... value) throws Exception {
		method.invoke(target, value);
	}
	
	public Class<?> get_ReverseClass() {
		return DJex_NGMG_P_A_FOut.class;
	}
  

}
