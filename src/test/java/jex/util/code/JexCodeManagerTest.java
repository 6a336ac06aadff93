package jex.util.code;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import jex.enums.JexLANG;
import jex.exception.JexException;
import jex.sys.JexErrorManager;

/** Codes from the group folders under codes/@path (src/test/jex-home/codes). */
class JexCodeManagerTest {

	@Test
	void messagesAndCodesFromTheCodeFiles() {
		// an exception's message comes from group RSPS_CD, in the system language (KR)
		assertEquals("테스트 오류 [x]", new JexException("DBT0000001", "x").getMessage());
		assertEquals("test error [y]", JexErrorManager.getErrorMessage("DBT0000001", JexLANG.EN, "y"));
		// the built-in system messages stay in the same group
		assertNotNull(JexErrorManager.getErrorMessage("JEXD3000001"));
		// SYS_ERR_CD maps a system code to the site's code
		assertEquals("DBT-E01", JexErrorManager.toSiteErrorCode("JEXD9999999"));
		// both file formats, language fallback to DF, order by seq
		assertEquals("첫째", JexCodeManager.getCode("DBT_GRP", "C01"));
		assertEquals("하나", JexCodeManager.getSubCode(JexLANG.KR, "DBT_GRP", "C01"));
		assertEquals("second", JexCodeManager.getCode(JexLANG.KR, "DBT_GRP", "C02"));
		assertEquals("second (en)", JexCodeManager.getCode(JexLANG.EN, "DBT_GRP", "C02"));
		List<String> keys = new ArrayList<String>();
		JexCodeManager.getKeys("DBT_GRP").forEachRemaining(keys::add);
		assertEquals("[C02, C01]", keys.toString());
		assertEquals("C01", JexCodeManager.getCodeKey("DBT_GRP", "첫째", null));
		assertEquals("C01", JexCodeManager.getCodeKey("DBT_GRP", null, "하나"));
	}

	@Test
	void fileCodeManagerKeepsTheSystemMessagesWithoutUserFiles() {
		JexFileCodeManager codes = new JexFileCodeManager("target/no-codes");
		assertEquals("Required field is missing: %0%", codes.getCode(JexLANG.EN, "RSPS_CD", "JEXU3000006"));
	}
}
