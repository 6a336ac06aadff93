package jex.sys;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import jex.IJexContextListener;
import jex.JexConst;
import jex.JexContextManager;
import jex.data.JexData;
import jex.data.rule.JexDataRuleManager;
import jex.enums.JexLANG;
import jex.enums.JexResourceManagerType;
import jex.enums.JexResourceType;
import jex.enums.JexType;
import jex.exception.JexResourceNotFoundException;
import jex.exception.JexRuntimeException;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.resource.JexResourceSpec;
import jex.resource.cci.IJexConnectionEncrypt;
import jex.resource.net.socket.JexSocketFactory;
import jex.resource.net.socket.nio.server.JexServerSocketManager;
import jex.sys.excepiton.JexExceptionManager;
import jex.sys.info.JexDomainInfo;
import jex.sys.info.service.JexServiceInfo;
import jex.sys.info.task.JexBCSTaskInfo;
import jex.sys.info.task.JexCCSTaskInfo;
import jex.sys.info.task.JexServiceTaskInfo;
import jex.sys.info.task.JexTaskClassInfo;
import jex.sys.license.JexLincenseManager;
import jex.sys.plugin.JexBizPluginInfo;
import jex.sys.plugin.JexBizPluginManager;
import jex.util.DateTime;
import jex.util.FileUtil;
import jex.util.JexUtil;
import jex.util.StringUtil;
import jex.util.config.JexConfigManager;
import jex.util.config.impl.JexConfig;

/**
 * Jex-Java Sytem의 실행에 필요한 각종 정보를 가지고 있는 클래스이다. 대부분 XML 설정 파일에 존재하는 설정 정보를 로드한다.
 * <p>
 */
public class JexSystem implements IDepolyListener {

	/**
	 * 시스템 로그 이름
	 */
	public static final String LOG_NAME_SYSTEM = "system";

	/**
	 * JEX_HOME 설정 정보 KEY.
	 */
	public static final String KEY_SYS_JEX_HOME = "JEX_HOME";

	/**
	 * JEX 시스템 명. Jex namespace 설정 KEY.
	 */
	public static final String KEY_JEX_SYS_NAMESPACE = "JEX_NAMESPACE";

	/**
	 * 기본 설정 정보 KEY.
	 */
	public static final String KEY_SYSTEM = "system";

	/**
	 * JEX 라이센스 경로 설정 KEY.
	 */
	public static final String KEY_SYS_JEX_LICENSE_PATH = "license";

	/**
	 * JEX 시스템 명. Jex namespace 설정 KEY.
	 */
	public static final String KEY_SYS_JEX_NAMESPACE = "JEX_NAMESPACE";

	/**
	 * 시스템 언어. 언어 설정 KEY.<br>
	 * <br>
	 * 기본 언어 설정으로 JexDataField 에서 명시적으로 언어를 설정하지 않으면 이값이 사용된다.
	 *
	 * @see jex.data.JexDataField
	 * @see jex.enums.JexLANG
	 */
	public static final String KEY_JEX_LANG = "lang";

	/**
	 * Domain 검증 수행 여부 설정 KEY.<br>
	 * <br>
	 * 입출력 데이터를 Domain 에 설정된 값을 이용하여 데이터 검증을 수행할 것인지 여부를 설정한다.<br>
	 */
	public static final String KEY_INPUT_REQUIRED_CHECK = "required";

	/**
	 * 시스템 공통 charset 설정 KEY.
	 */
	public static final String KEY_JEX_CHAR_SET = "char-set";

	/**
	 * JEXClassManager 설정 KEY.
	 */
	public static final String KEY_JEX_CLASS_MANAGER = "classmanager";
	/**
	 * JEXClassManager 이전 버전 설정 KEY.
	 */
	public static final String KEY_JEX_CLASS_MANAGER_OLD = "classmanger";

	/**
	 * Jex database connection resource 설정 KEY 정보.
	 */
	public static final String KEY_JEX_DATABASE = "resource/database/jdbc";
	/**
	 * Jex resource 설정 KEY 정보.
	 */
	public static final String KEY_JEX_RESOUCE_SPEC = "resource/spec";
	/**
	 * JEX Context 에서 필요한 설정 정보.
	 */
	public static final String KEY_JEX_CONTEXT = "context";

	// = = = = = = = = = JEX Class 설정 정보 = = = = = = = = =
	/**
	 * <p>
	 * jex java 에서 관리될 class 들의 전체 root 위치.<br>
	 * 상속받게 되는 모든 Class 들은 이 경로하의 하위 패키지에 존재해야 한다.
	 * </p>
	 */
	protected static final String KEY_JEX_CLASS = "class";

	/**
	 * Jex Java 에서 업무용 Java Class 들의 정보가 저장되는 경로.
	 */
	protected static final String KEY_JEX_CLASS_PATH = KEY_JEX_CLASS + "/@path";

	/**
	 * Task Java class 가 생성 될 package 정보 key.<br>
	 * <br>
	 */
	protected static final String KEY_JEX_CLASS_TASK = KEY_JEX_CLASS + "/task";
	/**
	 * Task Java class 가 생성 될 package 정보의 prefix(접두사) 정보 key.<br>
	 * <br>
	 */
	protected static final String KEY_JEX_CLASS_TASK_PCK_PRE = KEY_JEX_CLASS_TASK + "/@package.prefix";
	/**
	 * Task Java class 가 생성 될 package 정보의 suffix(접미사) 정보 key.<br>
	 * <br>
	 */
	protected static final String KEY_JEX_CLASS_TASK_PCK_SUF = KEY_JEX_CLASS_TASK + "/@package.suffix";

	/**
	 * Service Java class 가 생성 될 package 정보 key.<br>
	 * <br>
	 */
	protected static final String KEY_JEX_CLASS_SERVICE = KEY_JEX_CLASS + "/service";
	/**
	 * Service Java class 가 생성 될 package 정보의 prefix(접두사) 정보 key.<br>
	 * <br>
	 */
	protected static final String KEY_JEX_CLASS_SERVICE_PCK_PRE = KEY_JEX_CLASS_SERVICE + "/@package.prefix";
	/**
	 * Service Java class 가 생성 될 package 정보의 suffix(접미사) 정보 key.<br>
	 * <br>
	 */
	protected static final String KEY_JEX_CLASS_SERVICE_PCK_SUF = KEY_JEX_CLASS_SERVICE + "/@package.suffix";

	/**
	 * BCS Java class 가 생성 될 package 정보 key.<br>
	 * <br>
	 */
	protected static final String KEY_JEX_CLASS_BCS = KEY_JEX_CLASS + "/bcs";
	/**
	 * BCS Java class 가 생성 될 package 정보의 prefix(접두사) 정보 key.<br>
	 * <br>
	 */
	protected static final String KEY_JEX_CLASS_BCS_PCK_PRE = KEY_JEX_CLASS_BCS + "/@package.prefix";
	/**
	 * BCS Java class 가 생성 될 package 정보의 suffix(접미사) 정보 key.<br>
	 * <br>
	 */
	protected static final String KEY_JEX_CLASS_BCS_PCK_SUF = KEY_JEX_CLASS_BCS + "/@package.suffix";

	/**
	 * CCS Java class 가 생성 될 package 정보 key.<br>
	 * <br>
	 */
	protected static final String KEY_JEX_CLASS_CCS = KEY_JEX_CLASS + "/ccs";
	/**
	 * CCS Java class 가 생성 될 package 정보의 prefix(접두사) 정보 key.<br>
	 * <br>
	 */
	protected static final String KEY_JEX_CLASS_CCS_PCK_PRE = KEY_JEX_CLASS_CCS + "/@package.prefix";
	/**
	 * CCS Java class 가 생성 될 package 정보의 suffix(접미사) 정보 key.<br>
	 * <br>
	 */
	protected static final String KEY_JEX_CLASS_CCS_PCK_SUF = KEY_JEX_CLASS_CCS + "/@package.suffix";

	/**
	 * BATCH Java class 가 생성 될 package 정보 key.<br>
	 * <br>
	 */
	protected static final String KEY_JEX_CLASS_BATCH = KEY_JEX_CLASS + "/batch";
	/**
	 * BATCH Java class 가 생성 될 package 정보의 prefix(접두사) 정보 key.<br>
	 * <br>
	 */
	protected static final String KEY_JEX_CLASS_BATCH_PCK_PRE = KEY_JEX_CLASS_BATCH + "/@package.prefix";
	/**
	 * BATCH Java class 가 생성 될 package 정보의 suffix(접미사) 정보 key.<br>
	 * <br>
	 */
	protected static final String KEY_JEX_CLASS_BATCH_PCK_SUF = KEY_JEX_CLASS_BATCH + "/@package.suffix";

	// = = = = = = = = = SERVICE 설정 정보 = = = = = = = = =
	/**
	 * <pre>
	 * &lt;service path="com/service/xml/conf"/&gt;
	 * </pre>
	 *
	 * Jex Java 에서 서비스 정보가 저장되는 위치.
	 */
	protected static final String KEY_JEX_SERVICE_PATH = "service/@path";

