package jex;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import jex.data.JexData;
import jex.enums.JexLANG;
import jex.enums.JexState;
import jex.enums.JexTransactionType;
import jex.resource.JexDefaultResouceManager;
import jex.resource.JexResourceManager;
import jex.resource.net.socket.JexSocketReader;
import jex.sys.JexSystem;
import jex.sys.JexTaskUtil;
import jex.sys.info.service.JexServiceInfo;
import jex.sys.info.task.JexServiceTaskInfo;
import jex.sys.interceptor.JexInterceptorChain;
import jex.sys.interceptor.JexInterceptorManager;
import jex.sys.mon.IJexMonitoringItem;
import jex.task.IJexTaskMonitor;
import jex.task.execute.ASycBCSWorkerCreator;
import jex.task.execute.SubBatchWorkerCreator;
import jex.util.JexUtil;
import jex.util.executer.JexExecuter;
import jex.util.executer.JexRunnableExecuter;

/**
 * 작업단위 생성 객체 이며 Thread 마다 생성되며 Thread 안에서의 모든 로직은 같은 Context 를 공유한다. 이는 서버 내 모든
 * 처리의 기본 단위가 되는데, 업무단위로 로그, 인증, 자원, Service Data 등을 관리하게 된다.
 */
public class JexContext {

	/**
	 * UUID 헤더 메시지 항목명
	 */
	public static final String KEY_UUID = "_UUID_";

	/**
	 * 거래 지점번호 항목명
	 */
	public static final String KEY_TRSC_BR_NO = "_TRSC_BR_NO_";

	/**
	 * 로그 ID 헤더 메시지 항목명
	 */
	public static final String KEY_LOG_ID = "_LOG_ID_";

	/**
	 * 업무 ID 헤더 메시지 항목명
	 */
	public static final String KEY_BIZ_UUID = "_BIZ_UUID_";

	/**
	 * 로그인 ID 헤더 메시지 항목명
	 */
	public static final String KEY_LGIN_UUID = "_LGIN_UUID_";

	/**
	 * 로그인 서비스 ID 헤더 메시지 항목명
	 */
	public static final String KEY_LGIN_SVC = "_LGIN_SVC_";

	/**
	 * 사용자 ID 항목명
	 */
	public static final String KEY_USR_ID = "_BIZ_USR_ID_";

	/**
	 * 사용자 IP 항목명
	 */
	public static final String KEY_USR_IP = "_JEX_USR_IP_";

	/**
	 * 서비스 TRACE 항목명
	 */
	public static final String KEY_MAKE_TRACE = "_MAKE_TRACE_";
	
	/**
	 * 비동기 작업 항목명
	 */
	public static final String KEY_ASYNC_TASK = "_ASYNC_TASK_";	

	/**
	 * InputStream 객체
	 */
	public static final String KEY_INPUT_STREAM = "_INPUT_STREAM_";

	/**
	 * OutputStream 객체
	 */
	public static final String KEY_OUTPUT_STREAM = "_OUTPUT_STREAM_";

	/**
	 * User Socket 항목명
	 */
	public static final String KEY_USER_SOCKET = "_OUTPUT_SOCKET_";

	/**
	 * 트랜젝션 속성 로드 여부 항목명
	 */
	public static final String KEY_LOAD_DATA_ATTRIBUTE = "_L_D_A__";
	
	/**
	 * Lang 설정 항목명
	 */
	public static final String KEY_LANG = "_" + JexLANG.class.getName() + "_";

	/**
	 * Thread Local
	 */
	private static ThreadLocal<JexContext> _local = new ThreadLocal<JexContext>();

	/**
	 * 생성한 Context 의 상태
	 */
	private JexState _stateContext = JexState.NEW;

	/**
	 * Context 내부에 저장하는 객체 저장소
	 */
	private Map<Object, Object> _mapAttribute = new ConcurrentHashMap<Object, Object>();

	/**
	 * 기본 Resource Manager
	 */
	private JexResourceManager _resouceManager = null;

	/**
	 * 작업중인 Service 정보
	 */
	private JexServiceInfo _serviceInfo = null;

	/**
	 * 작업중인 Task 정보
	 */
	private JexServiceTaskInfo _taskInfo = null;

	/**
	 * Context 생성된 시간
	 */
	private long _lCreateTime = 0L;

	/**
	 * 현재 수행중인 Thread
	 */
	private Thread _currentThread = null;

	/**
	 * 모니터링 항목 Call Stack
	 */
	private Stack<IJexMonitoringItem> _callStack = new Stack<IJexMonitoringItem>();

	/**
	 * 강제 중지
	 */
	private boolean _bForceStop = false;

	/**
	 * 중지 여부
	 */
	private boolean _bStop = false;

	/**
	 * 거래 지점번호
	 */
	private AtomicInteger _anTrscBrNo = new AtomicInteger(1);

	/**
	 * 비동기 무상태서비스 Executer
	 */
	private JexExecuter _executer = null;

	/**
	 * 동기식 Pool 기반 무상태서비스 Executer
	 */
	private JexExecuter _executerSync = null;
	
	/**
	 * 비동기식 Runnable Pool
	 */
	private JexRunnableExecuter _executerExt = null;

	/**
	 * 하위 배치 Executer
	 */
	private JexExecuter _executerBatch = null;

	/**
	 * Sub Context List
	 */
	private Vector<JexContext> _listSubContext = null;

	/**
	 * Parent Context
	 */
	private JexContext _parentContext = null;

	/**
	 * 서비스 Data 객체
	 */
	private JexData _jexData = null;

