/*
 * Loads FTP server entries once into a singleton from system config under /resource/net/ftp. Each
 * child key becomes a JexFTPInfo, with defaults where a setting is missing: an empty server, user,
 * password and path, timeout 0, and binary and passive both true. Every getter call returns a new
 * JexFTPClient built from the selected entry. An unknown id falls back to the entry named
 * "default".
 */
package jex.resource.net.ftp;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jex.sys.JexSystemConfig;
import jex.util.JexUtil;

public class JexFTPClientManager {

	private static final String KEY_CONFIG_ROOT = "/resource/net/ftp";

	private static final String KEY_CONFIG_SERVER = "server";
	private static final String KEY_CONFIG_USER = "user";
	private static final String KEY_CONFIG_PASSWORD = "password";
	private static final String KEY_CONFIG_TIMEOUT = "timeout";
	private static final String KEY_CONFIG_BINARY = "binary";
	private static final String KEY_CONFIG_PASSIVE = "passive";
	private static final String KEY_CONFIG_PATH = "path";

	private static final String KEY_DEFAULT_CLIENT = "default";

	private static JexFTPClientManager _instance = new JexFTPClientManager();

	private Map<String, JexFTPInfo> _pool = new HashMap<String, JexFTPInfo>();

	private JexFTPClientManager() {
		loadConfig();
	}

	private void loadConfig() {
		List<String> list = JexSystemConfig.keys(KEY_CONFIG_ROOT);
		if (list == null) {
			// 정보가 등록되지 않더라도 문제되지 않음
			return;
		}
		Iterator<String> ite = list.iterator();

		String strHost = null;
		String strUser = null;
		String strPassword = null;
		// These starting values never reach JexFTPInfo, because every read below supplies its own
		// default and overwrites them on each iteration.
		long lTimeOut = 0;
		boolean bBinary = false;
		boolean bPassive = true;
		String strPath = null;

		while (ite.hasNext()) {
			String strKey = ite.next();

			strHost = JexSystemConfig.get(KEY_CONFIG_ROOT + "/" + strKey,
					KEY_CONFIG_SERVER, "");
			strUser = JexSystemConfig.get(KEY_CONFIG_ROOT + "/" + strKey,
					KEY_CONFIG_USER, "");
			strPassword = JexSystemConfig.get(KEY_CONFIG_ROOT + "/" + strKey,
					KEY_CONFIG_PASSWORD, "");
			lTimeOut = JexUtil.toLong(JexSystemConfig.get(KEY_CONFIG_ROOT + "/"
					+ strKey, KEY_CONFIG_TIMEOUT, "0"));
			bBinary = JexUtil.toBoolean(JexSystemConfig.get(KEY_CONFIG_ROOT
					+ "/" + strKey, KEY_CONFIG_BINARY, "true"));
			bPassive = JexUtil.toBoolean(JexSystemConfig.get(KEY_CONFIG_ROOT
					+ "/" + strKey, KEY_CONFIG_PASSIVE, "true"));
			strPath = JexSystemConfig.get(KEY_CONFIG_ROOT + "/" + strKey,
					KEY_CONFIG_PATH, "");
			// A repeated id replaces the earlier entry.
			_pool.put(strKey, new JexFTPInfo(strHost, strPath, strUser,
					strPassword, bPassive, lTimeOut, bBinary));
		}
	}

	private static JexFTPInfo getFtpInfo(String id) {
		JexFTPInfo result = _instance._pool.get(id);
		// When neither the id nor "default" is configured, the result is null and a client is
		// built with a null info.
		if (result == null) {
			result = _instance._pool.get(KEY_DEFAULT_CLIENT);
		}
		return result;
	}

	public static JexFTPClient getDefaultFtpClient() {
		// Skips the id lookup and reads the "default" entry directly; if it is absent, the client
		// gets a null info.
		return new JexFTPClient(_instance._pool
				.get(KEY_DEFAULT_CLIENT));
	}

	public static JexFTPClient getFtpClient(String id) {
		return new JexFTPClient(getFtpInfo(id));
	}
}