	/**
	 * <h4>[ 명령어 설명 ]</h4>
	 * <br>
	 * <pre>
	 * &lt;service equalsIgnoreCase="true"/%gt;
	 * </pre>
	 * <p>
	 * 대소문자 구분을 거부하고 표준화된 대문자를 기준으로 처리할 것인지 설정한다.<br>
	 * Jex 내부적으로 service 명 자체를 조건으로 설정으로 설정된 <b>모든 조건은 대문자를 기준</b>으로 처리한다. 따라서
	 * "AAA"와 "aaa"는 다른 것으로 인식하게 되는데, 이 옵션을 "true"로 설정을 하게 되면 Jex Env.에서 대소문자 상관없이
	 * equals를 수행한다. 기본은 "false"값이며 대소문자를 구분한다.
	 * </p>
	 *
	 */
	protected static final String KEY_JEX_SERVICE_ID_IGNORE = "service/@equalsIgnoreCase";

	/**
	 * 접속자 Lock 처리를 위한 내부 Lock Objet 생성용
	 */
	private static final Object UNLIMITED_LOCK = new Object();

	/**
	 * JexSystem singleton 객체
	 */
	private static JexSystem _instance = new JexSystem();

	/**
	 * 시스템 로그
	 */
	private JexLogger LOG = JexLogFactory.getLogger(LOG_NAME_SYSTEM, JexSystem.class);

	/**
	 * Jex-Java 에서 사용될 Connection 생성 정보 pool
	 */
	private Map<String, JexResourceSpec> _poolSpec = new HashMap<>();

	/**
	 * Jex-Java 에서 사용될 Domain 정보 pool.
	 */
	private Map<String, JexDomainInfo> _poolDomainInfo = new ConcurrentHashMap<>();

	/**
	 * Jex-Java 에서 사용될 Business 정보 pool.
	 */
	private Map<String, Object> _poolBusinessInfo = new ConcurrentHashMap<>();

	/**
	 * Class Info 의 Data 값을 Load 한다. <br>
	 * 빈번한 Sync 문제로 인하여 Data 를 Load 만 해놓고 key 값 -
	 * 패키지명으로 사용하여 Domain 객체 이름을 생성해 낸다.
	 */
	private Map<String, String> _mapClassInfo = null;

	/**
	 * Jex Java 의 클래스 정보가 저장되는 xml 경로.
	 */
	private String _strClassInfoPath = null;

	/**
	 * Jex Java 서비스 정보가 저장되는 xml 경로.
	 */
	private String _strServiceInfoPath = null;

	/**
	 * Jex-Java 내에서 사용 되는 ClassManager 설정
	 */
	private IJexBIZClassManager _classManager = null;

	/**
	 * Jex-Java 시스템의 errorCode 를 담고 있는 입출력 KEY 설정
	 */
	private String _strErrorCodeKey = null;

	/**
	 * Jex-Java 시스템에서 Default로 사용되는 Local 설정 값
	 */
	private JexLANG _defaultLang = null;

	/**
	 * 시스템 공통 Default CharSet 언어 설정 값. Server 와 Client 간의 문서 전송시 사용된다.
	 */
	private String _strDefaultCharset = null;

	/**
	 * Jex 처리 과정에서 필요한 임시 공간
	 */
	private File _fileTempPath = null;

	/*
	 * Deploy 처리시 사용 되는 Item
	 */

	/**
	 * 자동 required 체크 여부 설정 값
	 */
	private boolean _bCheckRequired = false;

	/**
	 * license 체크에 따른 접속자 최대 접속자
	 */
	private BlockingQueue<Object> _queueLicenseLock = null;

	/**
	 * 설정에 따른 접속자 최대 접속자
	 */
	private Queue<Object> _queueMaxUser = null;

	/**
	 * 동접 설정 값
	 */
	private int _nMaxConcurrentUser = -1;

	/**
	 * 최대 접속자 Lock
	 */
	private Object _objUserKey = null;

	/**
	 * <h4>[ 명령어 설명 ]</h4>
	 * <br>
	 * <pre>
	 * &lt;service equalsIgnoreCase="true"/%gt;
	 * </pre>
	 * <p>
	 * KEY_JEX_SERVICE_ID_IGNORE 명령어의 설정값<br>
	 * ATTENION : KEY_JEX_SERVICE_ID_IGNORE 값이 true이면 내부 처리를 무조건
	 * toUpperCase()로 처리한다. ("AAA" == "aaa")<br>
	 * 기본 값은 false 이다.<br>
	 * </p>
	 * </p>
	 */
	private boolean _bServiceIdEqualsIgnoreCase = false;

	/**
	 * JEX Plugin 설치 정보
	 */
	private JexBizPluginManager _pluginManager = null;

	static {
		// Runs after _instance is created, because static initializers run in source order and
		// _instance is declared above. _bInitiationEnd is declared further down with no
		// initializer, so nothing resets it after this block. Giving that declaration an
		// initializer would overwrite the true set at the end of this block.
		_bInitiationEnd = false;
		// Order matters. initiation loads the config values and class manager first, then resource
		// specs are loaded. The deploy listener is registered only after both, and loadETC runs
		// last, once all configuration is in place.
		_instance.initiation();
		_instance.loadResouceSpace();
		JexDeployManager.addDeployListener(_instance);
		_instance.loadETC();
		_bInitiationEnd = true;
	}

	/**
	 * singleton 을 얻는다.
	 * <p>
	 *
	 * @return JexSystem singleton 객체
	 */
	public static JexSystem getInstance() {
		return _instance;
	}

	/**
	 * Private Constructor.
	 */
	private JexSystem() {
	}

	/**
	 * 재배포 시 설정 정보와 캐시된 정보를 다시 로드한다.
	 */
	@Override
	public void redepoly() {
		if (this.LOG.isDebug()) {
			this.LOG.debug("JexSystem ::  redepoly()");
		}
		JexSystemConfig.redepoly();
		// The new map is installed before the old one is cleared. Lookups during the reload find
		// an empty cache and rebuild entries instead of reading a map that is being cleared.
		// Errors from clear are ignored.
		Map mapTmp = this._poolBusinessInfo;
		this._poolBusinessInfo = new ConcurrentHashMap<>();
		try {
			mapTmp.clear();
		} catch (Throwable e) {
		}

		mapTmp = this._poolDomainInfo;
		this._poolDomainInfo = new ConcurrentHashMap<>();
		try {
			mapTmp.clear();
		} catch (Throwable t2) {
		}
		// Only config-derived values are reloaded. Resource specs, the license queue and context
		// listeners built in the static initializer are not rebuilt on redeploy.
		reloadItem();
	}

	private void initiation() {
		reloadItem();
		// License slots are created when the license check fails or the license sets a user limit.
		// There are at least 3 slots: a failed check with max 0 gives 3, and a max of 10 gives 10.
		// Every slot is the same object.
		if ((!JexLincenseManager.getInstance().checkLicense()) || (JexLincenseManager.getInstance().getMaxUser() > 0)) {
			Object objLicenseKey = new Object();
			this._queueLicenseLock = new LinkedBlockingQueue<>();
			int nMax = Math.max(JexLincenseManager.getInstance().getMaxUser(), 3);

			for (int i = 0; i < nMax; ++i) {
				this._queueLicenseLock.add(objLicenseKey);
			}
		}

		// Returning early on a null listener list is fine here, because the license queue above is
		// already built.
		List<String> contextListener = JexSystemConfig.getList(
				KEY_JEX_CONTEXT, "listener");
		if (contextListener == null) {
			return;
		}

		for (int i = 0; i < contextListener.size(); ++i) {
			String strTmp = contextListener.get(i);
			// Blank entries are skipped. A listener that fails to load, or is not an
			// IJexContextListener, is logged and skipped, so one bad entry does not stop the rest.
			if (StringUtil.isBlank(strTmp)) {
				continue;
			}
			try {
				Class<?> classListener = JexSystemClassManager.getClass(strTmp);
				JexContextManager.addJexContextListener((IJexContextListener) classListener
						.newInstance());
				if (this.LOG.isDebug())
					this.LOG.debug(new StringBuilder()
							.append("JEXContext Listener Load [").append(strTmp)
							.append("]").toString());
			} catch (Throwable t) {
				this.LOG.error(new StringBuilder()
						.append("JEXContext Listener Load error [")
						.append(strTmp).append("]").toString(), t);
			}
		}
	}

