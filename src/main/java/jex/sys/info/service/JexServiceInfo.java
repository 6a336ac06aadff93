/*
 * Holds one service's settings and makes them available at run time: id, name, class package,
 * on/off switch, time window, monitoring flag, transaction scope, log level and a concurrent-user
 * limit. The id comes from the service config, or from the task info when there is no config. The
 * extended settings come from JexSystem's per-id extension config when one exists, and otherwise
 * from the service config itself. The limit is a fixed pool of token objects:
 * getConcurrentUserLock takes one and releaseConcurrentUserLock puts it back. The interceptor
 * chain is looked up by package name once all fields are set.
 */
package jex.sys.info.service;

import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.logging.Level;

import jex.enums.JexTransactionType;
import jex.sys.JexSystem;
import jex.sys.info.IJexServiceInfo;
import jex.sys.info.task.JexServiceTaskInfo;
import jex.sys.interceptor.IJexInterceptor;
import jex.sys.interceptor.JexInterceptorManager;
import jex.util.JexUtil;
import jex.util.StringUtil;
import jex.util.config.impl.JexConfig;

public class JexServiceInfo implements IJexServiceInfo {
	/**
	 * 서비스 id명
	 */
	public static final String KEY_ID = "id";
	/**
	 * 서비스 명
	 */
	public static final String KEY_NAME = "name";
	/**
	 * 서비스 실행 태스크 id
	 */
	public static final String KEY_TASK_ID = "taskid";
	/**
	 * 서비스 class 경로
	 */
	public static final String KEY_PACKAGE = "package";
	/**
	 * 서비스 사용여부
	 */
	public static final String KEY_USE_YN = "svc_use_yn";
	/**
	 * 서비스 동시 최대 사용자수 제어
	 */
	public static final String KEY_CURRENT_USER = "svc_max_use";
	/**
	 * 서비스 사용여부가 'N'인경우 에러메세지
	 */
	public static final String KEY_USE_YN_MSG = "svc_use_yn_msg";
	
	/**
	 * service 모니터링 로그 기록여부
	 */
	public static final String KEY_MNT_LOG_YN = "mnt_log_yn";
	
	/**
	 * 트랜젝션 범위 구간 설정
	 */
	public static final String KEY_TRANSACTION_TYPE = "tr_tp";
	
	public static final String KEY_TRANSACTION_TYPE_OLD = "transaction";
	
	/**
	 * 서비스 개별 로그 레벨 설정
	 */
	public static final String KEY_SERVICE_LOG_LEVEL = "log_lv";
	
	/**
	 * Token handed out when no limit is configured; releaseConcurrentUserLock recognises it and
	 * does not return it to any queue.
	 */
	private static final Object UNLIMITED_LOCK = new Object();
	
	protected String _strId = null;
	protected String _strName = null;
	protected String _strPackage = null;
	protected boolean _bSvcUseYn = true;
	protected String _strSvcYnErrorMsg = null;
	
	
	protected JexServiceTimeInfo _serviceTimeInfo = null; 
	
	protected JexServiceTaskInfo _taskInfo = null;
	
	protected boolean _bMonitoringLog = true;
	
	protected JexTransactionType _transaction = null;
	
	protected IJexInterceptor _interceptor = null;
	
	/**
	 * Holds the free tokens; null means there is no limit.
	 */
	private Queue<Object> _queueMaxUser = null;
	/**
	 * -1 means no limit, or the setting was absent or unparseable.
	 */
	private int _nMaxUser = -1;
	
	protected Level _logLevel = null;
	
	public JexServiceInfo(JexServiceTaskInfo info, JexConfig config) {
		_taskInfo = info;
		if(config != null){
			// The id must be set before loadExtInfo() runs, because the extension config is looked
			// up by getId().
			_strId = StringUtil.null2void(config.get("jex", KEY_ID)).trim();
			_strName = config.get("jex", KEY_NAME);
			_strPackage = config.get("jex", KEY_PACKAGE);
			
			// An extension config takes precedence, and the service's own config is only used when
			// none exists.
			if(!loadExtInfo()){
				loadExtInfo(config);
			}
		}else{
			if(_taskInfo != null){
				_strId = _taskInfo.getId();
				_strName = _taskInfo.getName();
				_strPackage = _taskInfo.getPakageName();
			}
			
			// Without any config the defaults give CONTAINER scope, whereas a config with a blank
			// scope gives USER.
			if(!loadExtInfo()){
				_bSvcUseYn = true;
				_serviceTimeInfo = null;
				_bMonitoringLog = true;
				_transaction = JexTransactionType.CONTAINER;
			}
		}
		
		// Runs last because it depends on the package name; that name is null when neither a
		// config nor task info was given.
		_interceptor = JexInterceptorManager.getInterceptorChain(getPakageName());
	}

