/*
 * Fixed metadata for the output of JEX_TRSC_ERR_LOG_C01 against BIZ_DB. Each method returns a
 * constant, and no fields are declared, so any state is held by JexCountIDOData.
 */
package jex.log.impl.ido;

import jex.data.ido.JexCountIDOData;

public class DJEX_TRSC_ERR_LOG_C01Out extends JexCountIDOData{

	private static final long serialVersionUID = 1L;
	
	public DJEX_TRSC_ERR_LOG_C01Out(){
		super();
	}

	public String get_Creator() {
		return "devuser";
	}

	public String get_Id() {
		return "JEX_TRSC_ERR_LOG_C01";
	}
	
	public String get_Target() {
		return "BIZ_DB";
	}

	public String get_Version() {
		return "1";
	}
	
	public int getCRUDType(){
		return 1;
	}

	@Override
	public String get_PackgeName() {
		return "biz.comm";
	}

	@Override
	public Class<?> get_ReverseClass() {
		return DJEX_TRSC_ERR_LOG_C01In.class;
	}
}
