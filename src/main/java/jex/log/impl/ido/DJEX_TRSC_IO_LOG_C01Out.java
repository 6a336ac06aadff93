/*
 * Describes the output side of the JEX_TRSC_IO_LOG_C01 operation on BIZ_DB, with every getter
 * returning a fixed value; get_ReverseClass pairs it with DJEX_TRSC_IO_LOG_C01In.
 */
package jex.log.impl.ido;

import jex.data.ido.JexCountIDOData;

public class DJEX_TRSC_IO_LOG_C01Out extends JexCountIDOData {
	/* PROPERTIES */
	private static final long serialVersionUID = 1L;

	@Override
	public String get_Creator() {
		return "jexdev";
	}

	@Override
	public String get_Id() {
		return "JEX_TRSC_IO_LOG_C01";
	}

	@Override
	public String get_Target() {
		return "BIZ_DB";
	}

	@Override
	public String get_Version() {
		return "1";
	}

	public int getCRUDType() {
		return 1;
	}

	@Override
	public String get_PackgeName() {
		return "biz.comm";
	}
	
	/**
	 * Names the input-side class, so code holding this output type can reach its pair.
	 */
	@Override
	public Class<?> get_ReverseClass() {
		return DJEX_TRSC_IO_LOG_C01In.class;
	}
}
