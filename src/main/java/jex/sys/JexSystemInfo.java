/*
 * Gathers facts about the running JVM and its host: the host name, CPU count, process id and the
 * host's IP addresses, plus two flags read from system properties. The constructor fills the
 * fields in order, because the IP lookup resolves whatever name the earlier steps found. The
 * getters only return the stored values.
 */
package jex.sys;

import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.net.InetAddress;
import java.net.UnknownHostException;

import jex.sys.info.IJexSystemInfo;
import jex.util.StringUtil;

public class JexSystemInfo implements IJexSystemInfo {
	public static final String KEY_SYS_JEX_DEBUG_MODE = "JEX.debug";
	public static final String KEY_SYS_JEX_BIZ_MSG = "JEX.biz.msg";
	
	/**
	 * Built when the class loads and shared through getLocalJexSystemInfo, whereas
	 * getJexSystemInfo builds a new instance and repeats every lookup.
	 */
	private static JexSystemInfo _localInfo = new JexSystemInfo();
	public static IJexSystemInfo getJexSystemInfo() {
		return new JexSystemInfo();
	}
	
	public static JexSystemInfo getLocalJexSystemInfo() {
		return _localInfo;
	}

	/**
	 * Stays -1 if the processor count cannot be read.
	 */
	private int _nCpuCount = -1;

	private String _strProcessId = null;

	private String[] _straLocalIp = null;

	private String _strName = null;
	
	/**
	 * Read once per instance, defaulting to false when the property is unset, while _bBizMsg
	 * defaults to true.
	 */
	private boolean _bDebugMode = StringUtil.toBoolean(System.getProperty(KEY_SYS_JEX_DEBUG_MODE, "false"));
	
	private boolean _bBizMsg = StringUtil.toBoolean(System.getProperty(KEY_SYS_JEX_BIZ_MSG, "true"));


	private JexSystemInfo() {
		try {
			InetAddress inet = InetAddress.getLocalHost();
			_strName = inet.getHostName();
		} catch (UnknownHostException e) {
		}

		try {
			_nCpuCount = Runtime.getRuntime().availableProcessors();
		} catch (Throwable e) {
		}
		RuntimeMXBean rt = ManagementFactory.getRuntimeMXBean();
		// runtime name has the form "pid@host"
		String strTmp = rt.getName();

		if (strTmp != null) {
			int nIndex = strTmp.indexOf("@");
			if (nIndex != -1) {
				// The name from InetAddress takes precedence, so the part after '@' is used only
				// when that lookup failed.
				if (_strName == null)
					_strName = strTmp.substring(nIndex + 1);
				_strProcessId = strTmp.substring(0, nIndex);
			} else {
				_strProcessId = strTmp;
			}
		}

		// Each address the name resolves to is kept as text; if the name is null or cannot be
		// resolved, the array stays null.
		if (_strName != null) {
			try {
				InetAddress[] addrs = InetAddress.getAllByName(_strName);
				if (addrs != null) {
					_straLocalIp = new String[addrs.length];
					for (int i = 0; i < addrs.length; i++) {
						_straLocalIp[i] = addrs[i].getHostAddress();
					}
				} else
					return;
			} catch (UnknownHostException e) {
			}
		}
	}

	public int getSystemProcessCount() {
		return _nCpuCount;
	}

	public String[] getLocalIP() {
		return _straLocalIp;
	}

	public String getProcessId() {
		return _strProcessId;
	}

	public String getSystemName() {
		return _strName;
	}

	public String getMacAddress(String ip) {
		return null;
	}

	public boolean isDebugMode() {
		return _bDebugMode;
	}

	public boolean isViewBizErrorMsg() {
		return _bBizMsg;
	}
}
