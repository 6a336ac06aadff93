package jex.sys.info;

/**
 * Deprecated. Its methods report the local host and the running JVM process.
 */
@Deprecated
public interface JexSystemInfo2 {
	
	/**
	 * Local Infomation정보
	 * @return
	 */
	public String[] getSystemIP();
	
	
	/**
	 * networkInterface명으로 맥 어드레스 정보
	 * @return
	 */
	public String getMacAddress(String networkInterfaceName);
	
	/**
	 * Local Name정보
	 * @return
	 */
	public String getSystemName();
	
	/**
	 * Local CPU 갯수
	 * @return
	 */
	public int getSystemProcessCount();
	
	/**
	 * JVM의 process id
	 * @return pid정보를 return
	 */
	public String getProcessId();
	
}