	private void reloadItem() {
		this.LOG.error(new StringBuilder()
				.append("JexSystem:MaxConcurrentUser : reloadItem :: ")
				.append(JexSystemConfig.get("container", "MaxConcurrentUser"))
				.toString());

		// Reset to -1 first, so the != nMax test below is always true for a positive value. Every
		// reload therefore builds a new queue and a new key. Tokens taken before the reload hold
		// the old key, and releaseConcurrentUserLock drops them because they no longer match
		// _objUserKey.
		this._nMaxConcurrentUser = -1;
		if (!StringUtil.isBlank(JexSystemConfig.get("container",
				"MaxConcurrentUser"))) {
			// A value toInt cannot parse falls back to -1 and is handled like a blank value: the
			// limit and its queue are removed.
			int nMax = JexUtil.toInt(
					JexSystemConfig.get("container", "MaxConcurrentUser"), -1);
			if ((nMax > 0) && (this._nMaxConcurrentUser != nMax)) {
				this._objUserKey = new Object();
				this._nMaxConcurrentUser = nMax;
				// Example: MaxConcurrentUser=5 gives a queue of capacity 5 holding five references
				// to one key. The queue is bounded, so putting back more keys than were taken
				// makes add throw IllegalStateException.
				this._queueMaxUser = new ArrayBlockingQueue<>(nMax);
				for (int i = 0; i < nMax; ++i)
					this._queueMaxUser.add(this._objUserKey);
			} else if ((nMax < 1) && (this._queueMaxUser != null)) {
				try {
					this._queueMaxUser.clear();
				} catch (Throwable t2) {
				}
				this._queueMaxUser = null;
			}

		} else if (this._queueMaxUser != null) {
			try {
				this._queueMaxUser.clear();
			} catch (Throwable t2) {
			}
			this._queueMaxUser = null;
		}

		// Defaults when the key is absent: required check off, language KR, charset from
		// getProperty("file.encoding").
		this._bCheckRequired = JexUtil.toBoolean(
				JexSystemConfig.get("", KEY_INPUT_REQUIRED_CHECK),
				false);

		String strLang = JexSystemConfig.get("", KEY_JEX_LANG);
		this._defaultLang = JexLANG.toValue(strLang, JexLANG.KR);

		this._strDefaultCharset = JexSystemConfig.get("",
				KEY_JEX_CHAR_SET);
		if (StringUtil.isBlank(this._strDefaultCharset)) {
			this._strDefaultCharset = getProperty("file.encoding");
		}

		// The current key is tried first, then the older spelling "classmanger", so both forms of
		// configuration work. If both are blank, the class manager created earlier stays in place.
		String strClassManager = JexSystemConfig.get(KEY_JEX_CLASS_MANAGER,
				"class");
		if (StringUtil.isBlank(strClassManager)) {
			strClassManager = JexSystemConfig.get(KEY_JEX_CLASS_MANAGER_OLD,
					"class");
		}

		LOG.info(new StringBuilder().append("KEY_JEX_CLASS_MANAGER :: ")
				.append(strClassManager).toString());

		if (!(StringUtil.isBlank(strClassManager))) {
			// If the class manager cannot be created, the JVM stops with exit code -1 instead of
			// running without one.
			try {
				this._classManager = ((IJexBIZClassManager) JexSystemClassManager
						.getClass(strClassManager).newInstance());
			} catch (Exception e) {
				e.printStackTrace();
				this.LOG.fatal("시스템 관리 ClassManager 생성중 오류가 발생하였습니다.", e);
				System.exit(-1);
			}
		}

		this._strErrorCodeKey = JexSystemConfig.get("error_info", "key");
		if (StringUtil.isBlank(this._strErrorCodeKey)) {
			this._strErrorCodeKey = "RSPS_CD";
		}

		LOG.info("CLASS INFO LOAD :: START");
		Map<String, String> mapLoad = new HashMap<>();
		Map<String, String> mapClear = null;
		// A task prefix or suffix, when set, overrides the service one. TASK and SERVICE class
		// names are both built from the class/service keys in getFullClassName.
		mapLoad.put("class/service/@package.prefix", JexSystemConfig.get(
				"class/service/@package.prefix", null, ""));
		mapLoad.put("class/service/@package.suffix", JexSystemConfig.get(
				"class/service/@package.suffix", null, ""));

		if (!(StringUtil.isBlank(JexSystemConfig.get(
				"class/task/@package.prefix", null, "")))) {
			mapLoad.put("class/service/@package.prefix",
					JexSystemConfig.get("class/task/@package.prefix", null, ""));
		}
		if (!(StringUtil.isBlank(JexSystemConfig.get(
				"class/task/@package.suffix", null, "")))) {
			mapLoad.put("class/service/@package.suffix",
					JexSystemConfig.get("class/task/@package.suffix", null, ""));
		}

		mapLoad.put("class/bcs/@package.prefix", JexSystemConfig.get(
				"class/bcs/@package.prefix", null, ""));
		mapLoad.put("class/bcs/@package.suffix", JexSystemConfig.get(
				"class/bcs/@package.suffix", null, ""));
		mapLoad.put("class/ccs/@package.prefix", JexSystemConfig.get(
				"class/ccs/@package.prefix", null, ""));
		mapLoad.put("class/ccs/@package.suffix", JexSystemConfig.get(
				"class/ccs/@package.suffix", null, ""));
		mapLoad.put("class/batch/@package.prefix", JexSystemConfig.get(
				"class/batch/@package.prefix", null, ""));
		mapLoad.put("class/batch/@package.suffix", JexSystemConfig.get(
				"class/batch/@package.suffix", null, ""));

		// The map is filled completely before it is swapped in, so getClassInfo never reads a
		// partly loaded map. The old map is cleared only afterwards.
		mapClear = this._mapClassInfo;
		this._mapClassInfo = mapLoad;
		if (mapClear != null) {
			mapClear.clear();
		}
		LOG.info("CLASS INFO LOAD :: END");

		this._strClassInfoPath = JexSystemConfig.get(KEY_JEX_CLASS_PATH, null,
				"");
		this._strServiceInfoPath = JexSystemConfig.get(KEY_JEX_SERVICE_PATH,
				null, "");

		this._bServiceIdEqualsIgnoreCase = JexUtil.toBoolean(JexSystemConfig
				.get(KEY_JEX_SERVICE_ID_IGNORE, null, ""), false);

		// The previous plugin manager is destroyed before a new one is created from JEX_HOME.
		// Errors while destroying it are ignored.
		if (this._pluginManager != null) {
			try {
				this._pluginManager.destroy();
			} catch (Throwable t3) {
			}

		}

		this._pluginManager = new JexBizPluginManager(getJexHome());
		LOG.info(new StringBuilder().append("ClassInfoPath :: ")
				.append(this._strClassInfoPath).toString());
	}

	/**
	 * Jex System 에서 사용되는 Connection Spec 정보를 Loading 한다.<br>
	 * resource/spec 하위의 각 spec 에서 single, type, resource, userClass, encryptClass,
	 * vander 속성과 parameters 하위 값을 읽는다. type 이 database 인 경우 _BCS, _CCS, _SYSTEM
	 * 용 spec 도 함께 등록한다.
	 */
	private void loadResouceSpace() {
		try {
			// The temp directory is jex_temp_root_ plus the current date, under the system temp
			// root. If anything here fails, a relative jex_temp_root in the working directory is
			// used instead.
			this._fileTempPath = new File(FileUtil.getSystemTempRootPath(),
					new StringBuilder()
							.append("jex_temp_root_")
							.append(DateTime.getInstance().getDate(
									"yyyymmdd")).toString());
			if (!(this._fileTempPath.exists()))
				this._fileTempPath.mkdirs();
		} catch (Exception e) {
			e.printStackTrace();
			this._fileTempPath = new File("jex_temp_root");
			this._fileTempPath.mkdirs();
		}

		// With no resource/spec section the pool stays empty, and getJexResourceSpec fails for
		// every id.
		List<String> list = JexSystemConfig.keys(KEY_JEX_RESOUCE_SPEC);
		if (list == null) {
			return;
		}

		Iterator<String> ite = list.iterator();
		Iterator<String> ite2 = null;
		List<String> list2 = null;

		String strKey = null;
		String strTmp = null;
		String strValue = null;
		String strSingle = null;
		String strType = null;
		String strVendor = null;
		String strResource = null;

		int nCount = 0;
		JexResourceSpec spec = null;
		JexResourceSpec subspec = null;
		JexResourceType rtype = null;
		String strClass = null;

		IJexConnectionEncrypt encrypt = null;
		Class<?> userClass = null;
		while (ite.hasNext()) {
			try {
				strKey = ite.next();
				// nCount counts every entry, skipped or not, so the warnings give the 1-based
				// position of the entry under resource/spec.
				++nCount;
				if (StringUtil.isBlank(strKey)) {
					this.LOG.warn(new StringBuilder()
							.append(nCount)
							.append(" 번째 Resouce 정보에 id 가 선언되지 않았습니다.")
							.toString());
					continue;
				}
				Map<String, String> attribute = JexSystemConfig
						.getAttributes((new StringBuilder())
								.append(KEY_JEX_RESOUCE_SPEC).append("/")
								.append(strKey).toString());

				// single and type are required. A blank value skips the entry with a warning, and
				// nothing is registered for that id.
				strSingle = attribute.get("single");
				if (StringUtil.isBlank(strSingle)) {
					this.LOG.warn(new StringBuilder()
							.append(nCount)
							.append(" 번째 Resouce 정보에 single 이 선언되지 않았습니다.")
							.toString());
					continue;
				}

				strType = attribute.get("type");
				if (StringUtil.isBlank(strType)) {
					this.LOG.warn(new StringBuilder()
							.append(nCount)
							.append(" 번째 Resouce 정보에 type 이 선언되지 않았습니다.")
							.toString());
					continue;
				}

				strResource = attribute.get("resource");
				// Type matching ignores case, and "biz" and "jex" both map to BIZ. An unknown type
				// skips the entry with a warning.
				if ("database".equalsIgnoreCase(strType))
					rtype = JexResourceType.DATABASE;
				else if ("net".equalsIgnoreCase(strType))
					rtype = JexResourceType.NET;
				else if ("file".equalsIgnoreCase(strType))
					rtype = JexResourceType.FILE;
				else if ("stream".equalsIgnoreCase(strType))
					rtype = JexResourceType.STREAM;
				else if (("biz".equalsIgnoreCase(strType))
						|| ("jex".equalsIgnoreCase(strType)))
					rtype = JexResourceType.BIZ;
				else {
					this.LOG.warn(new StringBuilder()
							.append(nCount)
							.append(" 번째 Resouce 정보에 type 을 알수가 없습니다.[")
							.append(strType).append("]")
							.toString());
					continue;
				}

				strClass = attribute.get("userClass");
				if (!StringUtil.isBlank(strClass))
					userClass = JexSystemClassManager.getClass(strClass);
				else {
					userClass = null;
				}

				strClass = attribute.get("encryptClass");
				strVendor = attribute.get("vander");

				list2 = JexSystemConfig.keys((new StringBuilder())
						.append(KEY_JEX_RESOUCE_SPEC).append("/")
						.append(strKey).append("/parameters").toString());
				// From here on, attribute holds the parameters, not the spec attributes. Blank
				// parameter values are left out. The root spec and its three database sub specs
				// share this same map and the same encrypt instance.
				attribute = new HashMap<>();
				if (list2 != null) {
					ite2 = list2.iterator();
					while (ite2.hasNext()) {
						strTmp = ite2.next();
						strValue = JexSystemConfig.get((new StringBuilder())
								.append(KEY_JEX_RESOUCE_SPEC).append("/")
								.append(strKey).append("/parameters")
								.toString(), strTmp);
						if (!StringUtil.isBlank(strValue)) {
							attribute.put(strTmp, strValue);
						}
					}
				}

				if (!StringUtil.isBlank(strClass))
					encrypt = (IJexConnectionEncrypt) JexSystemClassManager
							.getClass(strClass).newInstance();
				else {
					encrypt = null;
				}

				// single is true only for the text "true", in any case. Any other value gives
				// false.
				spec = new JexResourceSpec(strKey, "true"
						.equalsIgnoreCase(strSingle), strResource, strVendor,
						rtype, encrypt, JexResourceManagerType.ROOT, attribute);

				// A later entry with the same id replaces an earlier one in the pool.
				this._poolSpec.put(strKey, spec);

				// Example: a database spec "main" also registers "main_BCS" and "main_CCS" as SUB,
				// and "main_SYSTEM" as ROOT, all with single false. These replace any spec
				// declared earlier under those ids.
				if (spec.getResourceType() == JexResourceType.DATABASE) {
					subspec = new JexResourceSpec(new StringBuilder()
							.append(strKey).append("_BCS").toString(), false,
							strResource, strVendor, JexResourceType.DATABASE,
							encrypt, JexResourceManagerType.SUB, attribute);
					this._poolSpec.put(subspec.getId(), subspec);

					subspec = new JexResourceSpec(new StringBuilder()
							.append(strKey).append("_CCS").toString(), false,
							strResource, strVendor, JexResourceType.DATABASE,
							encrypt, JexResourceManagerType.SUB, attribute);
					this._poolSpec.put(subspec.getId(), subspec);

					subspec = new JexResourceSpec(new StringBuilder()
							.append(strKey).append("_SYSTEM").toString(), false,
							strResource, strVendor, JexResourceType.DATABASE,
							encrypt, JexResourceManagerType.ROOT, attribute);
					this._poolSpec.put(subspec.getId(), subspec);
				}

				if (this.LOG.isInfo()) {
					this.LOG.info(new StringBuilder().append("create resouce :")
							.append(spec).toString());
				}
			} catch (Throwable t) {
				// Any failure, including loading userClass or encryptClass, drops only this entry.
				// The loop goes on with the next one.
				if (this.LOG.isError())
					this.LOG.error("리소스 생성중 오류", t);
			}
		}
		if (this.LOG.isInfo())
			this.LOG.info(new StringBuilder().append("System Resouce :")
					.append(this._poolSpec).toString());
	}

