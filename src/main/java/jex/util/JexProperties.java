package jex.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sectioned key=value file (UTF-8). Entries before the first [section] line are the common
 * entries (section null); each [name] line starts a section, e.g. one per context namespace.
 * Lines starting with '#' and blank lines are skipped; keys and values are trimmed.
 * <pre>
 * JEX_HOME=/app/jex
 * [ctx1]
 * JEX.sys.name=ctx1
 * </pre>
 */
public class JexProperties {

	private final Map<String, Map<String, String>> _mapSection = new LinkedHashMap<String, Map<String, String>>();

	public void load(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			load(in);
		} finally {
			in.close();
		}
	}

	public void load(InputStream in) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		Map<String, String> section = getSection(null, true);
		String strLine;
		while ((strLine = reader.readLine()) != null) {
			strLine = strLine.trim();
			if (strLine.length() == 0 || strLine.startsWith("#")) continue;
			if (strLine.startsWith("[") && strLine.endsWith("]")) {
				section = getSection(strLine.substring(1, strLine.length() - 1).trim(), true);
				continue;
			}
			int nIndex = strLine.indexOf('=');
			if (nIndex < 0) section.put(strLine, "");
			else section.put(strLine.substring(0, nIndex).trim(), strLine.substring(nIndex + 1).trim());
		}
	}

	/** Keys of the section (null: the common entries), or null when the section does not exist. */
	public Iterator<String> getItemKey(String section) {
		Map<String, String> map = getSection(section, false);
		return map == null ? null : map.keySet().iterator();
	}

	public String getProperty(String section, String key) {
		return getProperty(section, key, null);
	}

	public String getProperty(String section, String key, String def) {
		Map<String, String> map = getSection(section, false);
		String strValue = map == null ? null : map.get(key);
		return strValue == null ? def : strValue;
	}

	private Map<String, String> getSection(String section, boolean create) {
		Map<String, String> map = _mapSection.get(section);
		if (map == null && create) {
			map = new LinkedHashMap<String, String>();
			_mapSection.put(section, map);
		}
		return map;
	}

	@Override
	public String toString() {
		return _mapSection.toString();
	}
}
