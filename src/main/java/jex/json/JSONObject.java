package jex.json;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;

import jex.json.parser.JexJSONParser;

/**
 * JSON object: a raw Map (keys keep their insertion order) whose toString() is its JSON text.
 * Parsed objects and arrays are always JSONObject / JSONArray.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class JSONObject extends LinkedHashMap {
	private static final long serialVersionUID = 3281765926352180923L;

	/**
	 * Parses a JSON object. null or blank text gives null; other text that is not a JSON object
	 * throws IllegalArgumentException.
	 */
	public static JSONObject fromObject(String json) {
		if (json == null || json.trim().length() == 0) return null;
		Object result = JexJSONParser.parser(json);
		if (result instanceof JSONObject) return (JSONObject) result;
		throw new IllegalArgumentException("JSON text is not an object");
	}

	/** Reads a UTF-8 file holding one JSON object. */
	public static JSONObject fromObject(File file) throws IOException {
		return fromObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
	}

	/** Reads a UTF-8 stream holding one JSON array; the stream is not closed. */
	public static JSONArray fromArray(InputStream input) throws IOException {
		Object result = JexJSONParser.parser(new String(input.readAllBytes(), StandardCharsets.UTF_8));
		if (result instanceof JSONArray) return (JSONArray) result;
		throw new IllegalArgumentException("JSON text is not an array");
	}

	/** The value as text, or null when the key is missing or its value is null. */
	public String getString(Object key) {
		Object value = get(key);
		return value == null ? null : value.toString();
	}

	public JSONObject getJSONObject(Object key) {
		return (JSONObject) get(key);
	}

	public JSONArray getJSONArray(Object key) {
		return (JSONArray) get(key);
	}

	public Enumeration<Object> keys() {
		return Collections.enumeration(keySet());
	}

	public String toJSONString() {
		return JSONUtil.toJSONString(this);
	}

	@Override
	public String toString() {
		return toJSONString();
	}
}
