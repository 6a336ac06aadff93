package jex.matrix;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import jex.JexJavaContextListener;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.sys.JexSystem;
import jex.sys.JexSystemConfig;
import jex.sys.excepiton.JexExceptionManager;
import jex.util.BASE64;
import jex.util.StringUtil;
import jex.util.config.impl.JexConfig;
import jex.util.config.impl.JexXMLConfig;
import jex.util.executer.JexExecuter;

/**
 * 작업 생성 및 실행을 담당하는 Application Server type Class.<br><br>
 * 본 클래스는 독단적으로 수행을 하지 않고 xml의 설정에 따라서 listener를 생성 실행 및 결과 object를 실행할 executer에게 전달하며,
 * 작업을 관리/모니터링/제어하기 위한 작업 생성/실행 및 작업1\) listener 등을 생성한다.<br>
 * 즉, 본 클래스에서 listener를 생성하는 것은 정의된 listener 생성에 필요한 configuration 정보를 파싱한후 직접적으로 생성하는 것이 아닌 
 * JexMatrixCreator를 구현하는 클래스를 통하여 생성하게 되며, {@link #JexMatrix(String)}에서 볼 수 있듯이
 * configuration 정보를 어떠한 방법으로 파싱 및 엑세스할 데이터를 읽어가야 하는지는 차후 수정 하도록 한다.<br>
 * 
 * 작업을 수행하기 위한 processing thread pool 및 관련 작업 정의들을 xml 정의를 통하여 다중 정의 실행할 수 있으며, 작업 자체는 xml의 정의된 Creator를
 * 통해서만 실행하므로, 작업별로 실행 할 업무에 따라서 executer와 thread pool 을 생성하여 각각의 작업 업무 실행에 따른 부하를 최소화 한다.<br><br>
 * 
 *  또한 각각의 작업이 작업마다 별도의 Creator를 가질수도 있고 또한 실행중 작업 생성 즉 실행할 작업량에 따라서 실행할 작업자의 수를 조절할 수 도
 *  수동으로 조절할 수도 있다.<br><br> 
 *  
 *  더 자세한 작업 정의 및 사용법은 작업 정의 xml을 통해 알아보도록 하자.<br><br>
 *  
 *  @see #JexMatrix(String)
 *  @see #initiation()
 *  @see #start()
 */
public class JexMatrix 
{
	/**
	 * Configure에 정의한 기본적으로 실행할 동작을 정의할 KEY 값
	 */
	public static final String KEY_DEFAULT_COMMAND = "default";
	
	/**
	 * Logger
	 */
	private static final JexLogger LOG = JexLogFactory.getLogger(JexMatrix.class);
	
	/**
	 * 정의된 작업 그룹<br>
	 * 하위에 여러줄의 정의된 작업들이 기술됨.
	 */
	private static final String KEY_WORKS = "matrix/works";
	
	/**
	 * Listener 그룹
	 */
	private static final String KEY_LISTENER = "listeners";
	
	/**
	 * 작업 설정 최상위 그룹
	 */
	private static final String KEY_WORKER = "matrix";
	
	/**
	 * Socket 접속시 응답을 위한 설정
	 */
	private static final String KEY_COMMAND = "matrix/command";
	
	/**
	 * Admin 접속을 위한 설정
	 */
	private static final String KEY_ADMINISTER = "matrix/administer";
	
	/**
	 * 접속중인 Admin Client 목록
	 */
	private HashSet<JexMatrixAdminRunner> _admins = new HashSet<JexMatrixAdminRunner>();
	
	/**
	 * Admin 접속을 받는 ServerSocket
	 */
	private ServerSocket	_ssocket = null;
	
	private ThreadPoolExecutor _adminExecuter = null;
		
	private JexConfig 		_config = null;
	
	/**
	 * Configuration 분석후 생성된 작업 그룹 정보<br>
	 */
	private Hashtable<String, JexWorksInfo> _poolWorks = new Hashtable<String, JexWorksInfo>();
	
	/**
	 * 기본 생성자<br>
	 */
	JexMatrix()
	{
		this(null);
	}

