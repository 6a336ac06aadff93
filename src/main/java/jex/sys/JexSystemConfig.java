/*
 * Loads the system configuration once, during class initialization, and offers static lookups that
 * resolve a group and key under the jex root element. File names come from the JEX.config.file
 * property, otherwise JEX_CONFIG, otherwise jex.xml; a comma-separated value is split into several
 * files. The directory is JEX_HOME/config when JEX_HOME is set, otherwise null is passed, and the
 * inverse of the local debug-mode flag is passed as the second argument. A missing file prints an
 * error and exits the JVM. redepoly reloads the loaded configuration.
 */
package jex.sys;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;
import java.util.Map;

import jex.JexConst;
import jex.util.StringUtil;
import jex.util.config.JexConfigManager;
import jex.util.config.impl.JexConfig;

public class JexSystemConfig {
	public final static String KEY_CONFIG_ROOT = "jex";
	public final static String KEY_DEL_YN = "delyn";

	public final static String KEY_SYS_JEX_CONF_FILE = "JEX.config.file";
	public final static String KEY_SYS_JEX_CONF_FILE2 = "JEX_CONFIG";
	public final static String KEY_SYS_JEX_CONF_PATH = "config";

	public final static String CONFIG_FILE_NAME = "jex.xml";

	/**
	 * Built eagerly, so the first use of any static lookup triggers the whole load.
	 */
	private static JexSystemConfig _instance = new JexSystemConfig();

	private JexConfig _sysConfig = null;

	protected JexSystemConfig() {
		System.out
				.println(new StringBuilder("JEX_HOME=").append(
						JexConst.getProperty("JEX_HOME"))
						.toString());
		String strConfFile = JexConst
				.getProperty(JexSystemConfig.KEY_SYS_JEX_CONF_FILE);
		if (StringUtil.isBlank(strConfFile))
			strConfFile = JexConst
					.getProperty(JexSystemConfig.KEY_SYS_JEX_CONF_FILE2);

		if (StringUtil.isBlank(strConfFile)) {
			try {
				if (JexConst.getProperty("JEX_HOME") != null)
					_sysConfig = JexConfigManager.getConfig(// 
							new StringBuilder(
									JexConst
											.getProperty("JEX_HOME"))
									.append(File.separator)
									.append(KEY_SYS_JEX_CONF_PATH)
									.toString()
									, // 
							!JexSystemInfo.getLocalJexSystemInfo()
									.isDebugMode(), new String[] { CONFIG_FILE_NAME });
				else
					_sysConfig = JexConfigManager.getConfig(// 
							null, // 
							!JexSystemInfo.getLocalJexSystemInfo()
									.isDebugMode(), new String[] { CONFIG_FILE_NAME });
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				System.err.println("시스템 관리 Config File(" + CONFIG_FILE_NAME
						+ ") 을 찾을수 없습니다.");
				// Exits the JVM during class initialization, so startup cannot continue without
				// the configuration.
				System.exit(-1);
			}
		} else {
			try {
				if (JexConst.getProperty("JEX_HOME") != null)
					_sysConfig = JexConfigManager.getConfig(// 
							new StringBuilder(
									JexConst
											.getProperty("JEX_HOME"))
									.append(File.separator)
									.append(KEY_SYS_JEX_CONF_PATH)
									.toString(), // 
							!JexSystemInfo.getLocalJexSystemInfo()
									.isDebugMode(),
							strConfFile.split(","));
				else
					_sysConfig = JexConfigManager.getConfig(// 
							null, !JexSystemInfo.getLocalJexSystemInfo()
									.isDebugMode(), strConfFile.split(","));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				System.err.println("시스템 관리 Config File(" + strConfFile
						+ ") 을 찾을수 없습니다.");
				System.exit(-1);
			}
		}
	}

	public static JexSystemConfig getInstance() {
		return _instance;
	}

	public static String get(String group, String key) {
		return get(group, key, null);
	}

	public static List<String> getList(String group, String key) {
		// A group starting with '/' is appended as is, otherwise after a '/'. So "asyncTask" gives
		// "jex/asyncTask", "/a/b" gives "jex/a/b", and a blank group reads the root.
		String strXPath = KEY_CONFIG_ROOT;
		if (StringUtil.isBlank(group) == false)
			if (group.charAt(0) == '/')
				strXPath += group;
			else
				strXPath += "/" + group;
		return getInstance().getConfig().getList(strXPath, key);
	}

	public static String get(String group, String key, String def) {
		String strXPath = KEY_CONFIG_ROOT;
		if (StringUtil.isBlank(group) == false)
			if (group.charAt(0) == '/')
				strXPath += group;
			else
				strXPath += "/" + group;
		// def is handed to JexConfig.get as the fallback value for a missing key.
		return getInstance().getConfig().get(strXPath, key, def);
	}

	public static List<String> keys(String group) {
		String strXPath = KEY_CONFIG_ROOT;
		// Unlike get and getList, this always inserts '/', so a group of "/x" yields "jex//x".
		if (StringUtil.isBlank(group) == false)
			strXPath += "/" + group;
		return getInstance().getConfig().keys(strXPath);
	}

	public static Map<String, String> getAttributes(String key) {
		String strXPath = KEY_CONFIG_ROOT;
		// Here the key names the element path whose attributes are read, joined the same way as in
		// keys.
		if (StringUtil.isBlank(key) == false)
			strXPath += "/" + key;
		return getInstance().getConfig().getAttributes(strXPath);
	}

	public JexConfig getConfig() {
		return _sysConfig;
	}

	public static void redepoly() {
		// Reloads through the JexConfig instance already loaded rather than creating a new one.
		getInstance()._sysConfig.reload();
	}
}
