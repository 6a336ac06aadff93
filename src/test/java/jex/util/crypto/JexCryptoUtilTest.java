/*
 * Round-trips a mixed Korean and ASCII text through the DES, DESede, AES and SEED methods of a
 * JexCryptoUtil made from a key string. It also checks that reading an encrypted config value
 * without the default key fails with a known code.
 */
package jex.util.crypto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import jex.exception.JexRuntimeException;
import jex.sys.JexSystemConfig;

class JexCryptoUtilTest {

	@Test
	void eachCipherRoundTripsUnderAGivenKey() throws Exception {
		// 24 bytes: DES takes 8, DESede 24, AES 24 (AES-192), SEED 16
		JexCryptoUtil crypto = JexCryptoUtil.createInstance("util-key-0123456789abcde");
		// The text includes multibyte UTF-8 characters, so the round trip must keep every byte and
		// not just ASCII.
		byte[] plain = "평문 plain text".getBytes("UTF-8");
		String des = crypto.encryptDESString(plain), des3 = crypto.encryptDESedeString(plain);
		String aes = crypto.encryptAESString(plain), seed = crypto.encryptSEEDString(plain);
		assertEquals("평문 plain text", new String(crypto.decryptDESString(des), "UTF-8"));
		assertEquals("평문 plain text", new String(crypto.decryptDESedeString(des3), "UTF-8"));
		assertEquals("평문 plain text", new String(crypto.decryptAESString(aes), "UTF-8"));
		assertEquals("평문 plain text", new String(crypto.decryptSEEDString(seed), "UTF-8"));
		// The AES and SEED results must differ, and the same cipher under another key must give a
		// different result.
		assertNotEquals(aes, seed);
		assertNotEquals(seed, JexCryptoUtil.createInstance("another-key-0123456789ab").encryptSEEDString(plain));
		// 30 bytes: AES takes the first 24
		JexCryptoUtil crypto30 = JexCryptoUtil.createInstance("util-key-0123456789abcdefghijk");
		// Only the round trip is checked here; the result is not compared with one made from a
		// 24-byte key.
		assertEquals("평문 plain text", new String(crypto30.decryptAESString(crypto30.encryptAESString(plain)), "UTF-8"));
	}

	@Test
	void defaultKeyConfigValueReportsItsError() {
		// ${ENC:...} needs the default key (jex.cert, not shipped): the lookup fails with JEXS3000005
		JexRuntimeException e = assertThrows(JexRuntimeException.class, () -> JexSystemConfig.get("util/enc", "value"));
		// The failure must carry JEXS3000005 as its code, not just any runtime exception.
		assertEquals("JEXS3000005", e.getCode());
	}
}
