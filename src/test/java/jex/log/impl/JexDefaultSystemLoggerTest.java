package jex.log.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import jex.biz.db.DBT;
import jex.data.JexDataMap;
import jex.sys.JexTaskUtil;
import jex.util.JexDomainUtil;

/**
 * System transaction log of a service run (DB_LOG, log_lv INFO turns the monitoring logger on)
 * through monitoring@target_db DBT and the handler DBT_SYNC into the shipped log.sql tables.
 */
class JexDefaultSystemLoggerTest {

	@BeforeAll
	static void schema() throws Exception {
		DBT.schema();
	}

	private static String rows(String table, String columns, String uuid) throws Exception {
		return DBT.column("select " + columns + " from " + table + " where UUID = ? and PRJ_ID = 'JEXTEST' order by 1", uuid).toString();
	}

	@Test
	void serviceRunIsLogged() throws Exception {
		JexDataMap<String, Object> ok = new JexDataMap<String, Object>("DB_LOG");
		assertFalse(JexDomainUtil.isError(JexTaskUtil.performService(ok)));
		String uuid = (String) ok.get("UUID");
		assertEquals("[DBT_IDO:IDO, DB_LOG:SVC]", rows("JEX_TRSC_STR_LOG", "CMP_ID || ':' || TRSC_KIND_CD", uuid));
		assertEquals("[DBT_IDO:IDO:Y, DB_LOG:SVC:Y, DB_LOG:TASK:Y]", rows("JEX_TRSC_END_LOG", "CMP_ID || ':' || TRSC_KIND_CD || ':' || TRSC_NORM_YN", uuid));
		// input and output images: the service data as JSON, a text result as it is
		assertEquals("[I{\"DB_LOG\":{}}, Otext image, O{\"DB_LOG\":{}}]", rows("JEX_TRSC_IO_LOG", "IO_DV_CD || IMG_LOG", uuid));
		assertEquals("[DB_LOG]", rows("JEX_LGIN_TRSC_LOG", "SVC_ID", uuid));
		// the VarChar variant splits the image into JEX_MASS_DAT_LOG rows
		assertEquals("[I1{\"DB_LOG\":{}}]", rows("JEX_MASS_DAT_LOG", "MASS_DAT_LOG_DAT_TP || MASS_DAT_LOG_DAT_SEQ || MASS_DAT_LOG_DAT", uuid));

		JexDataMap<String, Object> bad = new JexDataMap<String, Object>("DB_LOG");
		bad.put("FAIL", "Y");
		assertTrue(JexDomainUtil.isError(JexTaskUtil.performService(bad)));
		uuid = (String) bad.get("UUID");
		assertEquals("[DB_LOG:N]", DBT.column("select CMP_ID || ':' || TRSC_NORM_YN from JEX_TRSC_END_LOG where UUID = ? and TRSC_KIND_CD = 'SVC'", uuid).toString());
		assertTrue(rows("JEX_TRSC_ERR_LOG", "IMG_LOG", uuid).contains("failed on purpose"));
	}
}
