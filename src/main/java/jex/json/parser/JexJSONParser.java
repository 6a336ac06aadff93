/*
 * Converts JexData and JexDataList to JSON objects and arrays and fills JexData back from JSON,
 * using each data's item list and method map to reach getters and setters through JexDomainUtil.
 * Writing runs through toJSONObject, toValue and toArray, which recurse into nested data and
 * lists, and the string forms hand the result to JSONUtil. Reading parses text into JSONObject
 * maps, unwraps the data id, and then converts each item value with toJava, creating nested
 * JexData through JexSystem. A small recursive-descent parser (value, string, more, skip) shares a
 * single position cell across its calls.
 */
package jex.json.parser;

import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Base64;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jex.data.JexData;
import jex.data.JexDataAbstractImpl;
import jex.data.JexDataLinkedList;
import jex.data.JexDataList;
import jex.data.JexRecordDataList;
import jex.data.item.JexDataItem;
import jex.json.JSONArray;
import jex.json.JSONObject;
import jex.json.JSONUtil;
import jex.sys.JexSystem;
import jex.util.JexDomainUtil;
import jex.util.JexMethodInfo;

/**
 * JexData to and from JSON.<br>
 * Plain form: {item:value,...,"attribute":{...}}. Simple form: the items only. Jex form: the
 * plain form under the data id, {"id":{...}}. Mask form: the Jex form with masked items as '*'.
 * Null items are left out, nested JexData become objects and JexDataList arrays, Date values
 * "DT:&lt;ms&gt;" and byte[] "BA:&lt;base64&gt;". Only String, number, boolean, Map and list
 * attributes are written. A JexData that is a Map (JexDataMap) writes and reads its entries.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class JexJSONParser {

	public static String toJSONString(JexData data) {
		// A null data is written as the JSON literal null, not as an empty object.
		return JSONUtil.toJSONString(data == null ? null : toJSONObject(data, false, false, false));
	}

	public static String toJSONString(JexDataList list) {
		return JSONUtil.toJSONString(list == null ? null : toArray(list, false, false));
	}

	public static String toSimpleJSONString(JexData data) {
		return JSONUtil.toJSONString(data == null ? null : toJSONObject(data, true, false, false));
	}

	public static String toJSONJexString(JexData data) {
		return toJSONJexString(data, false, false);
	}

	public static String toJSONMaskString(JexData data) {
		return toJSONJexString(data, true, false);
	}

	/**
	 * Jex form {"id":{...}}; without an id the plain object alone.
	 * @param mask masked items are written as '*'
	 * @param null2void null items are written as ""
	 */
	public static String toJSONJexString(JexData data, boolean mask, boolean null2void) {
		if (data == null) return JSONUtil.toJSONString(null);
		JSONObject json = toJSONObject(data, false, mask, null2void);
		if (data.get_Id() == null) return JSONUtil.toJSONString(json);
		JSONObject result = new JSONObject();
		result.put(data.get_Id(), json);
		return JSONUtil.toJSONString(result);
	}

	public static Map<Object, Object> toMap(JexData data) {
		return toJSONObject(data);
	}

	// The converted entries are added into the caller's map and replace any entries there with the
	// same key.
	public static void toMap(JexData data, Map<?, ?> param) {
		((Map) param).putAll(toJSONObject(data));
	}

	public static JSONObject toJSONObject(JexData data) {
		return toJSONObject(data, false, false, false);
	}

	public static void toJSONObject(JexData data, JSONObject param) {
		param.putAll(toJSONObject(data));
	}

	/**
	 * @param simple items only, no "attribute"
	 * @param mask masked items are written as '*'
	 * @param null2void null items are written as ""
	 */
	public static JSONObject toJSONObject(JexData data, boolean simple, boolean mask, boolean null2void) {
		JSONObject json = new JSONObject();
		// For a Map-backed data the map entries are written first, so an item with the same id
		// overwrites that entry; null entries are left out.
		if (data instanceof Map) {
			for (Map.Entry entry : (Set<Map.Entry>) ((Map) data).entrySet()) {
				if (entry.getValue() != null) json.put(String.valueOf(entry.getKey()), toValue(entry.getValue(), simple, mask));
			}
		}
		JexDataItem[] items = data.get_JexDataItems();
		if (items != null) {
			for (JexDataItem item : items) {
				// Items switched off by isUse are never written, not even as "" with null2void.
				if (!item.isUse()) continue;
				JexMethodInfo info = data.get_MethodInfo(item.getId());
				// without a getter only JexDataAbstractImpl keeps a value (JexDataAbstractImpl.get)
				if (info == null || (info.getGetMethod() == null && !(data instanceof JexDataAbstractImpl))) continue;
				Object value = JexDomainUtil.getValue(data, info);
				if (value == null) {
					if (null2void) json.put(item.getId(), "");
				} else if (mask && item.isMasking() && !(value instanceof JexData) && !(value instanceof JexDataList)) {
					// The mask keeps the length of the converted text, e.g. "1234" gives "****"
					// and Long 42 gives "**"; nested data and lists go to the last branch, which
					// passes mask on to their own items.
					json.put(item.getId(), "*".repeat(String.valueOf(toValue(value, simple, mask)).length()));
				} else {
					json.put(item.getId(), toValue(value, simple, mask));
				}
			}
		}
		if (!simple) {
			JSONObject att = new JSONObject();
			Iterator<String> ite = data.getAttributes();
			while (ite != null && ite.hasNext()) {
				String strKey = ite.next();
				Object value = data.getAttribute(strKey);
				// Attributes of other types, such as a Date or a nested JexData, are dropped; Map
				// and Collection attributes are still converted through toValue.
				if (value instanceof String || value instanceof Number || value instanceof Boolean
						|| value instanceof Map || value instanceof Collection) {
					att.put(strKey, toValue(value, simple, mask));
				}
			}
			// The "attribute" key is only added when at least one attribute qualified, so data
			// without attributes gets no empty object.
			if (att.size() > 0) json.put(JexData.KEY_ATTRIBUTE, att);
		}
		return json;
	}

	private static Object toValue(Object value, boolean simple, boolean mask) {
		// A Date keeps only its epoch milliseconds, e.g. epoch 0 gives "DT:0", and toJava reads
		// this form back.
		if (value instanceof Date) return "DT:" + ((Date) value).getTime();
		if (value instanceof byte[]) return "BA:" + Base64.getEncoder().encodeToString((byte[]) value);
		// Nested data is always written with null2void off, so null items inside it are left out
		// whatever the caller asked for.
		if (value instanceof JexData) return toJSONObject((JexData) value, simple, mask, false);
		if (value instanceof JexDataList) return toArray((JexDataList) value, simple, mask);
		// Plain maps lose their null values and get String keys, and their values are converted
		// recursively.
		if (value instanceof Map) {
			JSONObject json = new JSONObject();
			for (Map.Entry entry : (Set<Map.Entry>) ((Map) value).entrySet()) {
				if (entry.getValue() != null) json.put(String.valueOf(entry.getKey()), toValue(entry.getValue(), simple, mask));
			}
			return json;
		}
		if (value instanceof Collection) {
			JSONArray array = new JSONArray();
			for (Object obj : (Collection) value) array.add(toValue(obj, simple, mask));
			return array;
		}
		if (value instanceof String || value instanceof Number || value instanceof Boolean || value == null) return value;
		// Anything else, e.g. a Character or an enum, becomes its toString() text.
		return value.toString();
	}

	/** The records of the list; a list that can go back keeps its cursor position. */
	private static JSONArray toArray(JexDataList list, boolean simple, boolean mask) {
		JSONArray array = new JSONArray();
		// Linked lists are read by index, so their cursor is not used.
		if (list instanceof JexDataLinkedList) {
			JexDataLinkedList<?> linked = (JexDataLinkedList<?>) list;
			for (int i = 0; i < linked.size(); i++) array.add(toValue(linked.get(i), simple, mask));
			return array;
		}
		// A cursor list that cannot go back is read from its current position onward and is left
		// at its end afterward.
		boolean bPrevious = list.isSupportPrevious();
		if (bPrevious) {
			// mark saves the cursor before the walk and reset restores it afterward, so a caller
			// partway through the list keeps its place.
			list.mark();
			list.beforeFirst();
		}
		while (list.next()) array.add(toValue(list.get(), simple, mask));
		if (bPrevious) list.reset();
		return array;
	}

	/** Fills the data from Jex-form or plain JSON text. */
	public static void parser(JexData data, String json) {
		parser(data, json, false);
	}

	/** Fills the data from Jex-form or plain JSON text; trim trims every string value. */
	public static void parser(JexData data, String json, boolean trim) {
		// Null or blank text leaves the data untouched.
		Map src = JSONObject.fromObject(json);
		if (src == null) return;
		// If the text is in Jex form, keyed by this data's id, the inner object is read, e.g.
		// {"USR":{"a":1}} for id USR reads {"a":1}; otherwise the whole object is taken as the
		// plain form.
		if (data.get_Id() != null && src.get(data.get_Id()) instanceof Map) src = (Map) src.get(data.get_Id());
		parser(data, src, trim);
	}

	public static void parser(JexData data, Map<?, ?> src) {
		parser(data, src, false);
	}

	/**
	 * Sets each item found in src, converted to its setter's type (or to the item type), and
	 * takes the "attribute" map as attributes. Objects and arrays of items with a resource class
	 * become JexData and JexRecordDataList of that class. Unknown keys are ignored.
	 */
	public static void parser(JexData data, Map<?, ?> src, boolean trim) {
		if (data == null || src == null) return;
		if (data instanceof Map) {
			for (Map.Entry entry : (Set<Map.Entry>) ((Map) src).entrySet()) {
				// Every non-null entry except "attribute" is copied into a Map-backed data; keys
				// that are also items are then handled again by the item loop.
				if (entry.getKey() != null && entry.getValue() != null && !JexData.KEY_ATTRIBUTE.equals(entry.getKey())) {
					((Map) data).put(entry.getKey().toString(), trim && entry.getValue() instanceof String ? ((String) entry.getValue()).trim() : entry.getValue());
				}
			}
		}
		JexDataItem[] items = data.get_JexDataItems();
		if (items != null) {
			for (JexDataItem item : items) {
				Object value = src.get(item.getId());
				// A missing or JSON-null value leaves the item's current value, so absent keys
				// never clear anything.
				if (value == null || !item.isUse()) continue;
				JexMethodInfo info = data.get_MethodInfo(item.getId());
				if (info == null || (info.getSetMethod() == null && !(data instanceof JexDataAbstractImpl))) continue;
				// The setter's first parameter type drives conversion; with no setter, toJava
				// falls back to the item's declared data type.
				value = toJava(value, info.getSetMethod() != null ? info.getSetMethod().getParameterTypes()[0] : null, item, trim);
				// A conversion that gives null, e.g. date text without the DT: prefix, leaves the
				// item unchanged.
				if (value != null) JexDomainUtil.setValue(data, info, value);
			}
		}
		Object att = src.get(JexData.KEY_ATTRIBUTE);
		if (att instanceof Map) {
			for (Map.Entry entry : (Set<Map.Entry>) ((Map) att).entrySet()) {
				if (entry.getKey() != null && entry.getValue() != null) data.setAttribute(entry.getKey().toString(), entry.getValue());
			}
		}
	}

	private static Object toJava(Object value, Class<?> type, JexDataItem item, boolean trim) {
		String strResource = item.getResourceId();
		boolean bResource = strResource != null && strResource.trim().length() > 0;
		if (value instanceof Map) {
			JexData result = null;
			// A resource id is used when there is no setter type or it is a JexData type;
			// otherwise only a concrete JexData class is created, and any other target gets the
			// raw JSONObject.
			if (bResource && (type == null || JexData.class.isAssignableFrom(type))) {
				result = JexSystem.createJexData(strResource.trim());
			} else if (type != null && JexData.class.isAssignableFrom(type) && !type.isInterface() && !Modifier.isAbstract(type.getModifiers())) {
				result = JexSystem.createJexData(type);
			} else {
				return value;
			}
			parser(result, (Map) value, trim);
			return result;
		}
		if (value instanceof List) {
			// An array stays a raw JSONArray unless a resource id is set and the target type can
			// hold a JexRecordDataList.
			if (!bResource || (type != null && !type.isAssignableFrom(JexRecordDataList.class))) return value;
			JexRecordDataList<JexData> result = new JexRecordDataList<JexData>();
			for (Object obj : (List) value) {
				// Elements that are not objects are skipped, so [1,{"a":1}] yields one record.
				if (!(obj instanceof Map)) continue;
				JexData record = JexSystem.createJexData(strResource.trim());
				parser(record, (Map) obj, trim);
				result.add(record);
			}
			return result;
		}
		// The item's declared type picks the target only when there is no setter type, e.g.
		// DOM_Int gives Integer.
		if (type == null && item.getDataType() != null) {
			switch (item.getDataType()) {
			case DOM_String: type = String.class; break;
			case DOM_Int: type = Integer.class; break;
			case DOM_Long: type = Long.class; break;
			case DOM_Double: type = Double.class; break;
			case DOM_Float: type = Float.class; break;
			case DOM_Boolean: type = Boolean.class; break;
			case DOM_Date: type = Date.class; break;
			case DOM_Byte: type = byte[].class; break;
			default: break;
			}
		}
		String strValue = trim ? value.toString().trim() : value.toString();
		// With no known type, strings come back (trimmed if asked) and numbers and booleans come
		// back as parsed.
		if (type == null || type == Object.class) return value instanceof String ? strValue : value;
		if (type == String.class) return strValue;
		// Text without the BA: prefix is taken as raw bytes in the platform charset; the MIME
		// decoder skips line breaks inside the base64.
		if (type == byte[].class) return strValue.startsWith("BA:") ? Base64.getMimeDecoder().decode(strValue.substring(3)) : strValue.getBytes();
		if (type == Date.class) {
			// A JSON number is read as epoch milliseconds, and text without the DT: prefix gives
			// null.
			if (value instanceof Number) return new Date(((Number) value).longValue());
			return strValue.startsWith("DT:") ? new Date(Long.parseLong(strValue.substring(3).trim())) : null;
		}
		// Any text other than "true", ignoring case, gives false, e.g. "yes" gives false.
		if (type == boolean.class || type == Boolean.class) return Boolean.valueOf(strValue.trim());
		// A non-numeric target type only takes a value that is already of that type; anything else
		// becomes null and is not set.
		if (!(type.isPrimitive() || Number.class.isAssignableFrom(type))) return type.isInstance(value) ? value : null;
		if (strValue.trim().length() == 0) return null;
		// BigDecimal accepts decimal and exponent forms, and the narrowing below truncates, e.g.
		// "12.9" for an int gives 12 and 300 for a byte gives 44.
		BigDecimal number = new BigDecimal(strValue.trim());
		if (type == int.class || type == Integer.class) return number.intValue();
		if (type == long.class || type == Long.class) return number.longValue();
		if (type == double.class || type == Double.class) return number.doubleValue();
		if (type == float.class || type == Float.class) return number.floatValue();
		if (type == short.class || type == Short.class) return number.shortValue();
		if (type == byte.class || type == Byte.class) return number.byteValue();
		if (type == BigInteger.class) return number.toBigInteger();
		// Any other Number type, e.g. BigDecimal or Number itself, gets the BigDecimal when it is
		// an instance of that type.
		return type.isInstance(number) ? number : null;
	}

	/**
	 * Parses any JSON value: objects give JSONObject, arrays JSONArray, strings String, integers
	 * Long (BigDecimal when too large), other numbers BigDecimal, true/false Boolean, null null.
	 * Malformed text throws IllegalArgumentException.
	 */
	public static Object parser(String json) {
		if (json == null) return null;
		// The one-element array is a shared mutable cursor that every helper advances.
		int[] pos = { 0 };
		Object result = value(json, pos);
		// Trailing whitespace is allowed, but any other text after the first value is an error,
		// e.g. "1 2".
		if (skip(json, pos) < json.length()) throw error(json, pos, "unexpected text");
		return result;
	}

	private static int skip(String s, int[] pos) {
		while (pos[0] < s.length() && Character.isWhitespace(s.charAt(pos[0]))) pos[0]++;
		return pos[0];
	}

	private static IllegalArgumentException error(String s, int[] pos, String msg) {
		// The message gives the offset and up to 20 characters on each side of it.
		return new IllegalArgumentException("JSON " + msg + " at " + pos[0] + ": "
				+ s.substring(Math.max(0, pos[0] - 20), Math.min(s.length(), pos[0] + 20)));
	}

	/** After a member: true on ',', false on the closing char. */
	private static boolean more(String s, int[] pos, char close) {
		if (skip(s, pos) < s.length()) {
			char ch = s.charAt(pos[0]++);
			if (ch == ',') return true;
			if (ch == close) return false;
			pos[0]--;
		}
		throw error(s, pos, "',' or '" + close + "' expected");
	}

	private static Object value(String s, int[] pos) {
		if (skip(s, pos) >= s.length()) throw error(s, pos, "unexpected end");
		char ch = s.charAt(pos[0]);
		if (ch == '{') {
			JSONObject json = new JSONObject();
			pos[0]++;
			// An empty object is handled before the loop, because the loop expects a key first.
			if (skip(s, pos) < s.length() && s.charAt(pos[0]) == '}') {
				pos[0]++;
				return json;
			}
			do {
				if (skip(s, pos) >= s.length() || s.charAt(pos[0]) != '"') throw error(s, pos, "key expected");
				String strKey = string(s, pos);
				if (skip(s, pos) >= s.length() || s.charAt(pos[0]++) != ':') throw error(s, pos, "':' expected");
				// A repeated key keeps its last value, because put replaces the earlier one.
				json.put(strKey, value(s, pos));
			} while (more(s, pos, '}'));
			return json;
		}
		if (ch == '[') {
			JSONArray array = new JSONArray();
			pos[0]++;
			if (skip(s, pos) < s.length() && s.charAt(pos[0]) == ']') {
				pos[0]++;
				return array;
			}
			do {
				array.add(value(s, pos));
			} while (more(s, pos, ']'));
			return array;
		}
		if (ch == '"') return string(s, pos);
		// Literals are matched by prefix only, so whatever follows is checked by more() or by the
		// trailing-text check.
		if (s.startsWith("true", pos[0])) {
			pos[0] += 4;
			return Boolean.TRUE;
		}
		if (s.startsWith("false", pos[0])) {
			pos[0] += 5;
			return Boolean.FALSE;
		}
		if (s.startsWith("null", pos[0])) {
			pos[0] += 4;
			return null;
		}
		int nStart = pos[0];
		while (pos[0] < s.length() && "+-0123456789.eE".indexOf(s.charAt(pos[0])) >= 0) pos[0]++;
		try {
			BigDecimal number = new BigDecimal(s.substring(nStart, pos[0]));
			// Only plain integers become Long, e.g. 5 gives Long 5 while 5.0 and 1e3 stay
			// BigDecimal; a bit length under 64 keeps the value inside the long range.
			if (s.substring(nStart, pos[0]).matches("-?\\d+") && number.unscaledValue().bitLength() < 64) {
				return number.longValue();
			}
			return number;
		} catch (NumberFormatException e) {
			// The cursor goes back to the start of the bad token so the message points at it.
			pos[0] = nStart;
			throw error(s, pos, "unexpected character");
		}
	}

	private static String string(String s, int[] pos) {
		StringBuilder sb = new StringBuilder();
		pos[0]++;
		while (pos[0] < s.length()) {
			char ch = s.charAt(pos[0]++);
			// An unescaped quote ends the string; raw control characters inside it are kept as
			// they are.
			if (ch == '"') return sb.toString();
			if (ch != '\\') {
				sb.append(ch);
				continue;
			}
			if (pos[0] >= s.length()) break;
			ch = s.charAt(pos[0]++);
			switch (ch) {
			case 'b': sb.append('\b'); break;
			case 'f': sb.append('\f'); break;
			case 'n': sb.append('\n'); break;
			case 'r': sb.append('\r'); break;
			case 't': sb.append('\t'); break;
			case 'u':
				if (pos[0] + 4 > s.length()) throw error(s, pos, "bad \\u escape");
				// Four hex digits make one UTF-16 unit, so a surrogate pair needs two escapes;
				// non-hex digits throw NumberFormatException.
				sb.append((char) Integer.parseInt(s.substring(pos[0], pos[0] + 4), 16));
				pos[0] += 4;
				break;
			// Other escapes, such as \", \\ and \/, give the character itself.
			default: sb.append(ch);
			}
		}
		// Reached when the text ends before a closing quote, including after a trailing backslash.
		throw error(s, pos, "unterminated string");
	}
}