	/**
	 * XML config file 정의로 간략한 사용 설명을 기술한다.<br>
	 * <br>
	 * 설정 예)<br><code>
	 * 
	 *  &lt;?xml version="1.0" encoding="euc-kr"?&gt;<br>
	 *  &lt;jex&gt;<br>
	 *  &emsp;&lt;matrix&gt;<br>
	 *  <br>
	 *  &emsp;&emsp;&lt;works&gt;<br>
	 *  &emsp;&emsp;&emsp;&lt;testPool creator="jex.util.process.util.JexProcessListenerCreator"&gt;<br>
	 *  &emsp;&emsp;&emsp;&emsp;&lt;core&gt;5&lt;/core&gt;<br>
	 *  &emsp;&emsp;&emsp;&emsp;&lt;increment&gt;1&lt;/increment&gt;<br>
	 *  &emsp;&emsp;&emsp;&emsp;&lt;max&gt;20&lt;/max&gt;<br>			
	 *  &emsp;&emsp;&emsp;&lt;/testPool&gt;<br>			
	 * &emsp;&emsp;&lt;/works&gt;&emsp;&emsp;<br>		
	 * <br>
	 * &emsp;&emsp;&lt;listener&gt;<br>
	 * &emsp;&emsp;&emsp;&lt;socket&gt;<br>
	 * &emsp;&emsp;&emsp;&emsp;&lt;number&gt;6001&lt;/number&gt;<br>
	 * &emsp;&emsp;&emsp;&emsp;&lt;thread&gt;15&lt;/thread&gt;<br>
	 * &emsp;&emsp;&emsp;&lt;/socket&gt;<br>
	 * &emsp;&emsp;&lt;/listener&gt;
	 * <br>
	 * &emsp;&emsp;&lt;administer&gt;<br>
	 * &emsp;&emsp;&emsp;&lt;port&gt;6000&lt;/port&gt;<br>
	 * &emsp;&emsp;&lt;/administer&gt;
	 * <br>
	 * </code>
	 * <br>
	 * source는 {@link #JexMatrix(String)}을 참고할 것
	 * 
	 * @param confFile String : 정의 xml 파일.
	 * @see #JexMatrix(String)
	 */
	JexMatrix(String confFile)
	{
		// Called for its side effect before any config lookup, so the global system and
		// JexSystemConfig are ready when _config stays null.
		JexSystem.getInstance();
		
		if(confFile != null) 
		{	//1) Configuration 정보 생성
			try {
				// If the file is missing, only an error is logged and _config stays null, so every
				// later lookup quietly falls back to JexSystemConfig instead of failing.
				_config = new JexXMLConfig(new File(confFile), true);
			} catch (FileNotFoundException e) {
				LOG.error(e);
			}
		}
		
		initiation();
		
	}
	
	/**
	 * 정의된 작업 및 listener 생성한다.
	 */
	private void initiation()
	{
		// initiation() runs inside the constructor, so any creator or executer failure here aborts
		// construction of the JexMatrix.
		List<String> list = getConfigKeys(KEY_WORKS);
		
		// Only a null key list is rejected; an empty list gets through and leaves _poolWorks
		// empty, so start() launches no work.
		if(list == null)
			throw new RuntimeException("정의된 작업 없음");
		
		Iterator<String> ite = list.iterator();
		
		String			strKey		= null;
		String			strName		= null;
		JexWorksInfo 	info		= null;
		JexMatrixCreator			creator		= null;
		
		while(ite.hasNext())
		{
			strKey = ite.next();
			
			if(StringUtil.isBlank(strKey))
				continue;
		
			// May return null when no creator attribute is set; the JexWorksInfo constructor then
			// calls creator.getListeners() and throws a NullPointerException.
			creator = getCreatorClass(strKey);
				
			//작업 정보 및 Executer 생성하기
			strName = getConfig(KEY_WORKS, strKey, "");
				
			// Pool defaults when tags are absent: core 1, increment 1, max 2, timeout 1000. For
			// example, the sample testPool gives core 5, increment 1, max 20.
			info = new JexWorksInfo(strKey, strName, creator, 
					new JexExecuter(creator, 
							StringUtil.toInt(getConfig(KEY_WORKS + "/" + strKey, "core", "1")),
							StringUtil.toInt(getConfig(KEY_WORKS + "/" + strKey, "increment", "1")),
							StringUtil.toInt(getConfig(KEY_WORKS + "/" + strKey, "max", "2")),
							StringUtil.toInt(getConfig(KEY_WORKS + "/" + strKey, "timeout", "1000"))));
			
			// A repeated key replaces the earlier entry, and the earlier executer is no longer
			// reachable through _poolWorks.
			_poolWorks.put(strKey, info);
		}
	}
	