	/**
	 * 비동기 서비스 최대 실행 시간
	 */
	private int _nMaxASyncBCSRunTime = 0;

	/**
	 * License 전용 Concurrent User Lock 객체
	 */
	private Object _objLicenseLock = null;

	/**
	 * Container Concurrent User Lock 객체
	 */
	private Object _objContainerConCurrentUserLock = null;

	/**
	 * 서비스 Concurrent User Lock 객체
	 */
	private Object _objServiceConCurrentUserLock = null;
	
	/**
	 * socket 읽기객체
	 */
	private JexSocketReader _socketReader = null;

	/**
	 * 서비스와 연결될 Interceptor
	 */
	private JexInterceptorChain _interceptor = null;
	
	private IJexTaskMonitor _monitorData = null;
	
	/**
	 * context종료시 자동 close 여부  
	 */
	private boolean _bAutoClose = true;
	/**
	 * 생성자 Thread 를 넘기면 Thread 마다 같은 Context 를 유지할 수 있다. 그리고 기본적으로 Context 는 Pool 에 저장하게
	 * 된다.
	 * 
	 * @param thread
	 *            Runable Thread 객체
	 */
	protected JexContext(Thread thread) {

		// The creation time is taken before registering, so the pool already sees a filled create
		// time.
		_lCreateTime = System.currentTimeMillis();

		_currentThread = thread;

		// A context built with a null thread is not added to the pool, and close then has nothing
		// to unregister.
		register();

		setContextState(JexState.RUNNABLE);

		// 기본 Lang 정보 설정
		setLang(JexSystem.getDefaultLang());

		// Each new context takes a license lock and a container concurrent user lock. Only close
		// gives them back, so every created context must be closed.
		_objLicenseLock = JexSystem.getLicenseLock();

		_objContainerConCurrentUserLock = JexSystem.getConcurrentUserLock();
	}
	
	/**
	 * 현재 Context 를 얻어 온다. 얻은 후에는 기본적으로 모든 작업이 끝났을때 Context 를 반납하는 Logic 을 추가 해야한다.
	 * 
	 * @return JexContext Context 객체
	 */
	public static JexContext getJexContext() {
		return getJexContext(true);
	}
	
	/**
	 * 현재 Context 를 얻어 온다. 없다면 생성하는 옵션을 설정한다.<br>사용자 반납정보를 설정해 주어야 한다.
	 * 
	 * @param bCreate
	 *            생성 여부
	 * @return JexContext Context 객체
	 */
	public static JexContext getJexContext(boolean bCreate) {
		// Passing false never creates a context, which lets callers test or close without taking
		// locks.
		if(getThreadLocal() == null) return null;
		JexContext context = getThreadLocal().get();

		if (context == null && bCreate) {
			// A context created here belongs to the caller, who must call closeJexContext or close
			// when the work ends.
			context = new JexContext(Thread.currentThread());
			getThreadLocal().set(context);
		}

		return context;
	}

	/**
	 * 서비스 정보를 설정한 Context 를 얻어 온다.
	 * 
	 * @param sInfo
	 *            서비스 Info
	 * @return Context
	 */
	@Deprecated
	public static JexContext getJexContext(JexServiceInfo sInfo) {
		return getJexContext(sInfo, null);
	}

	/**
	 * 서비스 정보와 요청 데이터를 설정한다.
	 * 필요시 Context 를 얻어 오거나 생성한다.
	 * 
	 * @param sInfo
	 *            서비스 Info
	 * @param rqData
	 *            내부서비스 호출시 요청하는 클라이언트 Data
	 * @return Context
	 */
	public static JexContext getJexContext(JexServiceInfo sInfo, JexData rqData) {

		JexContext context = JexContext.getJexContext();

		// sInfo must not be null, since its task info is read next. A null rqData clears any
		// previous data, and getJexServiceData then builds default data from sInfo.
		context.setJexServiceInfo(sInfo);

		context.setJexTaskInfo(sInfo.getTaskInfo());

		context.setJexServiceData(rqData);

		return context;
	}

	/**
	 * Concurrent User Lock 객체를 얻어 왔는지 여부를 확인한다. 반납시 사용할수 있다.
	 * 
	 * @return boolean 값
	 */
	public boolean hasContainerConCurrentUserLock() {
		if (_objContainerConCurrentUserLock != null)
			return true;

		return false;
	}

	/**
	 * Concurrent User Lock 객체를 얻어 왔는지 여부를 확인한다. 반납시 사용할수 있다.
	 * 
	 * @return boolean 값
	 */
	public boolean hasServiceConCurrentUserLock() {
		if (_objServiceConCurrentUserLock != null)
			return true;

		return false;
	}

	/**
	 * 현재 가지고 있는 Context 를 종료 시킨다.
	 */
	public static void closeJexContext() {
		JexContext context = JexContext.getJexContext(false);
		if (context != null) {
			try {
				// Errors from close are swallowed, so a failing resource manager cannot stop the
				// caller's own cleanup.
				context.close();
			} catch (Throwable e) {
			}
		}
	}

	/**
	 * Context 가 존재 하는지 여부
	 * 
	 * @return 생성여부
	 */
	public static boolean hasJexContext() {
		if (JexContext.getJexContext(false) != null)
			return true;

		return false;
	}

	/**
	 * Thread Local
	 * 
	 * @return ThreadLocal
	 */
	protected static ThreadLocal<JexContext> getThreadLocal() {
		return _local;
	}

	/**
	 * Context 종료 이벤트 (처리 없음)
	 */
	/* package */static void contextDestroyed() {
	}

	/**
	 * Context 초기화 이벤트 (처리 없음)
	 */
	/* package */static void contextInitialized() {

	}