	private void loadExtInfo(JexConfig config){
		_bSvcUseYn = JexUtil.toBoolean(config.get("jex", KEY_USE_YN), true);
		if(!_bSvcUseYn){
			_strSvcYnErrorMsg = config.get("jex", KEY_USE_YN_MSG);
		}
		
		// This stays null unless the config turns time control on.
		_serviceTimeInfo = JexServiceTimeInfo.parserJexServiceTimeInfo(config);
		
		_bMonitoringLog = JexUtil.toBoolean(config.get("jex", KEY_MNT_LOG_YN), true);
		
		// The new key is read first and the old key is the fallback; only "C", in any case, gives
		// CONTAINER, and anything else, missing values included, gives USER.
		String strTmp = config.get("jex", KEY_TRANSACTION_TYPE);
		if(StringUtil.isBlank(strTmp)){
			strTmp = config.get("jex", KEY_TRANSACTION_TYPE_OLD);
		}
		if("C".equalsIgnoreCase(strTmp)){
			_transaction = JexTransactionType.CONTAINER;
		}else{
			_transaction = JexTransactionType.USER;
		}
		
		strTmp = config.get("jex", KEY_SERVICE_LOG_LEVEL);
		if(!StringUtil.isBlank(strTmp)){
			_logLevel = getLevel(strTmp);
		}
		
		// For example, svc_max_use=3 creates a capacity-3 queue holding 3 tokens; a value of 0 or
		// below leaves the queue null, so use is unlimited.
		if(!StringUtil.isBlank(config.get("jex", KEY_CURRENT_USER))){
			_nMaxUser = JexUtil.toInt(config.get("jex", KEY_CURRENT_USER), -1);
			if(_nMaxUser > 0){
				_queueMaxUser = new ArrayBlockingQueue<Object>(_nMaxUser);
				for(int i=0;i<_nMaxUser;i++){
					_queueMaxUser.add(new Object());
				}
			}
		}
	}
	
	/**
	 * Each name maps one step below its java.util.logging namesake, so WARN becomes INFO; AUTO and
	 * unknown names give null, which means no per-service level.
	 */
	private Level getLevel(String level){
		return "AUTO".equalsIgnoreCase(level) ? null 
		      :"FATAL".equalsIgnoreCase(level) ? Level.SEVERE 
			  :"ERROR".equalsIgnoreCase(level) ? Level.WARNING 
			  :"WARN".equalsIgnoreCase(level) ? Level.INFO 
			  :"INFO".equalsIgnoreCase(level) ? Level.FINE 
			  :"DEBUG".equalsIgnoreCase(level) ? Level.FINER 
			  :"OFF".equalsIgnoreCase(level) ? Level.OFF 
			  :null;
	}

	protected boolean loadExtInfo(){
		JexConfig config = getExeInfoConfig();
		
		if(config == null) return false;
		
		loadExtInfo(config);
		
		return true;
	}
	
	protected JexConfig getExeInfoConfig(){
		return JexSystem.getJexServiceExtConfig(getId());
	}
	
	
	public Level getServiceLogLevel(){
		return _logLevel;
	}
	
	public IJexInterceptor getJexInterceptor() {
		return _interceptor;
	}
	
	public JexTransactionType getJexTransactioType(){
		return _transaction; 
	}
	
	public String getId() {
		return _strId;
	}

	public String getName() {
		return _strName;
	}

	public String getPakageName() {
		return _strPackage;
	}

	public JexServiceTaskInfo getTaskInfo(){
		return _taskInfo;
	}
	
	/**
	 * Throws NullPointerException when the service was built without task info.
	 */
	public Class<?> getInputDomainClass(){
		return getTaskInfo().getDomainClass();
	}

	public boolean isMonitoringLog(){
		return _bMonitoringLog;
	}
	
	protected void setMonitoringLog(boolean b){
		_bMonitoringLog = b;
	}
	

	public boolean isSvcUseYn(){
		return _bSvcUseYn;
	}
	
	public String getSvcUseErrorMsg(){
		return _strSvcYnErrorMsg;
	}
	
	protected void setSvcUseYn(boolean b){
		_bSvcUseYn = b;
	}
	
	public JexServiceTimeInfo getServiceTimeInfo(){
		return _serviceTimeInfo;
	}
	
	protected void setServiceTimeInfo(JexServiceTimeInfo timeInfo){
		_serviceTimeInfo = timeInfo;
	}
	
	public int getMaxConcurrentUser(){
		return _nMaxUser;
	}
	
	public void releaseConcurrentUserLock(Object obj){
		// A null from an exhausted pool and the unlimited token are both ignored.
		if(obj == null || UNLIMITED_LOCK == obj) return;
		
		// ArrayBlockingQueue.add throws IllegalStateException when the queue is full, so a token
		// must be returned only once.
		_queueMaxUser.add(obj);
	}
	
	public Object getConcurrentUserLock(){
		if(_queueMaxUser == null){
			return UNLIMITED_LOCK;
		}
		
		// poll does not wait; null means every token is already taken.
		return _queueMaxUser.poll();
	}
	
	@Override
	public String toString() {
		return new StringBuilder().append(super.toString()).append(":").append(getId()).toString();
	}
}
