/*
 * Result description for the U01 update that adds nothing to JexCountIDOData, reporting the fixed
 * target "SMART_DB" and the same id and CRUD type code as its input.
 */
package jex.util.seq.impl.ido;

import jex.data.ido.JexCountIDOData;

public class DJEX_NOGT_MGNT_U01Out extends JexCountIDOData
{
	private static final long serialVersionUID = 1L;
	public String get_Creator(){ return "ido_user"; }
	public String get_Id()    { return "JEX_NOGT_MGNT_U01"; }
	public String get_Target(){ return "SMART_DB"; }
	public String get_Version(){ return "1"; }
	public int get_CRUDType(){ return 2; }
	public String get_PackgeName() { return "comm.test";}
	public Class<?> get_ReverseClass(){ return DJEX_NOGT_MGNT_U01In.class; }
}