	/**
	 * Servlet Context Listener 를 추가 한다.
	 * 
	 * @param listener
	 *            JexContextListener 객체
	 */
	@Deprecated
	public static void addJexContextListener(IJexContextListener listener) {
		JexContextManager.addJexContextListener(listener);
	}

	/**
	 * Servlet Context Listener 를 제거 한다.
	 * 
	 * @param listener
	 *            JexContextListener 객체
	 */
	@Deprecated
	public static void removeJexContextListener(IJexContextListener listener) {
		JexContextManager.removeJexContextListener(listener);
	}

	/**
	 * Context 의 자동 close 여부 지정
	 */
	public void setAutoClose(boolean b){
		_bAutoClose = b;
	}
	
	/**
	 * Context 의 자동 close 여부
	 */
	public boolean isAutoClose(){
		return _bAutoClose;
	}
	
	/**
	 * 등록
	 */
	private void register() {
		if (_currentThread != null) {
			JexContextPool.addContext(this);
		}
	}

	/**
	 * 등록해제
	 */
	private void unregister() {
		if (_currentThread != null) {
			JexContextPool.removeContext(this);
			_currentThread = null;
		}
	}

	/** 현재 Context 에서 Thread Object */
	public Thread getRunnableThread() {
		return _currentThread;
	}

	/**
	 * Client Data 를 설정한다.
	 * 
	 * @param data
	 *            데이터 객체
	 */
	protected void setJexServiceData(JexData data) {
		_jexData = data;
	}

	/**
	 * 서비스 데이터를 얻어온다. 없으면 서비스 정보를 통해서 생성한다.
	 * 
	 * @return data 데이터 객체
	 */
	public JexData getJexServiceData() {
		return getJexServiceData(true);
	}

	/**
	 * 서비스 데이터를 얻는다. 서비스가 설정 되었지만 데이터가 없다면 기본 데이터를 생성해서 기본 데이터를 만들어 사용한다.
	 * 
	 * @param bCreate
	 *            생성 여부
	 * @return JexData data 객체
	 */
	public JexData getJexServiceData(boolean bCreate) {
		// Default data is built only when a service is set. Without one, this returns null even
		// when bCreate is true.
		if (_jexData == null && bCreate && getJexServiceInfo() != null)
			_jexData = JexSystem.createJexData(getJexServiceInfo());

		return _jexData;
	}

	/**
	 * 작업중인 Service 정보를 설정한다.
	 * 
	 * @param info
	 *            Service 객체
	 */
	protected void setJexServiceInfo(JexServiceInfo info) {

		// Setting the same service id again keeps the concurrent user lock already held instead of
		// releasing and taking it again.
		if (_serviceInfo != null && info != null && _serviceInfo.getId().equals(info.getId()))
			return;

		// The previous service's lock is released before the new one is acquired, so a context
		// never holds locks from two services. Passing null releases the lock and leaves no
		// service set.
		if (_serviceInfo != null && _objServiceConCurrentUserLock != null) {
			_serviceInfo.releaseConcurrentUserLock(_objServiceConCurrentUserLock);
			_objServiceConCurrentUserLock = null;
		}

		_serviceInfo = info;

		if (_serviceInfo != null) {
			_objServiceConCurrentUserLock = _serviceInfo.getConcurrentUserLock();
		}

		// A service change starts a new call stack. Items pushed for the previous service are
		// dropped.
		_callStack.clear();

		// The task monitor is replaced only when the new service implements IJexTaskMonitor.
		// Otherwise the previous monitor stays.
		if(_serviceInfo instanceof IJexTaskMonitor){
			setTaskMonitor((IJexTaskMonitor) _serviceInfo);
		}
		
		if (_serviceInfo != null && _resouceManager instanceof JexDefaultResouceManager) {
			((JexDefaultResouceManager) _resouceManager).setTransactionType(_serviceInfo.getJexTransactioType());
		}
	}

	/**
	 * 작업중인 서비스 정보를 가져온다.
	 * 
	 * @return JexServiceInfo 시스템 서비스 객체
	 */
	public JexServiceInfo getJexServiceInfo() {
		return _serviceInfo;
	}

	/**
	 * 작업중인 서비스의 Task 정보를 설정한다.
	 * 
	 * @param info
	 *            태스크 정보
	 */
	private void setJexTaskInfo(JexServiceTaskInfo info) {
		_taskInfo = info;
	}

	/**
	 * 거래 지점번호 설정한다.
	 * 
	 * @param n
	 *            번호
	 */
	public void setTrscBrNo(int n) {
		// This replaces the counter rather than setting it, so the starting value 1 and all
		// increments so far are dropped.
		_anTrscBrNo = new AtomicInteger(n);
	}

	/**
	 * 지점번호를 가져온다.
	 * 
	 * @return 지점번호
	 */
	public int getTrscBrNo() {
		return _anTrscBrNo.intValue();
	}

	/**
	 * 지점번호를 플러스 수 시킨다.
	 * 
	 * @return 지점번호
	 */
	public int plusTrsBrNo() {
		return _anTrscBrNo.incrementAndGet();
	}

	/**
	 * 작업중인 서비스 태스크 정보를 가져온다.
	 * 
	 * @return JexServiceTaskInfo 서비스 태스크 정보 객체
	 */
	public JexServiceTaskInfo getJexTaskInfo() {
		return _taskInfo;
	}

