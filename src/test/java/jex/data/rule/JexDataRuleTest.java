/*
 * Verifies that a rule file supplies UtilRuleData's item layout, and that JexIMOParser writes and
 * reads bytes with that layout.
 */
package jex.data.rule;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import jex.data.item.JexIMODataItem;
import jex.resource.cci.imo.parser.JexIMOParser;
import jex.util.crypto.JexCryptoUtil;

class JexDataRuleTest {

	@Test
	void ruleFileGivesTheItemsOfADataClass() throws Exception {
		UtilRuleData data = new UtilRuleData();
		// The class itself declares no items, yet they come back in rule order.
		assertEquals("LEN,ACCT,NAME,TAIL", Arrays.stream(data.get_JexDataItems()).map(JexIMODataItem::getId).collect(Collectors.joining(",")));
		data.setAcct("42");
		data.setName("secret");
		data.setTail("ZZ");
		// ACCT, NAME and TAIL are set; LEN is left for the rule to compute.
		byte[] buff = new JexIMOParser().makeBytes(data);
		// LEN: block length from its own start to the end item (utilblkstart/utilblkend pair "B1")
		assertEquals("0026000042", new String(buff, 0, 10));
		// NAME: encrypted with crypt/jexData/utilseed (SEED under its key)
		assertArrayEquals(JexCryptoUtil.createInstance("util-key-0123456789abcde").encryptSEED("secret".getBytes()), Arrays.copyOfRange(buff, 10, 26));
		assertEquals("ZZ", new String(buff, 26, 2));

		UtilRuleData back = new UtilRuleData();
		new JexIMOParser().makeJexData(back, buff);
		// NAME is compared after trim, while ACCT is compared as read.
		assertEquals("secret", back.getName().trim());
		assertEquals("42", back.getAcct());
	}
}
