package jex.util;

import java.util.Base64;

/**
 * Standard Base64 (with '=' padding) on java.util.Base64. Encoded text is one line without a
 * trailing newline; decoding skips line breaks and other non-alphabet characters.
 */
public class BASE64 {

	public static String encode(byte[] data) {
		return encodeBuffer(data);
	}

	public static String encodeBuffer(byte[] data) {
		return data == null ? null : Base64.getEncoder().encodeToString(data);
	}

	public static byte[] decode(byte[] data) {
		return data == null ? null : Base64.getMimeDecoder().decode(data);
	}

	public static byte[] decodeBuffer(String data) {
		return data == null ? null : Base64.getMimeDecoder().decode(data);
	}
}