	protected JexBizPluginInfo getBizPluginInfo(String id) {
		// Returns null when no plugin manager exists.
		if (this._pluginManager != null) {
			return this._pluginManager.getPluginInfo(id);
		}
		return null;
	}

	private void loadETC() {
		// Calls getInstance on each so they are created during system startup, after specs and the
		// deploy listener are in place.
		JexSocketFactory.getInstance();
		JexServerSocketManager.getInstance();
		JexDataRuleManager.getInstance();
	}

	/**
	 * Jex-Java 초기 정보를 로드했는지에 대한 여부를 판단하기 위한 설정 값.
	 */
	private static boolean _bInitiationEnd;

	/**
	 * Jex system 이 정상적으로 로딩 되었는지에 대한 여부 반환
	 *
	 * @return true : Jex system 의 설정정보가 정상적으로 로딩 된 경우<br>
	 *         false : Jex system 의 설정정보가 정상적으로 로딩 되지 않은 경우
	 */
	public static boolean isInitiationEnd() {
		return _bInitiationEnd;
	}

	/**
	 * 시스템 공통 Default CharSet 제공<br>
	 * Server 와 Client 간의 문서 전송시 사용된다.<br>
	 * 별도로 설정되어있지 않은 경우 System 의 환경 설정값(file.encoding) 값을 설정한다.
	 *
	 * @return 시스템 공통 코드 언어 명칭
	 * @see jex.sys.JexSystem#getProperty(String name)
	 */
	public static String getCharSet() {
		return _instance._strDefaultCharset;
	}

	/**
	 * Jex-Java 환경의 임시 경로를 반환한다. 경로가 없으면 생성한다.
	 *
	 * @return Jex-Java 환경에서 설정 처리한 임시 경로 정보.
	 */
	public static File getTempPath() {
		File file = _instance._fileTempPath;
		// The directory is recreated if it was removed after startup. The result of mkdirs is not
		// checked.
		if (!file.exists()) {
			file.mkdirs();
		}
		return file;
	}

	/**
	 * <h4>[ 명령어 설명 ]</h4> <br>
	 * <pre>
	 * &lt;service equalsIgnoreCase="true"/%gt;
	 * </pre>
	 * <p>
	 * 대소문자 구분을 거부하고 표준화된 대문자를 기준으로 처리할 것인지 설정한다.<br>
	 * Jex 내부적으로 service 명 자체를 조건으로 설정으로 설정된 <b>모든 조건은 대문자를 기준</b>으로 처리한다. 따라서
	 * "AAA"와 "aaa"는 다른 것으로 인식하게 되는데, 이 옵션을 "true"로 설정을 하게 되면 Jex Env.에서 대소문자 상관없이
	 * equals를 수행한다. 기본은 "false"값이며 대소문자를 구분한다.
	 * </p>
	 *
	 * @return KEY_JEX_SERVICE_ID_IGNORE 의 설정 값을 반환한다.
	 */
	public static boolean isServiceIdEqualsIgnoreCase() {
		return _instance._bServiceIdEqualsIgnoreCase;
	}

	/**
	 * 관리되는 License에 대한 Locking Item
	 */
	public static Object getLicenseLock() {
		// With a valid license and no slot queue there is no limit, and the shared UNLIMITED_LOCK
		// is returned. Otherwise poll does not wait: it returns null when every slot is taken, and
		// the caller must treat null as refusal.
		if (JexLincenseManager.getInstance().checkLicense()) {
			if (_instance._queueLicenseLock == null)
				return UNLIMITED_LOCK;
		}
		return _instance._queueLicenseLock.poll();
	}

	/**
	 * 관리되는 동접자에 대한 Locking Item.<br>
	 * 동접자를 설정 할 수 있는 기능이 제공됨에 따라 필요한 기능.
	 */
	public static Object getConcurrentUserLock() {
		// Same contract: UNLIMITED_LOCK when no limit is configured, null when every slot is in
		// use.
		if (_instance._queueMaxUser == null) {
			return UNLIMITED_LOCK;
		}
		return _instance._queueMaxUser.poll();
	}

	/**
	 * Lincese Lock 을 release
	 *
	 * @param obj
	 *            해제할 License locking item
	 */
	public static void releaseLicenseLock(Object obj) {
		// Null and UNLIMITED_LOCK are never queued, so releasing whatever getLicenseLock returned
		// is always allowed. Any other object is added back without an identity check.
		if ((obj == null) || (UNLIMITED_LOCK == obj))
			return;
		_instance._queueLicenseLock.add(obj);
	}

	/**
	 * User locking item 을 release
	 *
	 * @param obj
	 *            해제할 User locking item
	 */
	public static void releaseConcurrentUserLock(Object obj) {
		if ((obj == null) || (UNLIMITED_LOCK == obj))
			return;
		// Only the key of the current queue is put back. A key handed out before the last reload
		// is dropped.
		if (obj == _instance._objUserKey) {
			Queue<Object> queue = _instance._queueMaxUser;
			if (queue != null) {
				queue.add(obj);
			}
		}
	}

	/**
	 * 시스템 공통 코드 언어 명칭.
	 *
	 * @return 시스템 공통 코드 언어 명칭
	 */
	public static JexLANG getDefaultLang() {
		return getInstance()._defaultLang;
	}

	/**
	 * 시스템 메세지 Code 값
	 *
	 * @return 시스템 메세지 Code에 해당하는 캐릭터 Key 값
	 */
	public static String getErrorCodeKey() {
		return getInstance()._strErrorCodeKey;
	}

	/**
	 * JEX Namespace namespace 설정
	 *
	 * @return JEX Namespace 설정 정보
	 */
	public static String getJexSystemName() {
		return getProperty(KEY_JEX_SYS_NAMESPACE);
	}

