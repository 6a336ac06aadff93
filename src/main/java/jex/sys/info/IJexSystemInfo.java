package jex.sys.info;

/**
 * Host information: local IPs, MAC address, name, process count and PID.
 */
public interface IJexSystemInfo {

	/**
	 * 서버의 IP를 가져온다.
	 */
	public String[] getLocalIP();
	
	/**
	 * 서버의 맥 주소를 가져온다.
	 */
	public String getMacAddress(String ip);
	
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
