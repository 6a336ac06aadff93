package jex.util;

/**
 * byte[] helpers. A null array counts as empty.
 */
public class ByteUtil {

	/** New array: a followed by b. */
	public static byte[] appendByte(byte[] a, byte[] b) {
		byte[] a1 = a == null ? new byte[0] : a;
		byte[] b1 = b == null ? new byte[0] : b;
		byte[] result = new byte[a1.length + b1.length];
		System.arraycopy(a1, 0, result, 0, a1.length);
		System.arraycopy(b1, 0, result, a1.length, b1.length);
		return result;
	}

	/** New array: head followed by body (e.g. a length header put before the data). */
	public static byte[] mergeByte(byte[] head, byte[] body) {
		return appendByte(head, body);
	}
}
