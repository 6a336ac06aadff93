package jex.sys.info;

/**
 * Same host queries as IJexSystemInfo, but the MAC lookup takes an interface name.
 */
public interface JexSystemInfo {

	/**
	 * 서버의 IP를 가져온다.
	 */
	public String[] getSystemIP();
	
	/**
	 * 서버의 맥 주소를 가져온다.
	 */
	public String getMacAddress(String strInterfaceName);
	
	/**
	 * 서버의 이름을 가져온다.
	 */
	public String getSystemName();
	
	/**
	 * 서버의 동시처리 프로세스 수
	 */
	public int getSystemProcessCount();
	
	/**
	 * Jex 시스템의 PID 를 가져온다.
	 */
	public String getProcessId();
}