	/**
	 * 작업중 할당된 자원 관리자를 설정한다. 자원객체를 사용할 수 있다.<br>
	 * 기존값이 있다면 정리하고 세팅<Br>
	 * JexResourceManager 구현체 객체
	 */
	public void setJexResourceManager(JexResourceManager manager) {
		// The old manager's resources are freed before it is replaced. Use
		// removeJexResourceManager to take a manager out without freeing it.
		if (_resouceManager != null) {
			_resouceManager.freeResource();
			_resouceManager = null;
		}
		_resouceManager = manager;
	}

	/**
	 * 작업중 할당된 자원 관리자가 없다면 생성한다.<br>
	 * 생성 혹은 기존 생성되어있는 자원관리자를 반환한다.
	 * 
	 * @return JexResourceManager 자원관리자 반환
	 */
	public JexResourceManager getJexResourceManager() {
		return getJexResourceManager(true);
	}

	/**
	 * 작업중 할당된 자원 관리자에 대한 정보를 얻어온다.
	 * 
	 * @param bCreate
	 *            미설정시 생성여부
	 * @return JexResourceManager 자원 구현체
	 */
	public JexResourceManager getJexResourceManager(boolean bCreate) {
		if (_resouceManager == null && bCreate) {
			// 사용자 정의 설정있는경우 맞는것으로 사용.
			if (JexSystem.getClassManager() != null) {
				_resouceManager = JexSystem.getClassManager().createJexResouceManager(getJexServiceInfo(),
						getJexServiceData());
			} else {
				// 없다면 기본 용 사용
				if (getJexServiceInfo() != null) {
					_resouceManager = new JexDefaultResouceManager(getJexServiceInfo().getJexTransactioType());
				} else {
					_resouceManager = new JexDefaultResouceManager(JexTransactionType.USER);
				}
			}
		}
		return _resouceManager;
	}

	/**
	 * 자원 관리자를 Removing 한다.<br>
	 * 트랜젝션이 시작되었다면 개발자는 자원관리자를 반납 시켜야한다.
	 * 
	 * @return JexResourceManager 자원 구현체
	 */
	public JexResourceManager removeJexResourceManager() {
		// The caller takes ownership. close will no longer free this manager.
		JexResourceManager result = _resouceManager;
		_resouceManager = null;
		return result;
	}

	/**
	 * 객체 저장소 키의 집합을 얻어 온다.
	 * 
	 * @param sNumber
	 *            로그인 고유번호(not used)
	 * @return Set 키 집합 객체
	 */
	@Deprecated
	public Set<Object> getSessionAttributeKeySet(String sNumber) {
		return getSessionAttributeKeySet();
	}
	public Set<Object> getSessionAttributeKeySet() {
		return getAttributeKeySet();
	}

	/**
	 * 객체 저장소의 객체를 얻어 온다.
	 * 
	 * @param obj
	 *            키 객체
	 * @return Object 객체 저장소 객체
	 */
	public Object getSessionAttribute(String obj) {
		return getAttribute(obj);
	}

	/**
	 * 객체 저장소의 객체를 설정 한다.
	 * 
	 * @param key
	 *            키 객체
	 * @param obj
	 *            설정 객체
	 */
	public void setSessionAttribute(String key, Object obj) {
		setAttribute(key, obj);
	}

	/**
	 * 객체 저장소의 객체를 제거 한다.
	 * 
	 * @param key
	 *            키 객체
	 * @return Object 객체 저장소 객체
	 */
	public Object removeSessionAttribute(String key) {
		return removeAttribute(key);
	}

	/**
	 * 설정된 객체저장소 Key 객체의 Set 을 리턴한다.
	 * 
	 * @return Set 객체
	 */
	public Set<Object> getAttributeKeySet() {
		return _mapAttribute.keySet();
	}

	/**
	 * 객체 저장소의 객체를 얻어 온다.
	 * 
	 * @param obj
	 *            키 객체
	 * @return Object 객체 저장소 객체
	 */
	public Object getAttribute(Object obj) {
		if (_mapAttribute == null)
			return null;

		return _mapAttribute.get(obj);
	}

	/**
	 * 객체 저장소의 객체를 설정 한다.
	 * 
	 * @param key
	 *            키 객체
	 * @param obj
	 *            설정 객체
	 */
	public void setAttribute(Object key, Object obj) {
		_mapAttribute.put(key, obj);
	}

	/**
	 * 객체 저장소의 객체를 제거 한다.
	 * 
	 * @param key
	 *            키 객체
	 * @return Object 객체 저장소 객체
	 */
	public Object removeAttribute(Object key) {
		return _mapAttribute.remove(key);
	}

	/**
	 * 해당 ThreadLocal 객체가 생성된 시간을 가져온다.
	 * 
	 * @return long 생성 시간
	 */
	public long getCreateTime() {
		return _lCreateTime;
	}

	/**
	 * Call Stack Data 를 박는다.
	 * 
	 * @param data
	 *            data 객체
	 */
	public void pushCallStackData(IJexMonitoringItem data) {
		if (data != null)
			_callStack.push(data);
	}

	/**
	 * Call Stack Data 를 제거한다.
	 */
	public void popCallStackData() {
		try {
			// Popping an empty stack throws EmptyStackException, which is swallowed, so an
			// unmatched pop does nothing.
			_callStack.pop();
		} catch (Throwable e) {
		}
	}

	/**
	 * Call Stack Data 를 얻어 온다.
	 * 
	 * @return object[] data 객체
	 */
	public Object[] getCallStackData() {

		// An empty stack gives null, not an empty array. Entries run from the first pushed item to
		// the most recent.
		if (_callStack.size() < 1)
			return null;

		IJexMonitoringItem[] result = new IJexMonitoringItem[_callStack.size()];

		_callStack.toArray(result);

		return result;
	}

