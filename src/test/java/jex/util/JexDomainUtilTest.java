/*
 * Checks two JexDomainUtil features. Sub-errors that setErrorData writes into a map are read back
 * by the getSubError getters, and copyDomain copies fields through the "utilalias" mapping.
 */
package jex.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import jex.data.rule.UtilRuleData;
import jex.exception.JexBIZException;
import jex.exception.JexSubException;

class JexDomainUtilTest {

	@Test
	void subErrorsOfAMapUseTheKeysTheReadersUse() {
		JexBIZException be = new JexBIZException("JEXS3000000");
		be.addSubExcepion(new JexSubException("E1", "first"));
		Map<String, Object> map = new HashMap<String, Object>();
		JexDomainUtil.setErrorData(map, be);
		// One sub-exception was added, so the map must report size 1, with its code and message at
		// index 0.
		assertEquals(1, JexDomainUtil.getSubErrorSize(map));
		assertEquals("E1", JexDomainUtil.getSubErrorCode(map, 0));
		assertEquals("first", JexDomainUtil.getSubErrorMessage(map, 0));
	}

	@Test
	void aliasFromMappingJson() {
		// mapping/utilalias.json: NAME <- ACCT + TAIL (Strings are joined), TAIL <- LEN (null here)
		UtilRuleData src = new UtilRuleData(), dest = new UtilRuleData();
		src.setAcct("42");
		src.setTail("ZZ");
		dest.setTail("old");
		// The mapping joins "42" and "ZZ" into NAME.
		JexDomainUtil.copyDomain(src, dest, "utilalias");
		assertEquals("42ZZ", dest.getName());
		// LEN was never set on the source, so mapping TAIL from it overwrites "old" with null.
		assertNull(dest.getTail());
	}
}
