package jex.resource.net.ftp;

import java.net.InetAddress;
import java.net.UnknownHostException;

import jex.util.StringUtil;

/**
 * One FTP server entry of /resource/net/ftp. The server is written "host[:port]"; without a port
 * the FTP default 21 is used.
 */
public class JexFTPInfo {
	private static final int DEFAULT_PORT = 21;

	private String _strHost = null;
	private int _nPort = DEFAULT_PORT;
	private String _strPath = null;
	private String _strUser = null;
	private String _strPassword = null;
	private boolean _bPassive = true;
	/** 설정값만 보관한다. (JexFTPClient 는 사용하지 않음) */
	private long _lTimeOut = 0;
	private boolean _bBinary = true;

	JexFTPInfo(String host, String path, String user, String password, boolean passive, long timeOut, boolean binary) {
		_strHost = host == null ? "" : host.trim();
		// 한 개의 ':' 만 포트 구분자로 본다. (IPv6 주소는 그대로 둔다)
		int nIdx = _strHost.indexOf(':');
		if (nIdx > 0 && nIdx == _strHost.lastIndexOf(':')) {
			_nPort = StringUtil.toInt(_strHost.substring(nIdx + 1).trim(), DEFAULT_PORT);
			_strHost = _strHost.substring(0, nIdx).trim();
		}
		_strPath = path;
		_strUser = user;
		_strPassword = password;
		_bPassive = passive;
		_lTimeOut = timeOut;
		_bBinary = binary;
	}

	/**
	 * Resolved on each call, so a name that does not resolve fails at connect, not at start-up.
	 */
	public InetAddress getHostIP() throws UnknownHostException {
		return InetAddress.getByName(_strHost);
	}

	public int getHostPort() {
		return _nPort;
	}

	public String getPath() {
		return _strPath;
	}

	public String getUser() {
		return _strUser;
	}

	public String getPassword() {
		return _strPassword;
	}

	public boolean isPassive() {
		return _bPassive;
	}

	public boolean isBinary() {
		return _bBinary;
	}
}
