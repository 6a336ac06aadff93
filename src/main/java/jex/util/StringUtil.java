package jex.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * String helpers. Widths of the *MaskString and byteSubString2 methods are display widths as in
 * EUC-KR/MS949: one column (byte) for ASCII, two for every other character (Hangul, full-width).
 */
public class StringUtil {

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	/** null, or empty after trim() of its toString(). */
	public static boolean isBlank(Object obj) {
		return obj == null || obj.toString().trim().length() == 0;
	}

	/** null, "" (no trim), or an empty Collection/Map. */
	public static boolean isNull(Object obj) {
		if (obj == null) return true;
		if (obj instanceof String) return ((String) obj).length() == 0;
		if (obj instanceof Collection) return ((Collection<?>) obj).isEmpty();
		if (obj instanceof Map) return ((Map<?, ?>) obj).isEmpty();
		return false;
	}

	public static String null2void(String s) {
		return s == null ? "" : s;
	}

	/** def when s is null or blank. */
	public static String null2void(String s, String def) {
		return isBlank(s) ? def : s;
	}

	/** Value of a JSON attribute, or def when it is missing or a JSON null (a non-String whose text is "null"). */
	public static Object jsonNull2Def(Object obj, String def) {
		if (obj == null || (!(obj instanceof String) && "null".equals(obj.toString()))) return def;
		return obj;
	}

	public static String replace(String src, String from, String to) {
		return replace(src, from, to, true);
	}

	/** all false replaces the first occurrence only. */
	public static String replace(String src, String from, String to, boolean all) {
		if (src == null || from == null || from.length() == 0) return src;
		String strTo = to == null ? "" : to;
		int nIndex = src.indexOf(from);
		if (nIndex < 0) return src;
		if (all) return src.replace(from, strTo);
		return new StringBuilder(src.length() + strTo.length()).append(src, 0, nIndex).append(strTo)
				.append(src, nIndex + from.length(), src.length()).toString();
	}

	public static int toInt(Object obj) {
		return toInt(obj, 0);
	}

