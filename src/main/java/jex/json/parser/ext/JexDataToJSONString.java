package jex.json.parser.ext;

import jex.data.JexData;
import jex.json.parser.JexJSONParser;

/**
 * Jex-form JSON text of a JexData ({"id":{...}}, see JexJSONParser) with the null2void option:
 * true writes null items as "" instead of leaving them out.
 */
public class JexDataToJSONString {
	public static String toJSONJexString(JexData data, boolean null2void) {
		return JexJSONParser.toJSONJexString(data, false, null2void);
	}

	/** As toJSONJexString, with the masked items written as '*'. */
	public static String toJSONMaskString(JexData data, boolean null2void) {
		return JexJSONParser.toJSONJexString(data, true, null2void);
	}
}
