/*
 * Result description for the C01 insert that adds no fields to JexCountIDOData and reports the
 * fixed target "SMART_DB", unlike its input, whose target comes from the caller.
 */
package jex.util.seq.impl.ido;

import jex.data.ido.JexCountIDOData;

public class DJEX_NOGT_MGNT_C01Out extends JexCountIDOData
{
	private static final long serialVersionUID = 1L;
	public String get_Creator(){ return "ido_user"; }
	public String get_Id()    { return "JEX_NOGT_MGNT_C01"; }
	public String get_Target(){ return "SMART_DB"; }
	public String get_Version(){ return "1"; }
	public int get_CRUDType(){ return 1; }
	public String get_PackgeName() { return "comm.test";}
	public Class<?> get_ReverseClass(){ return DJEX_NOGT_MGNT_C01In.class; }
}