	/**
	 * Transaction 상태인지 아닌지 확인한다.
	 * 
	 * @return Transaction 상태인지에 대한 Boolean 값
	 */
	@Deprecated
	public boolean isTransaction() {
		return true;
	}

	/**
	 * Context 의 상태를 설정한다.
	 * 
	 * @param value
	 *            생성된 Context 의 세션 상태
	 */
	protected void setContextState(JexState value) {
		_stateContext = value;
	}

	/**
	 * Context 의 상태를 가져온다.
	 * 
	 * @return 생성된 Context 의 세션 상태
	 */
	public JexState getContextState() {
		return _stateContext;
	}

	/**
	 * Context 를 강제 종료 시켜야 하는지 설정한다.
	 * 
	 * @param bForceStop
	 *            강제 종료 여부
	 */
	public void setForceStop(boolean bForceStop) {
		_bForceStop = bForceStop;
	}

	/**
	 * Context 를 강제 종료 시켜야 하는 상태인지 아닌지 확인한다. 현재 Context 가 parentContext 가 있다면 그
	 * Context 에게 물어 본다.
	 * 
	 * @return 강제 종료 시켜야 하는 상태인지 아닌지에 대한 Boolean 값
	 */
	public boolean isForceStop() {
		if (_bForceStop) {
			return true;
		} else if (getParentContext() != null) {
			// A parent's stop flag always reaches its children. Setting false on a child does not
			// override a parent set to true.
			return getParentContext().isForceStop();
		}

		return false;
	}

	/**
	 * Context 를 종료 시켜야 하는지 설정한다.
	 * 
	 * @param bStop
	 *            종료 여부
	 */
	public void setStop(boolean bStop) {
		_bStop = bStop;
	}

	/**
	 * Context 를 종료 시켜야 하는 상태인지 아닌지 확인한다. 현재 Context 가 parentContext 가 있다면 그
	 * Context 에게 물어 본다.
	 * 
	 * @return 종료 시켜야 하는 상태인지 아닌지에 대한 Boolean 값
	 */
	public boolean isStop() {
		if (_bStop) {
			return true;
		} else if (getParentContext() != null) {
			return getParentContext().isStop();
		}

		return false;
	}

	/**
	 * close
	 */
	@Override
	protected void finalize() throws Throwable {
		close();
	}


	/**
	 * Executer 를 통해서 서비스를 비동기로 실행한다.
	 * @param jData
	 */
	public synchronized void executeASyncBCS(JexData jData) {
		if (_executer == null) {
			// The executer is created lazily under this context's monitor, so two threads cannot
			// create it twice.
			_executer = new JexExecuter(new ASycBCSWorkerCreator(this), 0, 1, 5, 10);
		}

		_executer.execute(jData);
	}

	/**
	 * Pool 기반 Executer 를 통해서 서비스를 실행한다.
	 * 
	 * @param jData
	 */
	public synchronized void executeSyncPoolBCS(JexData jData) {
		if (_executerSync == null) {
			_executerSync = new JexExecuter(new ASycBCSWorkerCreator(this), 0, 1, 5, 10, 0);
		}

		_executerSync.execute(jData);
	}

	/**
	 * 하위 배치(SubBatchWorker)를 Pool 기반 Executer 를 통해서 실행한다.
	 * 
	 * @param jData
	 */
	public synchronized void executeSubBatch(JexData jData) {
		if (_executerBatch == null) {
			_executerBatch = new JexExecuter(new SubBatchWorkerCreator(this), 0, 1, 5, 10, 0);
		}

		_executerBatch.execute(jData);
	}

	/**
	 * Executer 를 통해서 실행되는 서비스의 최대 실행 시간을 설정한다.
	 * 
	 * @param nMaxASyncBCSRunTime
	 *            서비스가 실행되는 최대 시간
	 */
	public void setMaxASyncBCSRunTime(int nMaxASyncBCSRunTime) {
		_nMaxASyncBCSRunTime = nMaxASyncBCSRunTime;
	}

	/**
	 * Executer 를 통해서 실행되는 서비스의 최대 실행 시간을 가져온다.
	 */
	public int getMaxASyncBCSRunTime() {
		return _nMaxASyncBCSRunTime;
	}

	/**
	 * Executer 를 통해서 실행된 서비스가 종료될때 까지 대기한다.
	 * 
	 * @param nWaitTime
	 *            최대 대기 시간
	 */
	@Deprecated
	public void waitForASyncBCS(int nWaitTime) {
		waitRunSubContext(nWaitTime);
	}
	
