package jex.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.ByteChannel;
import java.util.regex.Pattern;

import jex.JexContext;
import jex.data.JexData;
import jex.enums.JexLANG;
import jex.sys.JexSystem;

/**
 * Conversion and stream/channel I/O helpers.
 * Sizes: n > 0 reads exactly n bytes (IOException when the source ends first), n == 0 reads
 * nothing, n < 0 reads to the end (a channel: what is available now).
 */
public class JexUtil {

	public static final String[] STRING_ARRAY_ZERO = new String[0];

	private static final int BUFFER_SIZE = 4096;

	public static int toInt(Object obj) {
		return StringUtil.toInt(obj, 0);
	}

	public static int toInt(Object obj, int def) {
		return StringUtil.toInt(obj, def);
	}

	/** Trimmed decimal value (a Number as is, a Date as its time), 0 when null, blank or not a number. */
	public static long toLong(Object obj) {
		if (obj instanceof Number) return ((Number) obj).longValue();
		if (obj instanceof java.util.Date) return ((java.util.Date) obj).getTime();
		try {
			return StringUtil.isBlank(obj) ? 0L : Long.parseLong(obj.toString().trim());
		} catch (NumberFormatException e) {
			return 0L;
		}
	}

	public static float toFloat(Object obj) {
		return (float) toDouble(obj);
	}

	public static double toDouble(Object obj) {
		if (obj instanceof Number) return ((Number) obj).doubleValue();
		try {
			return StringUtil.isBlank(obj) ? 0d : Double.parseDouble(obj.toString().trim());
		} catch (NumberFormatException e) {
			return 0d;
		}
	}

	public static boolean toBoolean(Object obj) {
		return StringUtil.toBoolean(obj, false);
	}

	public static boolean toBoolean(Object obj, boolean def) {
		return StringUtil.toBoolean(obj, def);
	}

	public static boolean isNull(Object obj) {
		return obj == null;
	}

	public static String getLineSeparator() {
		return System.getProperty("line.separator", "\n");
	}

	/** Language of the current thread's JexContext, else the system default. */
	public static JexLANG getUserLang() {
		JexContext context = JexContext.getJexContext(false);
		return context != null ? context.getLang() : JexSystem.getDefaultLang();
	}

	/** Value at the '/' path target of data (JexDomainUtil.getQueryData). */
	public static Object getTargetValue(JexData data, String target, boolean checkField) {
		return JexDomainUtil.getQueryData(target, data, checkField);
	}

	/** ip matches pattern: equal (case-insensitive), or '*' in pattern standing for any text. */
	public static boolean checkIP(String pattern, String ip) {
		if (pattern == null || ip == null) return false;
		String strPattern = pattern.trim();
		if (strPattern.equalsIgnoreCase(ip.trim())) return true;
		if (strPattern.indexOf('*') < 0) return false;
		StringBuilder sb = new StringBuilder();
		for (String part : strPattern.split("\\*", -1)) {
			if (sb.length() > 0) sb.append(".*");
			sb.append(Pattern.quote(part));
		}
		return Pattern.compile(sb.toString(), Pattern.CASE_INSENSITIVE).matcher(ip.trim()).matches();
	}

	public static void close(Closeable c) {
		if (c == null) return;
		try {
			c.close();
		} catch (Exception e) {
		}
	}

	public static byte[] loadStream(InputStream in, int size) throws IOException {
		if (size == 0) return new byte[0];
		if (size < 0) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			copyStream(in, out, -1);
			return out.toByteArray();
		}
		byte[] buff = new byte[size];
		int nRead = 0;
		while (nRead < size) {
			int n = in.read(buff, nRead, size - nRead);
			if (n < 0) throw new EOFException("stream ended after " + nRead + " of " + size + " bytes");
			nRead += n;
		}
		return buff;
	}

	/**
	 * Reads channel bytes. For size > 0 a non-blocking channel is polled until size bytes are in;
	 * for size < 0 what is available now is returned. End of stream first throws EOFException.
	 */
	public static byte[] loadChannel(ByteChannel channel, int size) throws IOException {
		if (size == 0) return new byte[0];
		if (size > 0) {
			ByteBuffer buffer = ByteBuffer.allocate(size);
			while (buffer.hasRemaining()) {
				int n = channel.read(buffer);
				if (n < 0) throw new EOFException("channel ended after " + buffer.position() + " of " + size + " bytes");
				if (n == 0) Thread.yield();
			}
			return buffer.array();
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ByteBuffer buffer = ByteBuffer.allocate(BUFFER_SIZE);
		while (true) {
			buffer.clear();
			int n = channel.read(buffer);
			if (n < 0) {
				if (out.size() == 0) throw new EOFException("channel closed");
				break;
			}
			if (n == 0) break;
			out.write(buffer.array(), 0, n);
		}
		return out.toByteArray();
	}

	/** loadStream/loadChannel/JexReader by the kind of src (the reader's bytes undecrypted). */
	public static byte[] loadByte(Object src, int size) throws IOException {
		if (src instanceof InputStream) return loadStream((InputStream) src, size);
		if (src instanceof ByteChannel) return loadChannel((ByteChannel) src, size);
		if (src instanceof JexReader) return ((JexReader) src).read(size, false);
		throw new IOException("unsupported source [" + src + "]");
	}

	/** Skips exactly size bytes. */
	public static void skipStream(InputStream in, int size) throws IOException {
		loadStream(in, Math.max(size, 0));
	}

	public static void skipChannel(ByteChannel channel, int size) throws IOException {
		loadChannel(channel, Math.max(size, 0));
	}

	/** Copies size bytes (size < 0: to the end of in) and flushes out. */
	public static void copyStream(InputStream in, OutputStream out, int size) throws IOException {
		byte[] buff = new byte[BUFFER_SIZE];
		long lLeft = size < 0 ? Long.MAX_VALUE : size;
		while (lLeft > 0) {
			int n = in.read(buff, 0, (int) Math.min(buff.length, lLeft));
			if (n < 0) {
				if (size >= 0) throw new EOFException("stream ended " + lLeft + " bytes short");
				break;
			}
			out.write(buff, 0, n);
			lLeft -= n;
		}
		out.flush();
	}

	public static void writeStream(OutputStream out, byte[] data) throws IOException {
		writeStream(out, data, 0, data.length);
	}

	/** Writes and flushes; a negative len writes from off to the end (JexSocketReader.send passes -1). */
	public static void writeStream(OutputStream out, byte[] data, int off, int len) throws IOException {
		out.write(data, off, len < 0 ? data.length - off : len);
		out.flush();
	}

	public static void writeChannel(ByteChannel channel, byte[] data) throws IOException {
		writeChannel(channel, data, 0, data.length);
	}

	/** Writes all len bytes (negative: to the end), repeating partial writes of a non-blocking channel. */
	public static void writeChannel(ByteChannel channel, byte[] data, int off, int len) throws IOException {
		ByteBuffer buffer = ByteBuffer.wrap(data, off, len < 0 ? data.length - off : len);
		while (buffer.hasRemaining()) {
			if (channel.write(buffer) == 0) Thread.yield();
		}
	}
}