	/**
	 * config 정보의 target group에서 정의된 KEY 리스트를 반환한다.
	 * 
	 * @param strGroup String : group pathname
	 * @return List&lt;String&gt; : 정의된 key list
	 */
	public List<String> getConfigKeys(String strGroup)
	{
		// Every config accessor follows the same rule: the per-file config wins when it loaded,
		// otherwise the system-wide config is used.
		if(_config != null)
			return _config.keys(strGroup);
		
		return JexSystemConfig.keys(strGroup);
	}
	/**
	 * config 정보의 target group 에서 KEY에 해당하는 설정 값을 반환한다.
	 * 
	 * @param strGroup String : group pathname
	 * @param strKey String : 정의된 key
	 * @return String : value
	 */
	public String getConfig(String strGroup, String strKey)
	{
		if(_config != null)
			return _config.get(strGroup, strKey);
		
		return JexSystemConfig.get(strGroup, strKey);
	}
	public String getConfig(String strGroup, String strKey, String strDefault)
	{
		if(_config != null)
			return _config.get(strGroup, strKey, strDefault);
		
		return JexSystemConfig.get(strGroup, strKey, strDefault);
	}	
	
	/**
	 * config 정보의 target parameter에서 설정 값을 반환한다.
	 * 
	 * @param strXPath String : xml xpath 정보
	 * @return Map&lt;String, String&gt; parameter key/value 리스트<br>
	 */
	public Map<String, String> getConfigAttribute(String strXPath)
	{
		if(_config != null)
			return _config.getAttributes(strXPath);
		
		return JexSystemConfig.getAttributes(strXPath);
	}
	/**
	 * 생성된 작업 정보(JexWorksInfo)의 key set을 반환한다 
	 * @return Iterator : 작업 정보 key set
	 */
	public Iterator<String> getWorksInfoNames()
	{
		// Hashtable key order is unspecified, so start() launches the works in no fixed order.
		return _poolWorks.keySet().iterator();
	}
	
	/**
	 * 생성된 작업 정보를 반환한다.
	 * @param strKey : 정의된 정보 key
	 * @return JexWorksInfo : 작업 정보, 존재하지 않을 경우 null
	 */
	public JexWorksInfo getWorksInfo(String strKey)
	{
		return _poolWorks.get(strKey);
	}
	
	/**
	 * 정의된 creator class를 생성한다.
	 * @return JexMatrixCreator : 생성된 creator, creator가 정의되지 않은 경우 null
	 */
	private JexMatrixCreator getCreatorClass(String strId)
	{
		String strClass = getConfig(KEY_WORKS + "/" + strId, "creator");
		if(StringUtil.isBlank(strClass))
			return null;
		
		Map<String, String> att = getConfigAttribute(KEY_WORKS + "/" + strId);
		
		//Creator 생성하기
		try {
			// The class needs a public no-arg constructor. Any reflection or initiation failure is
			// rethrown under code JEXR3000004, which stops startup.
			JexMatrixCreator creator = (JexMatrixCreator)Class.forName(strClass).newInstance();
			// The id is set before initiation so the creator can use it while reading its
			// attributes.
			creator.setId(strId);
			creator.initiation(att);
			return creator;
		}catch(Exception e) {
			throw JexExceptionManager.toJexRuntimeException("JEXR3000004", e);
		}
	}