	/**
	 * sub Context 가 종료될때 까지 대기한다.
	 * 
	 * @param nWaitTime
	 *            최대 대기 시간(약 1초 단위), 0 이하면 종료될때 까지 대기
	 */
	public void waitRunSubContext(int nWaitTime) {

		int nTime = 0;
		do {
			if (getRunSubContextSize() <= 0)
				return;

			// The sleep runs while holding this context's monitor. executeASyncBCS,
			// executeSyncPoolBCS and executeThreadPool on the same context block until each sleep
			// ends.
			synchronized (this) {
				try {
					Thread.sleep(999L);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			nTime++;
		} while (nWaitTime <= 0 || nWaitTime >= nTime);
	}

	/**
	 * Executer 를 통해서 수행되는 개수를 가져온다.
	 * 
	 * @return int 실행 개수
	 */
	@Deprecated
	public int getCallASyncBCSSize() {
		return getRunSubContextSize();
	}

	/**
	 * SubContext 실행 개수를 가져온다.
	 * 
	 * @return int 실행 개수
	 */
	public int getRunSubContextSize() {

		int nCount = 0;

		if (_executer != null) {
			// Queued jobs count as well as running workers, so a job waiting in the queue keeps
			// waitRunSubContext waiting.
			nCount += _executer.getRunWorkerSize() + _executer.getJobQueueSize();
		}

		// pool 기반 실행예약 횟수 추가
		if (_executerSync != null) {
			nCount += _executerSync.getRunWorkerSize() + _executerSync.getJobQueueSize();
		}

		if (_executerExt != null) {
			nCount += _executerExt.getRunWorkerSize() + _executerExt.getJobQueueSize();
		}

		if (_executerBatch != null) {
			nCount += _executerBatch.getRunWorkerSize() + _executerBatch.getJobQueueSize();
		}
		return nCount;
	}

	/**
	 * 자신의 Parent Context 를 설정한다.
	 * 
	 * @param context
	 *            Parent Context
	 */
	public void setParentContext(JexContext context) {

		// 기본값 삭제
		if (_parentContext != null) {
			_parentContext.removeSubContext(this);
		}

		_parentContext = context;

		// context must not be null. The child is added to the new parent only after it has left
		// the old one.
		_parentContext.addSubContext(this);
	}

	/**
	 * 자신의 Parent Context 를 가져온다.
	 * 
	 * @return 자신의 Parent Context
	 */
	public JexContext getParentContext() {
		return _parentContext;
	}

	/**
	 * InputStream 를 가져온다. close 로직은 개발자가 작성되어야 한다.
	 * 
	 * @return InputStream 객체
	 */
	@Deprecated
	public InputStream getInputStream() {
		Object obj = getAttribute(KEY_INPUT_STREAM);
		if (obj instanceof InputStream) {
			return (InputStream) obj;
		}

		return null;
	}

	/**
	 * OutputStream 를 가져온다.
	 * 
	 * @return OutputStream 객체
	 */
	@Deprecated
	public OutputStream getOutputStream() {
		Object obj = getAttribute(KEY_OUTPUT_STREAM);
		if (obj instanceof OutputStream) {
			return (OutputStream) obj;
		}

		return null;
	}

	/**
	 * User Socket 를 가져온다.
	 * 
	 * @return User Socket
	 */
	public Socket getSocket() {
		Object obj = getAttribute(KEY_USER_SOCKET);
		if (obj instanceof Socket) {
			return (Socket) obj;
		}

		return null;
	}

	/**
	 * 자식 Context List 를 가져온다.
	 * 
	 * @return 자식 Context Array
	 */
	public JexContext[] getSubContexts() {
		if (_listSubContext != null) {
			JexContext[] result = new JexContext[getSubContextSize()];
			_listSubContext.toArray(result);
			return result;
		}

		return null;
	}

	/**
	 * 자식 Context Size 를 가져온다.
	 * 
	 * @return 자식 Context Size
	 */
	public int getSubContextSize() {
		if (_listSubContext != null) {
			return _listSubContext.size();
		}

		return 0;
	}

	/** 
	 * 자식 Context 를 제거한다. 
	 */
	protected void removeSubContext(JexContext context) {
		if (_listSubContext != null) {
			_listSubContext.remove(context);
		}
	}

	/** 
	 * 자식 Context 를 추가한다. 
	 */
	protected void addSubContext(JexContext context) {
		if (_listSubContext == null)
			_listSubContext = new Vector<JexContext>();

		// indexOf uses equals, so adding the same child twice keeps one entry.
		if (_listSubContext.indexOf(context) == -1)
			_listSubContext.add(context);
	}
	
	/**
	 * 소켓읽기객체 설정
	 */
	public void setSocketReader(JexSocketReader soReader){
		_socketReader = soReader;
	}
	
	/**
	 * 소켓읽기 객체 반환
	 */
	public JexSocketReader getSocketReader(){
		return _socketReader;
	}

	/**
	 * 사용자 언어 설정
	 * 
	 * @param lang
	 */
	public void setLang(JexLANG lang) {
		if (lang != null)
			setAttribute(KEY_LANG, lang);
		else
			removeAttribute(KEY_LANG);
	}

	/**
	 * 사용자 언어 얻기
	 * 
	 * @return 없다면 System Default Lang
	 */
	public JexLANG getLang() {
		// Anything stored under KEY_LANG must be a JexLANG, or this cast throws
		// ClassCastException.
		JexLANG lang = (JexLANG) getAttribute(KEY_LANG);
		if (lang == null) {
			lang = JexSystem.getDefaultLang();
		}
		return lang;
	}

	/**
	 * UUId 설정
	 * 
	 * @param s
	 */
	public void setUUId(String s) {
		if (s != null)
			setAttribute(KEY_UUID, s);
		else
			removeAttribute(KEY_UUID);
	}

	/**
	 * UUId 얻기, 없다면 생성
	 * 
	 * @return UUID
	 * @see jex.sys.JexTaskUtil#makeUUID()
	 */
	public String getUUId() {
		String strUUid = (String) getAttribute(KEY_UUID);
		if (strUUid == null) {
			// The first call without a stored UUID also writes the new value as the business UUID,
			// replacing any business UUID already set.
			strUUid = JexTaskUtil.makeUUID();
			setUUId(strUUid);
			// 업무 UUID로 설정
			setBIZUUId(strUUid);
		}
		return strUUid;
	}

	/**
	 * 업무 ID 설정
	 * 
	 * @param id
	 *            업무ID
	 */
	public void setBIZUUId(String id) {
		// A null id is ignored and the previous business id stays. The same holds for the login
		// id, log id and user IP, while setUserId and setLang remove the value on null.
		if (id != null)
			setAttribute(KEY_BIZ_UUID, id);
	}

	/**
	 * 업무 ID 얻기
	 * 
	 * @return 업무ID
	 */
	public String getBIZUUId() {
		return (String) getAttribute(KEY_BIZ_UUID);
	}

	/**
	 * 로그인 ID 설정
	 */
	public void setLoginUUId(String id) {
		if (id != null)
			setAttribute(KEY_LGIN_UUID, id);
	}

	/**
	 * 로그인 ID 얻기
	 */
	public String getLoginUUId() {
		return (String) getAttribute(KEY_LGIN_UUID);
	}

	/**
	 * 로그 ID 설정
	 */
	public void setLogUUId(String id) {
		if (id != null)
			setAttribute(KEY_LOG_ID, id);
	}

	/**
	 * 로그 ID 얻기
	 */
	public String getLogUUId() {
		return (String) getAttribute(KEY_LOG_ID);
	}

	/**
	 * 사용자 로그 ID 설정
	 * 
	 * @param id
	 *            로그ID
	 */
	@Deprecated
	public void setUserLogUUId(String id) {
		setLogUUId(id);
	}

	/**
	 * 사용자 로그 ID 얻기
	 * 
	 * @return 로그ID
	 */
	@Deprecated
	public String getUserLogUUId() {
		return getLogUUId();
	}

	/**
	 * 사용자 ID 설정
	 * 
	 * @param id
	 */
	public void setUserId(String id) {
		if (id != null)
			setAttribute(KEY_USR_ID, id);
		else
			removeAttribute(KEY_USR_ID);
	}

	/**
	 * 사용자 ID 얻기
	 * 
	 * @return 사용자 ID
	 */
	public String getUserId() {
		return (String) getAttribute(KEY_USR_ID);
	}

	/**
	 * 사용자 ip 설정
	 * 
	 * @param ip
	 */
	public void setUserIP(String ip) {
		if (ip != null)
			setAttribute(KEY_USR_IP, ip);
	}

	/**
	 * 사용자 ip 얻기
	 * 
	 * @return 사용자IP
	 */
	public String getUserIP() {
		return (String) getAttribute(KEY_USR_IP);
	}

	/**
	 * 트랜젝션 관련 헤더 정보를 데이터에 설정한다.
	 * 
	 * @param data
	 *            트랜젝션 정보를 설정할 데이터 객체
	 */
	public void setTransactionAttribute(JexData data) {
		if (data == null)
			return;
		if (getUserId() != null)
			data.setAttribute(KEY_USR_ID, getUserId());
		if (getUserIP() != null)
			data.setAttribute(KEY_USR_IP, getUserIP());
		if (getLogUUId() != null)
			data.setAttribute(KEY_LOG_ID, getLogUUId());
		if (getLoginUUId() != null)
			data.setAttribute(KEY_LGIN_UUID, getLoginUUId());
		// getUUId generates a UUID when none exists, so this check always passes and every
		// outgoing data object carries a UUID.
		if (getUUId() != null)
			data.setAttribute(KEY_UUID, getUUId());
		// 업무 UUID는 자식쓰레드간 동일하게 사용
		if (getBIZUUId() != null)
			data.setAttribute(KEY_BIZ_UUID, getBIZUUId());
		// A language already set on the data wins over the context language.
		if (getLang() != null && data.get_Lang() == null)
			data.set_Lang(getLang());
		// 서버 거래지점 번호를 기록.
		data.setAttribute(KEY_TRSC_BR_NO, getTrscBrNo());
	}

	/**
	 * 데이터의 트랜젝션 관련 헤더 정보를 Context 에 설정한다.<br>
	 * 한 데이터에 대해서는 한번만 설정된다.
	 * 
	 * @param data
	 *            트랜젝션 정보를 가진 데이터 객체
	 */
	public void loadTrasactionAttribute(JexData data) {

		// The marker is set before anything is copied, so each data object is loaded at most once
		// per context, even if it is passed back in.
		if (data.getAttribute(JexContext.KEY_LOAD_DATA_ATTRIBUTE) != null)
			return;

		data.setAttribute(JexContext.KEY_LOAD_DATA_ATTRIBUTE, "T");

		if (data.getAttribute(KEY_USR_ID) != null)
			setUserId((String) data.getAttribute(KEY_USR_ID));
		if (data.getAttribute(KEY_USR_IP) != null)
			setUserIP((String) data.getAttribute(KEY_USR_IP));
		if (data.getAttribute(KEY_LOG_ID) != null)
			setLogUUId((String) data.getAttribute(KEY_LOG_ID));
		if (data.getAttribute(KEY_LGIN_UUID) != null)
			setLoginUUId((String) data.getAttribute(KEY_LGIN_UUID));
		if (data.getAttribute(KEY_UUID) != null)
			setUUId((String) data.getAttribute(KEY_UUID));
		// 자식 쓰레드간 업무 UUID를 동일하게 사용
		if (data.getAttribute(KEY_BIZ_UUID) != null)
			setBIZUUId((String) data.getAttribute(KEY_BIZ_UUID));
		if (data.getAttribute(KEY_LANG) != null) {
			Object obj = data.getAttribute(KEY_LANG);
			if (obj instanceof JexLANG)
				setLang((JexLANG) obj);
			else
				setLang(JexLANG.valueOf(obj.toString()));
		}
		// 거래지점번호 설정
		if (data.getAttribute(KEY_TRSC_BR_NO) != null) {
			// -1 serves as the parse failure value, so a branch number of -1 in the data is
			// ignored and the current one is kept.
			int n = JexUtil.toInt(data.getAttribute(KEY_TRSC_BR_NO), -1);
			if (n != -1)
				setTrscBrNo(n);
		}
	}
	
	/**
	 * Executer 를 이용한 비동기 작업실행<br>
	 * 주의 사항 넘겨 받은 작업단위가 Context 기반 무상태이어야 함<br>
	 * @param run
	 */
	public synchronized void executeThreadPool(Runnable run){
		if (_executerExt == null) {
			_executerExt = new JexRunnableExecuter(0, 1, 5, 10, 0);
		}
		_executerExt.execute(run);
	}
	
	
	/**
	 * Thread Executer 사용 풀갯수설정<br>
	 * 이미 생성된 경우 Max 값 변경
	 */
	public void setExecuteThreadPoolSize(int n){
		if (_executerExt == null) {
			// The requested size takes the place of the 5 that executeThreadPool uses. If the pool
			// already exists, only its maximum changes.
			_executerExt = new JexRunnableExecuter(0, 1, n, 10,0);
		}
		else{
			_executerExt.setMaxSize(n);
		}
	}

	/**
	 * 거래 결과에 대한 헤더 정보를 설정한다.
	 * 
	 * @param data
	 *            트랜젝션 정보를 설정할 데이터 객체
	 */
	public void setResultTransactionAttribute(JexData data) {
		if (data == null)
			return;
		data.setAttribute(KEY_TRSC_BR_NO, getTrscBrNo());
	}

	/**
	 * 설정된 데이터의 거래 결과 헤더 정보를 내부 속성으로 변경한다.
	 * 
	 * @param data
	 */
	public void loadResultTransactionAttribute(JexData data) {
		// 거래지점번호 설정
		if (data.getAttribute(KEY_TRSC_BR_NO) != null) {
			int n = JexUtil.toInt(data.getAttribute(KEY_TRSC_BR_NO), -1);
			if (n != -1)
				setTrscBrNo(n);
		}
	}

	/**
	 * Context 종료시
	 */
	public void close() {
		// Unregistering comes first, so the pool drops this context before any lock or executer is
		// released. Every later step checks for null, so a second close, for example from
		// finalize, does nothing further.
		unregister();
		
		if (_objLicenseLock != null) {
			JexSystem.releaseLicenseLock(_objLicenseLock);
			_objLicenseLock = null;
		}

		if (_objContainerConCurrentUserLock != null) {
			JexSystem.releaseConcurrentUserLock(_objContainerConCurrentUserLock);
			_objContainerConCurrentUserLock = null;
		}

		if (_serviceInfo != null && _objServiceConCurrentUserLock != null) {
			_serviceInfo.releaseConcurrentUserLock(_objServiceConCurrentUserLock);
			_objServiceConCurrentUserLock = null;
		}

		// 생성된 SubContext Executer 삭제
		if (_executer != null) {
			try {
				// shutdownNow is used instead of waiting, so sub contexts still running or queued
				// are cut off. Call waitRunSubContext before close if their results are needed.
				_executer.shutdownNow();
			} catch (Exception e) {
			}
			_executer = null;
		}

		if (_executerSync != null) {
			try {
				_executerSync.shutdownNow();
			} catch (Exception e) {
			}
			_executerSync = null;
		}
		
		if (_executerExt != null) {
			try {
				_executerExt.shutdownNow();
			} catch (Exception e) {
			}
			_executerExt = null;
		}

		if (_executerBatch != null) {
			try {
				_executerBatch.shutdownNow();
			} catch (Exception e) {
			}
			_executerBatch = null;
		}

		// 자원 반납
		if (_resouceManager != null) {
			try {
				_resouceManager.freeResource();
			} catch (Exception e) {}
		}
		_resouceManager = null;

		// 객체 저장소
		if (_mapAttribute != null) {
			_mapAttribute.clear();
		}
		// From here on getAttribute returns null through its null check. setAttribute and the
		// other writers no longer have a map to write to.
		_mapAttribute = null;

		// Parent Context 에서 제거
		if (_parentContext != null)
			_parentContext.removeSubContext(this);

		_parentContext = null;
		_serviceInfo = null;
		_taskInfo = null;

		// Call Stack Data
		if (_callStack != null)
			_callStack.clear();

		_callStack = null;

		_anTrscBrNo = null;

		if (_listSubContext != null) {
			_listSubContext.clear();
		}
		_listSubContext = null;

		_parentContext = null;
		
		_socketReader = null;

		setContextState(JexState.TERMINATED);

		// This clears the entry of the thread that calls close, which is not necessarily the
		// thread this context was created for. After it, getJexContext() on that thread builds a
		// fresh context with new license and concurrent user locks.
		JexContext.getThreadLocal().remove();
	}
	
	/**
	 * 인터셉터 반환
	 * @return
	 */
	public JexInterceptorChain getJexInterceptorChain(){
		if(_interceptor == null){
			if(getJexServiceInfo() != null){
				// The chain is cached on first use. A later service change does not pick a new
				// chain.
				_interceptor = JexInterceptorManager.getInterceptorChain(getJexServiceInfo().getPakageName());
			} 
			if(_interceptor == null){
				_interceptor = JexInterceptorManager.getDefaultFilterChain();
			}
		}
		
		return _interceptor;
	}
	
	public void setTaskMonitor(IJexTaskMonitor t){
		_monitorData = t;
	}
	
	public IJexTaskMonitor getTaskMonitor(){
		return _monitorData;
	}
	
	/* debug method */
	public static void printContext() {
		System.out.println(JexContextPool.getInstance().toString());
	}
}
