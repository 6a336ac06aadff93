/*
 * Holds the JEX property names and one shared Properties store, then serves lookups whose values
 * may carry ${...} placeholders. Context mode, read once from the JEX_CONTEXT_MODE system
 * property, picks whether that store is a private copy of the system properties or the live system
 * properties themselves.
 */
package jex;

import java.util.Properties;

import jex.exception.JexRuntimeException;
import jex.util.DateTime;
import jex.util.StringUtil;
import jex.util.crypto.JexCryptoUtil;

public class JexConst {
	public static final String JEX_HOME = "JEX_HOME";
	public static final String JEX_CONTEXT_MODE = "JEX_CONTEXT_MODE";
	public static final String JEX_CONTEXT_HOME = "JEX_CONTEXT_HOME";
	public static final String JEX_CONTEXT_NAME = "JEX_CONTEXT_NAME";

	public static final String KEY_EXTEND_PREFIX = "${";
	public static final String KEY_EXTEND_SUFFIX = "}";

	private static boolean _B_CONTEXT_MODE = "true".equalsIgnoreCase(System
			.getProperty(JEX_CONTEXT_MODE));

	private static Properties _PROP = null;

	static {
		// A copy keeps setProperty writes out of the JVM system properties, while the else branch
		// makes every write land in System properties directly.
		if (_B_CONTEXT_MODE) {
			_PROP = new Properties();
			_PROP.putAll(System.getProperties());
		} else {
			_PROP = System.getProperties();
		}
	}

	public static boolean isContextMode() {
		return _B_CONTEXT_MODE;
	}

	public static Properties getProperties() {
		// The static initializer has already set _PROP, so this branch only repeats the same mode
		// choice if it is ever null.
		if (_PROP == null) {
			if (isContextMode()) {
				_PROP = new Properties();
				_PROP.putAll(System.getProperties());
			} else {
				_PROP = System.getProperties();
			}
		}

		return _PROP;
	}

	public static String setProperty(String key, String value) {
		return (String) getProperties().setProperty(key, value);
	}

	public static String getProperty(String key) {
		return getProperty(key, null);
	}

	public static String getProperty(String key, String def) {
		return makeValue(getProperties().getProperty(key, def));
	}

	// Resolves ${...} placeholders: ENC: decrypts, DATE: formats the current date, others are property keys
	private static String makeValue(String value) {
		if ((value == null) || (value.indexOf("${") == -1)) {
			return value;
		}

		String strExtKey = null;
		String strValue = null;
		String strResult = value;

		String strKey = value;
		while ((strExtKey = getExtendKey(strKey)) != null) {
			// Cuts the scan past the key and its closing brace, e.g. "a${x}b" with key "x" gives
			// indexOf 3 + 1 + 1 = 5 and leaves "b".
			strKey = strKey.substring(
					strKey.indexOf(strExtKey) + strExtKey.length() + 1);

			if (strExtKey.startsWith("ENC:")) {
				try {
					// The full key, ENC: prefix included, goes to the decryptor, and any failure
					// surfaces as a runtime exception.
					strValue = JexCryptoUtil.getInstance().decryptConfig(
							strExtKey);
				} catch (Throwable t) {
					throw new JexRuntimeException("JEXS3000005", t);
				}
			} else if (strExtKey.startsWith("DATE:")) {
				strValue = DateTime.getInstance().getDate(
						strExtKey.substring(5));
			} else {
				// Recursion means a referenced value can hold its own placeholders, which are
				// resolved before substitution.
				strValue = getProperty(strExtKey, null);
			}

			// An unknown key leaves its placeholder text unchanged in the result.
			if (strValue != null) {
				strResult = StringUtil.replace(strResult,
						"${" + strExtKey + "}", strValue);
			}
		}

		return strResult;
	}

	private static String getExtendKey(String s) {
		if (s == null) {
			return null;
		}

		int nBeginIndex = s.indexOf("${");
		if (nBeginIndex == -1) {
			return null;
		}

		// The closing brace is searched for only after "${", so a missing brace ends resolution
		// and the rest of the text stays as written.
		int nEndIndex = s.indexOf("}", nBeginIndex + 2);
		if (nEndIndex == -1) {
			return null;
		}

		return s.substring(nBeginIndex + 2, nEndIndex);
	}
}