	/**
	 *	1) 관리 Socket Binding
	 *  2) 각각의 작업정보에서  listener를 시작 각각의 작업 정보 생성<br>
	 */
	public void start() 	
	{
		// The context destroyed event is sent when the JVM ends.
		Runtime.getRuntime().addShutdownHook(new JexJavaContextListener());
		
		//1) 관리 Socket Binding 처리
		int nPort = StringUtil.toInt(getConfig(KEY_ADMINISTER, "port", "0"));
		
		// Only ports 2 and above open the admin socket; the default 0 and also 1 disable it, and
		// processAdmin then just blocks.
		if(nPort > 1)
		{
			String strIp = getConfig(KEY_ADMINISTER, "bind_ip");
			try {
				if( !StringUtil.isBlank(strIp) )
					_ssocket = new ServerSocket(nPort, 50, InetAddress.getByName(strIp));
				else
					_ssocket = new ServerSocket(nPort);
			} catch (IOException e) {
				LOG.fatal("Admin Server 구동중 오류", e);
				// A bind failure is fatal, and it happens before any work is started.
				throw JexExceptionManager.toJexRuntimeException(e);
			}
		}
		
		//2) 각각의 작업 정보를 실행한다.(실행)
		JexWorksInfo work = null;
		
		String	strKey	= null;
		
		Iterator<String> ite = getWorksInfoNames();
		while(ite.hasNext())
		{
			strKey = ite.next();
			
			work = getWorksInfo(strKey);
			if(work != null)
			{
				work.start();
			}
		}
		// This blocks the calling thread for the life of the server; start() does not return until
		// that thread is interrupted.
		processAdmin();
	}
	
	/**
	 * 작업 실행 메인 thread를 유지한다.
	 */
	private void processAdmin()
	{
		//관리 Socket이 없으면 interrupt 될 때까지 대기만 한다.
		if(_ssocket == null)
		{
			// Thread.interrupted() clears the flag, and catching InterruptedException from sleep
			// also clears it. The catch therefore sets the flag again, so an interrupt that
			// arrives during sleep ends the loop.
			while( !Thread.interrupted())
			{
				try 
				{
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
					Thread.currentThread().interrupt();
				}
			}
			return;
		}
		
		// The pool has no core threads and at most 10 threads, and idle threads die after 1s. A
		// SynchronousQueue has no buffer, so an 11th concurrent admin gets a
		// RejectedExecutionException; that is caught below and the socket is closed.
		_adminExecuter =  new ThreadPoolExecutor(0, 10, 1000, TimeUnit.MILLISECONDS, new SynchronousQueue<Runnable>());
		
		while( !Thread.currentThread().isInterrupted())
		{
			try 
			{	//* Client 접속 대기
				// accept() cannot be interrupted, so this loop only checks the interrupt flag
				// between connections.
				Socket socket = _ssocket.accept();
				
				//* 응답처리
				try {
					_adminExecuter.execute(new JexMatrixAdminRunner(this, socket));
				} catch (RejectedExecutionException re) {
					socket.close();
					throw re;
				}
			}catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 관리 접속 목록에 현재의 접속한 Administer client을 관리하기 위하여 반드시 접속후(성공) 호출되어야 한다.
	 * @param runner JexMatrixAdminRunner
	 * @see JexMatrixAdminRunner
	 * @see #removeAdminRunner(JexMatrixAdminRunner)
	 */
	void addAdminRunner(JexMatrixAdminRunner runner){ _admins.add(runner); }

	/**
	 * 접속목록에서 Administer client을 삭제한다. 즉 접속이 끊어 졌거나, client에서 접속 종료(close) 처리후에는 반드시 호출하여야 한다.
	 * @param runner JexMatrixAdminRunner
	 * @see JexMatrixAdminRunner#close()
	 * @see #addAdminRunner(JexMatrixAdminRunner)
	 */
	void removeAdminRunner(JexMatrixAdminRunner runner){ _admins.remove(runner);}
	

	
	/**
	 * "passworld &lt;문자열&gt;" 인자일 경우 문자열의 MD5 값을 BASE64로 출력하고,
	 * 인자가 하나일 경우 해당 설정 파일로, 그 외에는 기본 설정으로 구동한다.
	 * @param args 실행 인자
	 */
	public static void main(String args[])
	{
		// The "passworld" keyword is matched case-insensitively. The digest uses the platform
		// default charset, so the output can differ between platforms for non-ASCII input.
		if(args != null && args.length == 2 && args[0].equalsIgnoreCase("passworld"))
		{
			try {
				MessageDigest digest = MessageDigest.getInstance("MD5");
				System.out.println(BASE64.encode(digest.digest(args[1].getBytes())));
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
			return;
		}
		// A single argument is taken as the config path after trimming; any other argument count
		// falls back to the system config.
		if(args != null && args.length == 1)
			new JexMatrix(args[0].trim()).start();
		else
			new JexMatrix().start();
	}
}
