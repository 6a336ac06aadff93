/*
 * Checks that getJexDataCrypt("utildes") gives the same text as a direct JexCryptoUtil DESede
 * encryption, and that its decrypt reverses it.
 */
package jex.data.crypt;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import jex.util.crypto.JexCryptoUtil;

class JexDataCryptManagerTest {

	@Test
	void typeAndKeyFromConfig() throws Exception {
		// crypt/jexData/utildes: type des is DESede under the configured key
		IJexDataCrypt crypt = JexDataCryptManager.getInstance().getJexDataCrypt("utildes");
		String enc = crypt.encrypt("field value");
		assertEquals(JexCryptoUtil.createInstance("util-key-0123456789abcde").encryptDESedeString("field value".getBytes()), enc);
		assertEquals("field value", crypt.decrypt(enc));
	}
}