	/**
	 * <pre>
	 * 설정된 리소스 키값에 존재하는 vo 값을 되돌려준다.
	 * @return
	 * JexResourceSpec
	 * @param id : XML 설정시 리소스 Spec 의 ID 정보.
	 * Jex 시스템내에서 중복될 수 없다.
	 * @throws JexResourceNotFoundException 
	 * </pre>
	 */
	public static JexResourceSpec getJexResourceSpec(String id)
			throws JexResourceNotFoundException {
		// Throws JEXR0000002 for an unknown id instead of returning null. Ids are matched
		// case-sensitively.
		JexResourceSpec resource = getInstance()._poolSpec
				.get(id);
		if (resource == null) {
			throw new JexResourceNotFoundException("JEXR0000002", id);
		}
		return resource;
	}

	/**
	 * Jex system 에 지정된 resource Spec 의 키값들을 반환.
	 *
	 * @return Jex system 에 지정된 resource Spec 의 키 목록.
	 */
	public static Set<String> getJexResourceSpecKeys() {
		// This is the live key view of the pool, not a copy. Removing a key through it removes the
		// spec.
		return getInstance()._poolSpec.keySet();
	}

	/**
	 * JEX 시스템에서 사용되는 Class Manager 를 반환한다.
	 *
	 * @return JEX 시스템에서 사용되는 Class Manager
	 */
	public static IJexBIZClassManager getClassManager() {
		return getInstance()._classManager;
	}

	/**
	 * 전역 JexRunInterceptor. 항상 null 을 반환한다.
	 *
	 * @return null
	 */
	public static IJexRunInterceptor getRunInterceptor2() {
		return null;
	}

	/**
	 * Jex system 의 전체적인 환경 설정은 debug 모드인가 ?
	 *
	 * @return 디버깅 모드 설정의 적용 true = 디버깅 모드, false = 일반 모드
	 */
	public static boolean isDebugMode() {
		return JexSystemInfo.getLocalJexSystemInfo().isDebugMode();
	}

	/**
	 * 업무 오류 메세지를 보여줄 것인지 여부.
	 *
	 * @return 업무 오류 메세지 표시 여부
	 */
	public static boolean isViewBizErrorMsg() {
		return JexSystemInfo.getLocalJexSystemInfo().isViewBizErrorMsg();
	}

	/**
	 * Jex java 의 class 정보가 존재하는 path 를 반환한다.
	 *
	 * @return Jex java 의 class 정보가 존재하는 path
	 */
	public static String getClassInfoPath() {
		return getInstance()._strClassInfoPath;
	}

	/**
	 * Jex java 의 service 정보가 존재하는 path 를 반환한다.
	 *
	 * @return Jex java 의 service 정보가 존재하는 path
	 */
	public static String getServiceInfoPath() {
		return getInstance()._strServiceInfoPath;
	}

	/**
	 * service id 에 해당되는 Service 정보를 되돌려준다.
	 *
	 * @param id
	 *            service 에 해당되는 id 값.
	 * @return service 정보
	 */
	public static JexServiceInfo getServiceInfo(String id) {
		return getInstance().getJexServiceInfo(id, false);
	}

	/**
	 * <pre>
	 * String Id 에 해당되는 Task Object 생성에 필요한 정보를 되돌려준다.
	 * TaskInfo 객체는 Method 명, Argument vlaue 의 값들을 가지고 있다.
	 * TaskInfo 정보를 Wrapper Class 가 생성되지는 않았으므로, 반환된 정보를 이용하여 처리해야 한다.
	 *
	 * @param id
	 *            Task 에 해당되는 ID 값.
	 * @return Task Object 생성에 필요한 정보
	 * @throws Throwable
	 *             Task 정보 로딩중 오류가 발생한 경우
	 * </pre>
	 */
	@Deprecated
	public static JexServiceTaskInfo getTaskInfo(String id) {
		return (JexServiceTaskInfo) getInstance().getJexAbstractClassInfo(id,
				JexType.TYPE_TASK);
	}

	/**
	 * <pre>
	 * String Id 에 해당되는 Task Object 생성에 필요한 정보를 되돌려준다.
	 * TaskInfo 객체는 Method 명, Argument vlaue 의 값들을 가지고 있다.
	 * TaskInfo 정보를 Wrapper Class 가 생성되지는 않았으므로, 반환된 정보를 이용하여 처리해야 한다.
	 *
	 * @param id
	 *            Task 에 해당되는 ID 값.
	 * @return Task Object 생성에 필요한 정보
	 * @throws Throwable
	 *             Task 정보 로딩중 오류가 발생한 경우
	 * </pre>
	 */
	public static JexBCSTaskInfo getBCSInfo(String id) {

		return (JexBCSTaskInfo) getInstance().getJexAbstractClassInfo(id,
				JexType.TYPE_BCS);
	}

	/**
	 * <pre>
	 * String Id 에 해당되는 Task Object 생성에 필요한 정보를 되돌려준다.
	 * TaskInfo 객체는 Method 명, Argument vlaue 의 값들을 가지고 있다.
	 * TaskInfo 정보를 Wrapper Class 가 생성되지는 않았으므로, 반환된 정보를 이용하여 처리해야 한다.
	 *
	 * @param id
	 *            Task 에 해당되는 ID 값.
	 * @return Task Object 생성에 필요한 정보
	 * @throws Throwable
	 *             Task 정보 로딩중 오류가 발생한 경우
	 * </pre>
	 */
	public static JexCCSTaskInfo getCCSInfo(String id) {

		return (JexCCSTaskInfo) getInstance().getJexAbstractClassInfo(id,
				JexType.TYPE_CCS);
	}

	/**
	 * <pre>
	 * String Id 에 해당되는 Service EXT Config 정보를 되돌려준다.
	 * EXT 정보는 별도로 존재할 수도 있고 존재하지 않을 수도 있다.
	 *
	 * @param id
	 *            Task 에 해당되는 ID 값.
	 * @return Service의 Ext Config 정보
	 * </pre>
	 */
	public static JexConfig getJexServiceExtConfig(String id){
		try {

			// Example: id ABC looks for SVC.ABC_EXT.xml in the service info path. A missing file
			// or any error gives null.
			File file = new File(JexSystem.getServiceInfoPath(),
					new StringBuilder().append("SVC.").append(id)
							.append("_EXT.xml").toString());
			if (!file.exists()) {
				return null;
			}

			return JexConfigManager.getConfig(file, false);

		} catch (Throwable t) {
			t.printStackTrace();
			return null;
		}
	}

	/**
	 * serviceId 에 해당되는 Spec 정보를 되돌려준다.<br>
	 * serviceId에 해당되는 Spec 은 XML 형태로서 설정되어 있으며 먼저 Map 에 해당 정보를 로딩한뒤 나머지 Map
	 * 에 반환하게 된다. 또한 Service 의 Method 정보를 이땐 로딩하고 만약 Domain 관련 클래스에 오류가 있을 경우
	 * 여기서 에러 메세지 처리하게 된다.
	 *
	 * @param id
	 *            service 에 해당되는 id 값.
	 * @return id 로 선언된 Service Spec 정보를 map 에 담아 반환.
	 * @throws Throwable
	 *             service 에 해당되는 xml 파일을 로딩했을때 오류가 발생한 경우. xml 문법 및 설정
	 *             오류로 인한 Exception 이 발생한 경우. 또는 domain class 가 존재하지 않은 경우. Domain
	 *             Class 내부에 설정된 Field 의 클래스가 없는 경우.
	 */
	private JexServiceInfo getJexServiceInfo(String id, boolean force) {

		JexServiceInfo info = null;
		// With equalsIgnoreCase on, the cache key is upper-cased, so "abc" and "ABC" share one
		// entry. The file name still uses id as given and relies on the case-insensitive lookup in
		// getServiceConfigFile.
		String strSaveKey = id;
		if (isServiceIdEqualsIgnoreCase()) {
			strSaveKey = strSaveKey.toUpperCase();
		}

		// force skips the cache read, but the result is still stored below.
		if (!(force)) {
			info = (JexServiceInfo) this._poolBusinessInfo
					.get((JexType.TYPE_SERVICE + strSaveKey));
			if (info != null)
				return info;
		}

		try {
			// SVC.service.xml (AAAAAAAbbb)
			String strFileName = getConfigFileName(id, JexType.TYPE_SERVICE);
			File file = getServiceConfigFile(JexSystem.getServiceInfoPath(),
					strFileName);
			// If there is no file, plugin info for the same id is tried before failing with
			// JEXS3000001.
			if (file == null) {
				info = getBizPluginInfo(id);
				if (info == null) {
					if (this.LOG.isError()) {
						this.LOG.error(new StringBuilder()
								.append("서비스 정보 생성중 오류 [서비스 정보파일이 없습니다.] [")
								.append(JexSystem.getServiceInfoPath())
								.append("][").append(id).append("][")
								.append(JexType.TYPE_SERVICE).append("]")
								.toString());
					}
					throw JexExceptionManager.toJexRuntimeException("JEXS3000001");
				}

			} else {

				JexConfig config = JexConfigManager.getConfig(file, false);
				if (config == null) {
					if (this.LOG.isError()) {
						this.LOG.error(new StringBuilder()
								.append("서비스 정보 생성중 오류 [서비스 정보파일에 이상이 있습니다.] [")
								.append(file.getAbsolutePath()).append("][")
								.append(id).append("][")
								.append(JexType.TYPE_SERVICE).append("]")
								.toString());
					}
					throw JexExceptionManager.toJexRuntimeException(
							"JEXS3000001", id);
				}
				JexServiceTaskInfo taskInfo = (JexServiceTaskInfo) getJexAbstractClassInfo(
						id, JexType.TYPE_SERVICE, config);
				info = new JexServiceInfo(
						taskInfo,
						config);

			}
			// Nothing is cached in debug mode, so every call reads the XML again and edits take
			// effect at once.
			if (!(isDebugMode()))
				this._poolBusinessInfo.put((JexType.TYPE_SERVICE + strSaveKey),
						info);
			return info;
		} catch (JexRuntimeException je) {
			if (this.LOG.isError()) {
				this.LOG.error(new StringBuilder().append("서비스 정보 생성중 오류 [")
						.append(id).append("][").append(JexType.TYPE_SERVICE)
						.append("] ").toString(), je);
			}
			// Removes the entry stored under TYPE_SERVICE plus the cache key. JexRuntimeException
			// is rethrown as is; anything else is wrapped as JEXS3000001.
			try {
				this._poolBusinessInfo.remove(JexType.TYPE_SERVICE + strSaveKey);
			} catch (Throwable t) {
			}
			throw je;
		} catch (Throwable e) {
			if (this.LOG.isError()) {
				this.LOG.error(new StringBuilder().append("서비스 정보 생성중 오류 [")
						.append(id).append("][").append(JexType.TYPE_SERVICE)
						.append("] ").toString(), e);
			}
			try {
				this._poolBusinessInfo.remove(JexType.TYPE_SERVICE + strSaveKey);
			} catch (Throwable t) {
			}
			throw JexExceptionManager.toJexRuntimeException("JEXS3000001", e,
					id);
		}
	}