	/** Trimmed decimal value, def when null, blank or not a number. */
	public static int toInt(Object obj, int def) {
		if (obj instanceof Number) return ((Number) obj).intValue();
		if (isBlank(obj)) return def;
		try {
			return Integer.parseInt(obj.toString().trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public static boolean toBoolean(Object obj) {
		return toBoolean(obj, false);
	}

	/** "true", "y", "yes" or "1" (any case) is true; def when null or blank. */
	public static boolean toBoolean(Object obj, boolean def) {
		if (isBlank(obj)) return def;
		String s = obj.toString().trim();
		return "true".equalsIgnoreCase(s) || "y".equalsIgnoreCase(s) || "yes".equalsIgnoreCase(s) || "1".equals(s);
	}

	/** First character of s (' ' when empty). */
	public static char toChar(String s) {
		return s == null || s.length() == 0 ? ' ' : s.charAt(0);
	}

	/**
	 * Pads or cuts value to len characters. align 'R' pads on the left, 'C' on both sides, any
	 * other value on the right.
	 */
	public static String setMask(String value, int len, char pad, char align) {
		String s = value == null ? "" : value;
		if (s.length() >= len) return s.substring(0, Math.max(len, 0));
		return pad(s, len - s.length(), pad, align);
	}

	/** Like setMask, but len is the display width (bytes in EUC-KR); a wide character is never split. */
	public static String setMaskString(String value, int len, char pad, char align) {
		String s = byteSubString2(value, len);
		return pad(s, len - width(s), pad, align);
	}

	/** Byte form: value (null = empty) padded or cut to len bytes. */
	public static byte[] setMaskString(byte[] value, int len, byte pad, char align) {
		byte[] src = value == null ? new byte[0] : value;
		int nLen = Math.max(len, 0);
		byte[] result = new byte[nLen];
		int nCopy = Math.min(src.length, nLen);
		int nLeft = align == 'R' ? nLen - nCopy : (align == 'C' ? (nLen - nCopy) / 2 : 0);
		Arrays.fill(result, pad);
		System.arraycopy(src, 0, result, nLeft, nCopy);
		return result;
	}

	/** The longest head of s whose display width (bytes in EUC-KR) is at most len. */
	public static String byteSubString2(String s, int len) {
		if (s == null) return "";
		int nWidth = 0;
		for (int i = 0; i < s.length(); i++) {
			nWidth += width(s.charAt(i));
			if (nWidth > len) return s.substring(0, i);
		}
		return s;
	}

	private static int width(char c) {
		return c < 0x80 ? 1 : 2;
	}

	private static int width(String s) {
		int n = 0;
		for (int i = 0; i < s.length(); i++) n += width(s.charAt(i));
		return n;
	}

	private static String pad(String s, int count, char pad, char align) {
		if (count <= 0) return s;
		int nLeft = align == 'R' ? count : (align == 'C' ? count / 2 : 0);
		StringBuilder sb = new StringBuilder(s.length() + count);
		for (int i = 0; i < nLeft; i++) sb.append(pad);
		sb.append(s);
		for (int i = nLeft; i < count; i++) sb.append(pad);
		return sb.toString();
	}

	/** "NOGT_SEQ" -> "NogtSeq": parts split on '_', each capitalised; all-capital ids are lowered first. */
	public static String makeCamel(String id) {
		if (id == null) return null;
		boolean bLower = !id.equals(id.toUpperCase());
		StringBuilder sb = new StringBuilder(id.length());
		for (String part : id.split("_")) {
			if (part.length() == 0) continue;
			sb.append(Character.toUpperCase(part.charAt(0))).append(bLower ? part.substring(1) : part.substring(1).toLowerCase());
		}
		return sb.toString();
	}

	public static String setMessageDump(String title, byte[] data, Date date) {
		return setMessageDump(title, data, date, true);
	}

	/**
	 * Hex dump of a message: a title line (title, date, length), then 16 bytes a line as offset,
	 * hex and ASCII ('.' for non-printable bytes). With text the whole message follows as text.
	 */
	public static String setMessageDump(String title, byte[] data, Date date, boolean text) {
		String strLine = "+----------+-------------------------------------------------+------------------+\n";
		StringBuilder sb = new StringBuilder();
		sb.append("[").append(title).append("] ")
				.append(DateTime.getInstance().getDate((date == null ? new Date() : date).getTime(), "YYYY/MM/DD HH24:MI:SS:MS"))
				.append(" length : ").append(data == null ? "null" : String.valueOf(data.length)).append("\n");
		sb.append(strLine);
		sb.append("|  OFFSET  | 00 01 02 03 04 05 06 07 08 09 0A 0B 0C 0D 0E 0F |      ASCII       |\n");
		sb.append(strLine);
		int nLen = data == null ? 0 : data.length;
		for (int nRow = 0; nRow < nLen; nRow += 16) {
			sb.append("| ").append(String.format("%08X", nRow)).append(" | ");
			StringBuilder sbAscii = new StringBuilder(16);
			for (int i = nRow; i < nRow + 16; i++) {
				if (i < nLen) {
					int b = data[i] & 0xFF;
					sb.append(HEX[b >> 4]).append(HEX[b & 0x0F]).append(' ');
					sbAscii.append(b >= 0x20 && b < 0x7F ? (char) b : '.');
				} else {
					sb.append("   ");
					sbAscii.append(' ');
				}
			}
			sb.append("| ").append(sbAscii).append(" |\n");
		}
		sb.append(strLine);
		if (text && data != null) {
			sb.append("[").append(new String(data)).append("]\n");
		}
		return sb.toString();
	}

	/** Stack trace text of t ("" for null). */
	public static String toString(Throwable t) {
		if (t == null) return "";
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		t.printStackTrace(pw);
		pw.flush();
		return sw.toString();
	}

	/** Sorts the array in place and returns it. */
	public static String[] sort(String[] array) {
		if (array != null) Arrays.sort(array);
		return array;
	}

	/** Iterator over the remaining elements, sorted. */
	public static Iterator<String> sort(Iterator<String> ite) {
		List<String> list = new ArrayList<String>();
		while (ite != null && ite.hasNext()) list.add(ite.next());
		Collections.sort(list);
		return list.iterator();
	}

	/** Line breaks (real ones, or the escapes \r\n and \n as typed in config text) become CRLF. */
	public static String toCRLF(String s) {
		if (s == null) return null;
		return s.replace("\\r\\n", "\n").replace("\\n", "\n").replace("\r\n", "\n").replace('\r', '\n').replace("\n", "\r\n");
	}

	/** ASCII '!'..'~' to the full-width forms U+FF01..U+FF5E, ' ' to U+3000. */
	public static char toFullChar(char c) {
		if (c == ' ') return '\u3000';
		if (c >= '!' && c <= '~') return (char) (c + 0xFEE0);
		return c;
	}

	public static String toFullChar(String s) {
		if (s == null) return null;
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) chars[i] = toFullChar(chars[i]);
		return new String(chars);
	}

	/** The reverse of toFullChar. */
	public static String toHalfChar(String s) {
		if (s == null) return null;
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			if (chars[i] == '\u3000') chars[i] = ' ';
			else if (chars[i] >= '\uFF01' && chars[i] <= '\uFF5E') chars[i] = (char) (chars[i] - 0xFEE0);
		}
		return new String(chars);
	}
}
