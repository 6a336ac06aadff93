package jex.util.crypto.algorithm;

import java.util.Arrays;

import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

/**
 * SEED (RFC 4269, BouncyCastle SEEDEngine) in CBC mode with PKCS#5/7 padding and a zero IV, like
 * the CBC/PKCS5Padding ciphers of JexCryptoUtil. The key is the first 16 bytes of the given key
 * (a shorter key is zero-filled).
 */
public class SeedAlg {

	private final byte[] _baKey;

	public SeedAlg(byte[] key) {
		_baKey = Arrays.copyOf(key, 16);
	}

	public byte[] encrypt(byte[] plain) {
		return process(true, plain);
	}

	/** Throws IllegalArgumentException when data is not SEED text of this key. */
	public byte[] decrypt(byte[] data) {
		return process(false, data);
	}

	private byte[] process(boolean encrypt, byte[] data) {
		if (data == null) return null;
		BufferedBlockCipher cipher = new PaddedBufferedBlockCipher(CBCBlockCipher.newInstance(new SEEDEngine()), new PKCS7Padding());
		cipher.init(encrypt, new ParametersWithIV(new KeyParameter(_baKey), new byte[16]));
		byte[] out = new byte[cipher.getOutputSize(data.length)];
		try {
			int n = cipher.processBytes(data, 0, data.length, out, 0);
			n += cipher.doFinal(out, n);
			return n == out.length ? out : Arrays.copyOf(out, n);
		} catch (InvalidCipherTextException e) {
			throw new IllegalArgumentException("SEED " + (encrypt ? "encrypt" : "decrypt") + " failed", e);
		}
	}
}