	/**
	 * <pre>
	 * EqualsIgnoreCase 경우 처리
	 * 먼저 Equals(Exact Match) 처리하여 파일이 있으면 반환한다.
	 * 없고 EqualsIgnoreCase가 true 인 경우 경로의 전체 File 중 이름이 대소문자 무시하고 같은 파일을 반환한다.
	 * 
	 * @param path
	 * @param fileName
	 * @return 대상이 되는 파일
	 * </pre>
	 */
	private File getServiceConfigFile(String path, String fileName) throws FileNotFoundException {
		
		// The exact name is tried first. The directory scan runs only when that fails and
		// equalsIgnoreCase is on.
		File result = new File(path, fileName);
		
		if(result.exists()){
			return result;
		}
		
		if (isServiceIdEqualsIgnoreCase()) {
			File[] fileList = new File(path).listFiles();
			// listFiles returns null when path is not a readable directory, and that is treated as
			// not found. If several files differ only in case, the first one listed wins, and
			// listing order is not defined.
			if (fileList == null) {
				return null;
			}
			for(File file : fileList) {
				if(fileName.equalsIgnoreCase(file.getName())) {
					return file;
				}
			}
			
			return null;			
		} else {	
			return null;
		}
	}

	/**
	 * serviceId 에 해당되는 Spec 정보를 되돌려준다.<br>
	 * serviceId에 해당되는 Spec 은 XML 형태로서 설정되어 있으며 먼저 HashMap 에 해당 정보를 로딩한뒤 나머지 HashMap
	 * 에 반환하게 된다. AbstractTask에 해당되는 Spec 은 단위 업무이므로 Domain class 와
	 * Service 와 다른 구조로서 정의하여 HashMap 에 반환하게 된다.
	 *
	 * @param id
	 *            service 에 해당되는 id 값.
	 * @return id 로 선언된 Service Spec 정보를 map 에 담아 반환.
	 * @throws Throwable
	 *             service 에 해당되는 xml 파일을 로딩했을때 오류가 발생한 경우. xml 문법 및 설정 오류로 인한
	 *             Exception 이 발생한 경우. 또는 domain class 가 존재하지 않은 경우. Domain Class 내부에
	 *             설정된 Field 의 클래스가 없는 경우.
	 */
	private JexTaskClassInfo getJexAbstractClassInfo(String id, JexType jexType) {

		String strSaveKey = id;
		if (isServiceIdEqualsIgnoreCase()) {
			strSaveKey = strSaveKey.toUpperCase();
		}

		// Unlike services, this class info is cached even in debug mode. It is read from the class
		// info path, not the service path.
		JexTaskClassInfo info = (JexTaskClassInfo) this._poolBusinessInfo
				.get(jexType + strSaveKey);
		if (info != null) {
			return info;
		}
		try {
			// SVC.service.xml (AAAAAAAbbb)
			String strFileName = getConfigFileName(id, jexType);

			File file = getServiceConfigFile(getClassInfoPath(), strFileName);
			if (file == null) {
				if (this.LOG.isError()) {
					this.LOG.error(new StringBuilder()
							.append("서비스 정보 생성중 오류 [서비스 정보파일이 없습니다.] [")
							.append(getClassInfoPath()).append("][").append(id)
							.append("][").append(jexType).append("]")
							.toString());
				}
				throw JexExceptionManager.toJexRuntimeException("JEXS3000001");
			}

			JexConfig config = JexConfigManager.getConfig(file, false);
			if (config == null) {
				if (this.LOG.isError()) {
					this.LOG.error(new StringBuilder()
							.append("서비스 정보 생성중 오류 [서비스 정보파일에 이상이 있습니다.] [")
							.append(file.getAbsolutePath()).append("][")
							.append(id).append("][").append(jexType).append("]")
							.toString());
				}
				throw JexExceptionManager.toJexRuntimeException(
						"JEXS3000001", id);
			}

			info = getJexAbstractClassInfo(
					id,
					jexType,
					config);
			this._poolBusinessInfo.put((jexType + strSaveKey), info);
			return info;

		} catch (Throwable e) {
			// Every failure, including the JEXS3000001 raised above, is rethrown wrapped in a new
			// JEXS3000001.
			if (this.LOG.isError()) {
				this.LOG.error(new StringBuilder().append("서비스 정보 생성중 오류 [")
						.append(id).append("][").append(jexType).append("] ")
						.toString(), e);
			}
			throw JexExceptionManager.toJexRuntimeException("JEXS3000001", e);
		}
	}

	/**
	 * serviceId 에 해당되는 Spec 정보를 되돌려준다.<br>
	 * serviceId에 해당되는 Spec 은 XML 형태로서 설정되어 있으며 먼저 HashMap 에 해당 정보를 로딩한뒤 나머지 HashMap
	 * 에 반환하게 된다. 또한 Domain 관련 클래스에 오류가 있을 경우 여기서 에러 메세지 처리하게 된다.
	 *
	 * @param id
	 *            service 에 해당되는 id 값.
	 * @param config
	 *            Service XML Node.
	 * @return id 로 선언된 Service Spec 정보를 map 에 담아 반환.
	 * @throws Throwable
	 *             service 에 해당되는 xml 파일을 로딩했을때 오류가 발생한 경우. xml 문법 및 설정 오류로 인한
	 *             Exception 이 발생한 경우. 또는 domain class 가 존재하지 않은 경우. Domain Class 내부에
	 *             설정된 Field 의 클래스가 없는 경우.
	 */
	private JexTaskClassInfo getJexAbstractClassInfo(String id,
			JexType jexType, JexConfig config) {

		String strFullClassName = null;
		String strId = null;
		String strName = null;
		String strClassName = null;
		String strPackaeg = null;
		String strMethod = null;
		JexTaskClassInfo info = null;
		try {

			strId = id;
			strName = config.get("jex", "name");
			strClassName = config.get("jex", "class");
			strPackaeg = config.get("jex", "package");
			strMethod = config.get("jex", "method");

			// Always built as a service-class name. jexType picks which package prefix and suffix
			// are used.
			strFullClassName = getFullClassName(strClassName, strPackaeg,
					JexType.CLASS_TYPE_SERVICE, jexType, null);

			if (this.LOG.isDebug()) {
				this.LOG.debug(new StringBuilder()
						.append("ServiceClass :: ").append(strFullClassName)
						.toString());
			}
			Class<?> targetClass = JexSystemClassManager
					.getClass(strFullClassName);

			// Only SERVICE, BCS and CCS produce an info object. Any other type raises JEXR3000003,
			// which the catch below rethrows wrapped in JEXS3000001.
			if (jexType == JexType.TYPE_SERVICE) {
				info = new JexServiceTaskInfo(strId, strName, strPackaeg,
						strClassName, strMethod, targetClass);
			} else if (jexType == JexType.TYPE_BCS) {
				info = new JexBCSTaskInfo(strId, strName, strPackaeg,
						strClassName, strMethod, targetClass);
			} else if (jexType == JexType.TYPE_CCS) {
				info = new JexCCSTaskInfo(strId, strName, strPackaeg,
						strClassName, strMethod, targetClass);
			} else {
				throw JexExceptionManager.toJexRuntimeException("JEXR3000003",
						jexType.toString());
			}
			return info;

		} catch (Throwable e) {
			if (this.LOG.isError()) {
				this.LOG.error(new StringBuilder().append("서비스 정보 생성중 오류 [")
						.append(id).append("][").append(jexType).append("] ")
						.toString(), e);
			}
			throw JexExceptionManager.toJexRuntimeException("JEXS3000001", e);
		}
	}

