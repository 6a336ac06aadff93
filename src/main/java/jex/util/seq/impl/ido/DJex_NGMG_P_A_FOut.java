/*
 * Holds the output of the same call, a single NOGT_SEQ value flagged callable_result. Its method
 * map is built from that one item, and get_ReverseClass points back to DJex_NGMG_P_A_FIn.
 * get_Target always returns null because this output takes no target.
 */
package jex.util.seq.impl.ido;

import java.lang.reflect.Method;
import java.util.Map;

import jex.data.ido.JexIDOOutputData;
import jex.data.item.JexIDODataItem;
import jex.util.JexDomainUtil;
import jex.util.JexMethodInfo;

public class DJex_NGMG_P_A_FOut extends JexIDOOutputData {
	private static final long serialVersionUID = 1325463081328267218L;
	String NogtSeq = null;
	
  private static final JexIDODataItem[] ITEMS = {
    JexDomainUtil.parseIDODataItem("{\"id\":\"NOGT_SEQ\",\"name\":\"번호\",\"required\":\"false\",\"callable_result\":\"true\",\"type_ido\":\"int\",\"length\":0}")
  };
  
  /**
   * As in the input class, this depends on ITEMS being initialized first in source order.
   */
  private static Map<String, JexMethodInfo> _methodInfoMap = JexDomainUtil.loadMethodInfo(ITEMS, DJex_NGMG_P_A_FOut.class);
	public String get_Target() {
		return null;
	}
	
	public JexMethodInfo get_MethodInfo(String name) {
		return _methodInfoMap.get(name);
	}
	
	public String getNogtSeq(){
		return NogtSeq;
	}
	
	public void setNogtSeq(String nogtSeq){
		this.NogtSeq = nogtSeq;
	}
	
	public String get_Creator() {
		return "devuser";
	}
	
	/**
	 * This id differs from the one the input class returns.
	 */
	public String get_Id() {
		return "JEX_NOGT_MGNT_F";
	}
	
	public String get_Version() {
		return "1";
	}
	
	public JexIDODataItem[] get_JexDataItems(){
		return ITEMS;
	}
	
	public String get_PackgeName() {
		return "";
	}
	
	public void invokeValue(Object target, Method method, Object... value) throws Exception {
		method.invoke(target, value);
	}
	
	public Class<?> get_ReverseClass() {
		return DJex_NGMG_P_A_FIn.class;
	}

}
