/*
 * Writes Java values as JSON text through one recursive type dispatch in write, with quote doing
 * all string escaping, and reads text back through JexJSONParser. Map keys are turned into text
 * with String.valueOf, collections and any Java array become JSON arrays, and JexJSONAware values
 * insert their own text. toJexServiceJSONString reuses the same writer under a root key, while the
 * system-log form is handed to JexSystemLoggerJSONMaker.
 */
package jex.json;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import jex.data.JexData;
import jex.json.ext.JexJSONAware;
import jex.json.parser.JexJSONParser;
import jex.log.impl.JexSystemLoggerJSONMaker;

/**
 * JSON text from and to Java values. Maps become objects, collections and arrays become arrays,
 * JexJSONAware values write their own plain JSON, and other values are written as strings.
 */
public class JSONUtil {
	@SuppressWarnings("unchecked")
	public static Map<String, Object> toMap(String json) {
		// Null or blank text gives null here, not an empty map, and text that is not an object
		// throws IllegalArgumentException.
		return JSONObject.fromObject(json);
	}

	@SuppressWarnings("unchecked")
	public static List<Object> toList(String json) {
		return (JSONArray) JexJSONParser.parser(json);
	}

	public static String toJSONString(Object value) {
		StringBuilder sb = new StringBuilder();
		write(sb, value);
		return sb.toString();
	}

	/** The map wrapped under one root key: {"root":{...}}. */
	public static String toJexServiceJSONString(String root, Map<?, ?> map) {
		StringBuilder sb = new StringBuilder("{");
		quote(sb, root);
		// A null map is written as the literal null, e.g. root "a" with a null map gives
		// {"a":null}.
		write(sb.append(':'), map);
		return sb.append('}').toString();
	}

	/** The system-log image of the data (see JexSystemLoggerJSONMaker), without a length limit. */
	public static String toJexSystemLogJSONString(JexData data) {
		return new JexSystemLoggerJSONMaker(-1).toJSONString(data);
	}

	private static void write(StringBuilder sb, Object value) {
		if (value == null) {
			sb.append("null");
		} else if (value instanceof String) {
			quote(sb, (String) value);
		} else if (value instanceof Boolean) {
			sb.append(value);
		} else if (value instanceof Number) {
			// NaN and infinities have no JSON number form
			if ((value instanceof Double && (((Double) value).isNaN() || ((Double) value).isInfinite()))
					|| (value instanceof Float && (((Float) value).isNaN() || ((Float) value).isInfinite()))) {
				// NaN and the infinities go out as quoted strings, e.g. Double.NaN gives "NaN", so
				// the output stays valid JSON.
				quote(sb, value.toString());
			} else {
				sb.append(value);
			}
		} else if (value instanceof JexJSONAware) {
			// Appended without quoting or checking, so the object's own text must already be
			// well-formed JSON.
			sb.append(((JexJSONAware) value).toJSONString());
		} else if (value instanceof Map) {
			sb.append('{');
			boolean bFirst = true;
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				if (!bFirst) sb.append(',');
				bFirst = false;
				// Keys of any type are written as text, e.g. the Integer key 1 becomes "1" and a
				// null key becomes "null".
				quote(sb, String.valueOf(entry.getKey()));
				write(sb.append(':'), entry.getValue());
			}
			sb.append('}');
		} else if (value instanceof Collection) {
			sb.append('[');
			boolean bFirst = true;
			for (Object obj : (Collection<?>) value) {
				if (!bFirst) sb.append(',');
				bFirst = false;
				write(sb, obj);
			}
			sb.append(']');
		} else if (value.getClass().isArray()) {
			sb.append('[');
			// Array reflection handles primitive arrays such as int[] as well as object arrays.
			for (int i = 0; i < Array.getLength(value); i++) {
				if (i > 0) sb.append(',');
				write(sb, Array.get(value, i));
			}
			sb.append(']');
		} else {
			// Any other type, e.g. a Date or a Character, is written as its toString() text in
			// quotes.
			quote(sb, value.toString());
		}
	}

	private static void quote(StringBuilder sb, String s) {
		sb.append('"');
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			switch (ch) {
			case '"': sb.append("\\\""); break;
			case '\\': sb.append("\\\\"); break;
			case '\b': sb.append("\\b"); break;
			case '\f': sb.append("\\f"); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '\t': sb.append("\\t"); break;
			default:
				if (ch < 0x20 || (ch >= 0x7f && ch <= 0x9f) || ch == '\u2028' || ch == '\u2029') {
					sb.append(String.format("\\u%04x", (int) ch));
				} else {
					sb.append(ch);
				}
			}
		}
		sb.append('"');
	}
}