	/**
	 * data 제공 인터페이스 구성<br>
	 * <br>
	 * BizData 의 parameter 로 전달된 domainId 에 대한 data 를 제공하기 위한 Interface.<br>
	 * Data 는 Domain id 의 특징적인 Type 이 있으며 이에 대한 class 를 되돌려주는 기능을 제공한다.<br>
	 * <br>
	 *
	 * @param id
	 *            Domain 에 부여된 id 값.
	 * @param type
	 *            id 에 해당되는 자료형 spec 에 해당.
	 * @param iotype
	 *            반환할 Domain 이 Input type 인지 output type 인지를 명시.
	 *
	 * @return id 로 명명된 객체를 생성하여 반환한다.
	 * @throws JexRuntimeException
	 *             Domain 객체 생성 및 id 에 해당되는 자료형을 알수 없는 경우.(자료형에 대한 전용이름이 아닌 경우)
	 */
	public static JexData createJexData_del(String id, JexType type,
			JexType iotype) {
		return createJexData_del(id, null, type, iotype);
	}

	/**
	 * data 제공 인터페이스 구성<br>
	 * <br>
	 * BizData 의 parameter 로 전달된 domainId 에 대한 data 를 제공하기 위한 Interface.<br>
	 * Data 는 Domain id 의 특징적인 Type 이 있으며 이에 대한 class 를 되돌려주는 기능을 제공한다.<br>
	 *
	 * @param id
	 *            Domain 에 부여된 id 값.
	 * @param type
	 *            id 에 해당되는 자료형 id 에 해당.
	 * @param iotype
	 *            반환할 Domain 이 Input type 인지 output type 인지를 명시. JexType.IO_INPUT
	 *            or JexType.IO_OUTPUT
	 * @return id 로 명명된 객체를 생성하여 반환한다.
	 * @throws JexRuntimeException
	 *             Domain 객체 생성 및 id 에 해당되는 자료형을 알수 없는 경우.(type에 대한 전용type이 아닌 경우)
	 */
	public static JexData createJexData(String id, JexType type,
			JexType iotype) {
		JexData result = null;
		// An unknown type returns null. For IO_OUTPUT, the input data is created first and its
		// get_ReverseClass decides the output class; the input instance is then discarded.
		if (type == JexType.TYPE_SERVICE) {
			result = createJexData(getServiceInfo(id));
		} else if (type == JexType.TYPE_BCS) {
			result = createJexData(getBCSInfo(id));
		} else if (type == JexType.TYPE_CCS) {
			result = createJexData(getCCSInfo(id));
		}

		if ((result != null) && (iotype == JexType.IO_OUTPUT)) {
			result = createJexData(result.get_ReverseClass());
		}

		return result;
	}

	/**
	 * fullName 에 해당되는 클래스의 Jexdata 객채를 직접 생성하여 되돌려준다.
	 *
	 * @param fullName
	 *            jexData 의 fullName
	 * @return fullName 에 해당되는 JexData
	 * @throws JexRuntimeException
	 *             클래스를 로딩하는 과정에서 에러가 발생
	 */
	public static JexData createJexData(String fullName) {
		try {
			// Resolves through the class loader of JexSystem, unlike the other lookups here, which
			// go through JexSystemClassManager.
			return createJexData(Class.forName(fullName));
		} catch (Exception e) {
			throw JexExceptionManager.toJexRuntimeException("JEXS3000002", e,
					fullName);
		}
	}

	/**
	 * serviceInfo 에 해당되는 클래스의 Jexdata 객채를 직접 생성하여 되돌려준다.
	 *
	 * @param serviceInfo
	 *            서비스 정보
	 * @return serviceInfo 에 해당되는 JexData
	 * @throws JexRuntimeException
	 *             클래스를 로딩하는 과정에서 에러가 발생
	 */
	public static JexData createJexData(JexServiceInfo serviceInfo) {
		try {
			return createJexData(serviceInfo.getInputDomainClass());
		} catch (Exception e) {
			throw JexExceptionManager.toJexRuntimeException("JEXS3000002", e,
					String.valueOf(serviceInfo));
		}
	}

	/**
	 * classInfo 에 해당되는 클래스의 Jexdata 객채를 직접 생성하여 되돌려준다.
	 *
	 * @param classInfo
	 *            service 정보
	 * @return classInfo 에 해당되는 JexData
	 * @throws JexRuntimeException
	 *             클래스를 로딩하는 과정에서 에러가 발생
	 */
	public static JexData createJexData(JexTaskClassInfo classInfo) {
		try {
			return createJexData(classInfo.getDomainClass());
		} catch (Exception e) {
			throw JexExceptionManager.toJexRuntimeException("JEXS3000002", e,
					String.valueOf(classInfo));
		}
	}

	/**
	 * dataClass 를 Instance.
	 *
	 * @param dataClass
	 *            jex data class
	 * @return JexData 객채
	 */
	public static JexData createJexData(Class<?> dataClass) {
		try {
			// Needs an accessible no-argument constructor. Any failure, including a class that is
			// not a JexData, ends as JEXS3000002.
			return (JexData) dataClass.newInstance();
		} catch (Exception e) {
			throw JexExceptionManager.toJexRuntimeException("JEXS3000002", e,
					String.valueOf(dataClass));
		}
	}

	/**
	 * data 제공 인터페이스 구성<br>
	 * <br>
	 * BizData 의 parameter 로 전달된 domainId 에 대한 data 를 제공하기 위한 Interface.<br>
	 * Data 는 Domain id 의 특징적인 Type 이 있으며 이에 대한 class 를 되돌려주는 기능을 제공한다.<br>
	 * <br>
	 *
	 * @param id
	 *            Domain 에 부여된 id 값.
	 * @param parentPackage
	 *            id 에 해당되는 부모클래스의 패키지 명. 사용불필요시에는 null 을 권고한다.
	 * @param type
	 *            id 에 해당되는 자료형 spec 에 해당.
	 * @param iotype
	 *            반환할 Domain 이 Input type 인지 output type 인지를 명시.
	 *
	 * @return id 로 명명된 객체를 생성하여 반환한다.
	 * @throws JexRuntimeException
	 *             Domain 객체 생성 및 id 에 해당되는 자료형을 알수 없는 경우.(자료형에 대한 전용이름이 아닌 경우)
	 */
	public static JexData createJexData_del(String id, String parentPackage,
			JexType type, JexType iotype) {
		JexDomainInfo info = getInstance().getJexDomainInfo_del(id,
				parentPackage, type, iotype);
		try {
			return (JexData) info.getDomainClass().newInstance();
		} catch (Exception e) {
			throw JexExceptionManager.toJexRuntimeException("JEXS3000002", e);
		}
	}

	/**
	 * Model 정보을 되돌려준다.<br>
	 * Model 에는 Data Class Name 와 Packeage name 등을 가지고 있으며 이 정보를 기반으로 Runtime
	 * 에 JexData를 생성할 수 있도록 한다.
	 *
	 * @param fullCalss
	 *            Model 에 해당되는 Class full path.
	 * @return Model 정보
	 */
	private JexDomainInfo getJexDomainInfo_del(String fullCalss) {
		JexDomainInfo info = _poolDomainInfo.get(fullCalss);
		if (info != null) {
			return info;
		}

		try {
			Class<?> domainClass = JexSystemClassManager.getClass(fullCalss);
			info = new JexDomainInfo(domainClass.getPackage().getName(),
					domainClass.getSimpleName(), domainClass);
			this._poolDomainInfo.put(fullCalss, info);
			return info;

		} catch (Throwable e) {
			if (this.LOG.isError()) {
				this.LOG.error(new StringBuilder().append("Domain 정보 생성중 오류 [")
						.append(fullCalss).append("]").toString(), e);
			}
			throw JexExceptionManager.toJexRuntimeException("JEXS3000002", e);
		}
	}

	/**
	 * Domain class 정보를 되돌려준다.<br>
	 * Domain class 는 type 에 따라 class name 와 Packeage name 등의 값이 존재한다. <br>
	 *
	 * @param id
	 *            id 에 해당되는 ID 값.
	 * @param parentPackage
	 *            id 에 해당되는 부모클래스의 패키지 명. 사용불필요시에는 null 을 권고한다.
	 * @param type
	 *            id 에 해당되는 자료형 spec 에 해당. 값 중 하나여야 한다.
	 * @param ioType
	 *            반환할 Domain 이 Input type 인지 output type 인지를 명시. 값 중 하나여야 한다.
	 * @return Model 정보
	 */
	private JexDomainInfo getJexDomainInfo_del(String id, String parentPackage,
			JexType type, JexType ioType) {

		// The cache key is type + id + ioType, so the input and output domains of one id are
		// cached separately.
		JexDomainInfo info = _poolDomainInfo.get((type + id + ioType));
		if (info != null) {
			return info;
		}
		
		String strClassName = id;
		String strFullClassName = null;
		
		try {

			if (type == JexType.TYPE_SERVICE) {
				JexServiceInfo binfo = getJexServiceInfo(id, false);
				strFullClassName = getFullClassName(binfo.getId(),
						binfo.getPakageName(), JexType.CLASS_TYPE_DOMAIN,
						JexType.TYPE_SERVICE, ioType);

			} else {
				// A non-blank parentPackage builds the name directly and skips reading the class
				// info file.
				if (!StringUtil.isBlank(parentPackage)) {
					strFullClassName = getFullClassName(strClassName,
							parentPackage, JexType.CLASS_TYPE_DOMAIN, type,
							ioType);

				} else {
					JexTaskClassInfo tinfo = getJexAbstractClassInfo(id, type);
					strFullClassName = getFullClassName(tinfo.getId(),
							tinfo.getPakageName(), JexType.CLASS_TYPE_DOMAIN,
							type, ioType);
				}
			}

			Class<?> domainClass = JexSystemClassManager
					.getClass(strFullClassName);

			info = new JexDomainInfo(strClassName, domainClass.getPackage()
					.getName(), domainClass);

			this._poolDomainInfo.put(type + id + ioType, info);
			return info;

		} catch (Throwable e) {
			if (this.LOG.isError()) {
				this.LOG.error(new StringBuilder().append("Domain 정보 생성중 오류 [")
						.append(id).append("][").append(type).append("] ")
						.toString(), e);
			}
			throw JexExceptionManager.toJexRuntimeException("JEXS3000002", e);
		}
	}

	private String getFullClassName(String className, String packetgeName,
			JexType classType, JexType dataType, JexType ioType) {

		String strResult = null;
		// Only service-class names are built. Any other classType, or a dataType not listed below,
		// leaves strResult null and ends in the JexRuntimeException at the end.
		if (JexType.CLASS_TYPE_SERVICE == classType) {

			switch (dataType) {
			case TYPE_SERVICE:
			case TYPE_TASK:

				// /service/
				strResult = new StringBuilder()
						.append(getClassInfo(KEY_JEX_CLASS_SERVICE_PCK_PRE))
						.append(".")
						.append(StringUtil.null2void(packetgeName))
						.append(".")
						.append(getClassInfo(KEY_JEX_CLASS_SERVICE_PCK_SUF))
						.append(".").append(className).toString();
				break;
			case TYPE_CCS:
				strResult = new StringBuilder()
						.append(getClassInfo(KEY_JEX_CLASS_CCS_PCK_PRE))
						.append(".").append(StringUtil.null2void(packetgeName))
						.append(".")
						.append(getClassInfo(KEY_JEX_CLASS_CCS_PCK_SUF))
						.append(".").append(className).toString();
				break;

			case TYPE_BCS:
				strResult = new StringBuilder()
						.append(getClassInfo(KEY_JEX_CLASS_BCS_PCK_PRE))
						.append(".").append(StringUtil.null2void(packetgeName))
						.append(".")
						.append(getClassInfo(KEY_JEX_CLASS_BCS_PCK_SUF))
						.append(".").append(className).toString();
				break;

			case TYPE_BATCH:
				strResult = new StringBuilder()
						.append(getClassInfo(KEY_JEX_CLASS_BATCH_PCK_PRE))
						.append(".").append(StringUtil.null2void(packetgeName))
						.append(".")
						.append(getClassInfo(KEY_JEX_CLASS_BATCH_PCK_SUF))
						.append(".").append(className).toString();
				break;
			}
		}

		if (strResult != null) {
			// For the example above, '/' becomes '.', giving "com.app.biz.order..OrderSvc", and
			// then the dots collapse to "com.app.biz.order.OrderSvc". The loop repeats until no
			// ".." remains, because several empty parts in a row leave longer runs of dots. A
			// leading dot from an empty prefix is removed.
			strResult = strResult.replace('/', '.');
			while (strResult.indexOf("..") != -1) {
				strResult = StringUtil.replace(strResult, "..", ".");
			}
			if (strResult.charAt(0) == '.') {
				strResult = strResult.substring(1);
			}
			return strResult;
		}
		throw new JexRuntimeException("", className, packetgeName,
				String.valueOf(classType), String.valueOf(dataType),
				String.valueOf(ioType));
	}

	/**
	 * 더 이상 지원하지 않으며 항상 예외를 발생시킨다.
	 *
	 * @param dataType
	 *            Domain 정보가 존재하는 service type 정보
	 * @throws JexRuntimeException
	 *             항상 발생한다.
	 */
	private String getDomainClassSufFix_del(JexType dataType, JexType ioType) {
		throw new JexRuntimeException("JEXR3000003", String.valueOf(dataType));
	}

	/**
	 * 더 이상 지원하지 않으며 항상 예외를 발생시킨다.
	 *
	 * @param dataType
	 *            Domain 정보가 존재하는 service type 정보
	 * @throws JexRuntimeException
	 *             항상 발생한다.
	 */
	private String getDomainClassPreFix_del(JexType dataType, JexType ioType) {
		throw new JexRuntimeException("JEXR3000003", String.valueOf(dataType));
	}

	/**
	 * 더 이상 지원하지 않으며 항상 예외를 발생시킨다.
	 *
	 * @param dataType
	 *            Domain 정보가 존재하는 service type 정보
	 * @throws JexRuntimeException
	 *             항상 발생한다.
	 */
	private String getDomainPackege_del(JexType dataType) {
		throw new JexRuntimeException("JEXR3000003", String.valueOf(dataType));
	}

	/**
	 * javaClassInfo 를 파일에서 읽어들이기 위한 파일 이름을 얻는다. (예: SVC. + id + .xml)
	 *
	 * @param id
	 *            jexClassInfo 에 해당되는 id 값.
	 * @param type
	 *            id 에 해당되는 자료형. SERVICE, TASK, BCS, CCS, IMO, IDO, BATCH 를 지원한다.
	 * @return conf file name.
	 * @throws JexRuntimeException
	 *             지원하지 않는 type 인 경우.
	 */
	private String getConfigFileName(String id, JexType type) {
		String strFileName = "";

		// Example: id ABC with TYPE_BCS gives BCS.ABC.xml. The id is used as given; case handling
		// happens in getServiceConfigFile.
		if (JexType.TYPE_SERVICE == type) {

			strFileName = "SVC." + id + ".xml";

		} else if (JexType.TYPE_TASK == type) {

			strFileName = (new StringBuilder()).append("TASK.").append(id).append(".xml").toString();

		} else if (JexType.TYPE_BCS == type) {

			strFileName = "BCS." + id + ".xml";

		} else if (JexType.TYPE_CCS == type) {

			strFileName = "CCS." + id + ".xml";

		} else if (JexType.TYPE_IMO == type) {

			strFileName = "IMO." + id + ".xml";

		} else if (JexType.TYPE_IDO == type) {

			strFileName = "IDO." + id + ".xml";

		} else if (JexType.TYPE_BATCH == type) {

			strFileName = "BATCH." + id + ".xml";

		} else {
			throw new JexRuntimeException("JEXR3000003", id, type.toString());
		}

		return strFileName;
	}

	public String getClassInfo(String key) {
		// Reads whatever map reloadItem installed last. Keys not loaded there return null.
		return this._mapClassInfo.get(key);
	}

	public String getDomainInfo(String key) {
		return "";
	}

	/**
	 * JNDI Lookup 을 위한 InitialContext 를 생성하여 되돌려준다.
	 *
	 * @return Lookup 정보
	 * @throws NamingException
	 *             InitialContext 생성에 실패한 경우
	 */
	public static Context getLookupContext() throws NamingException {
		// A new context is created on every call and belongs to the caller.
		return new InitialContext();
	}

	/**
	 * JEX_HOME 설정 정보 되돌려 준다.
	 *
	 * @return JEX_HOME 설정 정보
	 */
	public static String getJexHome() {
		// Falls back to "./" when JEX_HOME is not set.
		return getProperty(KEY_SYS_JEX_HOME, "./");
	}

	/**
	 * Service 정보 reload 시킨다.
	 */
	public static void reloadServiceInfo(String id) {
		// force bypasses the cache. The reloaded info replaces the cached entry only outside debug
		// mode.
		getInstance().getJexServiceInfo(id, true);
	}

	/**
	 * 시스템 환경 설정 정보 Properties.
	 *
	 * @return environment 설정 정보
	 */
	public static Properties getProperties() {
		return JexConst.getProperties();
	}

	/**
	 * 시스템 환경 설정 정보 return.
	 *
	 * @param id
	 *            설정 정보 ID.
	 * @return environment 설정 정보
	 */
	public static String getProperty(String id) {
		return JexConst.getProperty(id);
	}

	/**
	 * 시스템 환경 설정 정보 return.
	 *
	 * @param id
	 *            설정 정보 ID.
	 * @param def
	 *            id 에 대한 설정 정보가 존재하지 않은 경우 예외 처리된 default 값
	 * @return environment 설정 정보
	 */
	public static String getProperty(String id, String def) {
		return JexConst.getProperty(id, def);
	}

	/**
	 * 시스템 환경 설정 정보 return.
	 *
	 * @param key
	 *            설정 정보 ID.
	 * @param value
	 *            id 에 대한 설정 값.
	 * @return environment 설정 정보
	 */
	public static String setProperty(String key, String value) {
		return JexConst.setProperty(key, value);
	}

	/**
	 * Domain 자동 Required 수행 여부 판단
	 *
	 * @return 자동 Required 수행 여부
	 */
	public static boolean isCheckRequired() {
		return getInstance()._bCheckRequired;
	}

	/**
	 * Deploy listener 추가.
	 *
	 * @param listener
	 *            추가할 listener
	 */
	public static void addDeployListener(IDepolyListener listener) {
		JexDeployManager.addDeployListener(listener);
	}

	/**
	 * Deploy listener 삭제.
	 *
	 * @param listener
	 *            삭제할 listener
	 */
	public static void removeDeployListener(IDepolyListener listener) {
		JexDeployManager.removeDeployListener(listener);
	}

}
