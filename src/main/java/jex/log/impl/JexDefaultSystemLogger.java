package jex.log.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jex.JexContext;
import jex.data.JexData;
import jex.data.JexDataList;
import jex.data.ido.JexIDOData;
import jex.data.imo.JexIMOData;
import jex.data.item.JexIDODataItem;
import jex.data.item.JexIMODataItem;
import jex.enums.JexIMOType;
import jex.exception.IJexExceptionInfo;
import jex.log.IJexSystemLogger;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.log.handler.db.JexDBLogRecord;
import jex.log.impl.ido.DJEX_LGIN_TRSC_LOG_C01In;
import jex.log.impl.ido.DJEX_MASS_DAT_LOG_C01In;
import jex.log.impl.ido.DJEX_TRSC_END_LOG_C01In;
import jex.log.impl.ido.DJEX_TRSC_ERR_LOG_C01In;
import jex.log.impl.ido.DJEX_TRSC_IO_LOG_C01In;
import jex.log.impl.ido.DJEX_TRSC_STR_LOG_C01In;
import jex.log.impl.ido.IJEX_IDO_LOG;
import jex.sys.JexErrorManager;
import jex.sys.JexSystem;
import jex.sys.JexSystemConfig;
import jex.sys.excepiton.JexExceptionManager;
import jex.sys.info.service.JexServiceInfo;
import jex.sys.info.task.JexBCSTaskInfo;
import jex.sys.info.task.JexCCSTaskInfo;
import jex.sys.info.task.JexServiceTaskInfo;
import jex.util.DateTime;
import jex.util.JexDomainUtil;
import jex.util.JexUtil;
import jex.util.StringUtil;

/**
 * Default System Logger<br>
 */
public class JexDefaultSystemLogger implements IJexSystemLogger {

	/** 미지정 데이터 형태 */
	protected static final int TYPE_MASS_DATA_UNKNOWN = 0;
	
	/** CLOB에 데이터를 입력 */
	protected static final int TYPE_MASS_DATA_CLOB = 1;
	
	/** VARCHAR에 데이터를 나누어 입력한다. */
	protected static final int TYPE_MASS_DATA_VARCAHR = 2;
	
	/** 로깅 Prefix Key */
	public static final String KEY_LOG_MONITORING_ID   = "monitoring";
	
	/** 모니터링 로그(콘솔) */
	protected static JexLogger LOG = null;
	
	/** 모니터링 로그(DB) */
	protected static JexLogger LOG_MON2 = null;
	
	/** 로그인 서비스 INPUT 데이터 배열 저장 Key*/
	public static final String KEY_LOG_LOGIN_SVC_INPUT = "_SVC_INPUT_";
	
	/** Project ID */
	public static final String KEY_PRJ_ID = "prjid";
	
	/** 로그인 서비스 ID 배열 */
	public static final String KEY_LOGIN_LIST = "login";

	/** 송수신 DB TARGET 정보 */
	public static final String KEY_TARGET_DB = "target_db";
	
	/** 대용량 로그 저장 방식(Boolean)
	 * @see #TYPE_MASS_DATA_CLOB
	 * @see #TYPE_MASS_DATA_VARCAHR
	 * true 일때 VARCHAR 타입데이터로 Table에 저장
	 * false 일때 CLOB 타입 데이터로 저장한다.
	 */
	public static final String KEY_MASS_DATA = "massData";
	
	/** 대용량 로그 최대 사이즈 */
	public static final String KEY_MASS_DATA_SIZE = "massDataSize";
	
	/** 송수신 로그 대상 정보 PATH  */
	public static final String KEY_TARGET_JOB = "monitoring/target_log";
	
	/** 송수신 TIMESTMP LOG NOT LOGGING SERVICE IDS  */
	public static final String KEY_TARGET_SERVICE = "monitoring/not_logging";
	
	/** 송수신 로그 로그 발생 일련번호 */
	public static final String KEY_SYSLOG_TRSC_SEQ_NO = "_TR_LOG_SEQ_NO";
	
	/** Console Logger ID.*/
	public static final String KEY_LOGGER_CONSOLE = "logger_console";
	
	/** 모니터링 로그 정보 저장용 로거 ID*/
	public static final String KEY_TARGET_LOGGER = "logger_target";
	
	/** Target DB Domain Field */
	public static final String KEY_TARGET_FIELD = "target_field";
	
	/** Session Field 정보 필드 정보 */
	public static final String KEY_SESSION_FIELD = "log_session_field";
	
	/** HTTP Session 로그인 정보 필드 매핑 정보<br>
	 * Target DB 필드
	 */
	private static List<String>   _listDBField = null;
	
	/** HTTP Session 로그인 정보 필드 매핑 정보<br>
	 * 사용자 필드 명칭
	 */
	private static List<String>   _listMappingField = null;
	
	/** Session Target DB Domain Field */
	private static List<String>   _listSessionDBField = null;
	
	/** Session Field 정보 필드 정보 */
	private static List<String>   _listSessionMappingField = null;
	
	/** Project ID 정보 */
	private String   			    _strPrjId	= null;
	
	/** DB TARGET 이름 */
	private String   			    _strTargetDB= null;
	
	/** 로그인 서비스 ID 정보 */
	private List<String>    	    _listLoginSVC = null;
	
	/** 로그인 서비스 ID 필드 정보 */
	private List<String>    	    _listIdField  = null;
	
	/** 로깅 제외 서비스 ID*/
	private List<String>		    _listLogServiceIds = null;
	
/** 송수신 타임스템프 로깅 정보 유무 */
private Map<String, JexDefaultSystemLoggerDataInfo> _logInfo = null;

/** 대용량 로그 단위 size */
private int _nMassDataSize = 2000;

/** 대용량 로그 저장 데이터 형태 */
private int _nMassDataType = TYPE_MASS_DATA_UNKNOWN;

/**
 * Create default system logger.<br>
 */
public JexDefaultSystemLogger() {
	// Configuration is read once here. LOG and LOG_MON2 are static, so each new instance replaces
	// them for all instances.
	super();
	load();
}

/**
 * Load<br>
 */
protected void load() {
	try{
		String strTmp = JexSystemConfig.get(KEY_LOG_MONITORING_ID, KEY_LOGGER_CONSOLE);
		if ( !StringUtil.isBlank(strTmp) ) {
			LOG = JexLogFactory.getLogger(strTmp, JexDefaultSystemLogger.class);
		} else {
			LOG = JexLogFactory.getLogger(JexDefaultSystemLogger.class);
		}
		strTmp = JexSystemConfig.get(KEY_LOG_MONITORING_ID, KEY_TARGET_LOGGER);
		if ( !StringUtil.isBlank(strTmp) ) {
			LOG_MON2 = JexLogFactory.getLogger(strTmp, JexDefaultSystemLogger.class);
		} else {
			LOG_MON2 = JexLogFactory.getLogger(KEY_LOG_MONITORING_ID, JexDefaultSystemLogger.class);
		}
		
		_strTargetDB = JexSystemConfig.get(KEY_LOG_MONITORING_ID, KEY_TARGET_DB);
		
		_nMassDataSize = JexUtil.toInt(JexSystemConfig.get(KEY_LOG_MONITORING_ID, KEY_MASS_DATA_SIZE), _nMassDataSize);
		// A blank massData setting selects CLOB. Only a true value splits images into VARCHAR
		// rows.
		if ( !StringUtil.isBlank(JexSystemConfig.get(KEY_LOG_MONITORING_ID, KEY_MASS_DATA)) ) {
			if ( JexUtil.toBoolean(JexSystemConfig.get(KEY_LOG_MONITORING_ID, KEY_MASS_DATA))) {
				_nMassDataType = TYPE_MASS_DATA_VARCAHR;
			} else {
				_nMassDataType = TYPE_MASS_DATA_CLOB;
			}
		} else {
			_nMassDataType = TYPE_MASS_DATA_CLOB;
		}
		
		// Without a target DB, isEnable is always false, so nothing is logged. The finally block
		// still prints the summary.
		if ( StringUtil.isBlank(_strTargetDB) ) {
			if ( LOG.isDebug() ) {
				LOG.debug("대상 DB 가 선언되지 않았습니다.");
			}
			_strTargetDB = null;
			return;
		}
		
		_strPrjId = JexSystemConfig.get(KEY_LOG_MONITORING_ID, KEY_PRJ_ID);
		// Returning here leaves _logInfo null, so getLogInfo returns null for every kind and every
		// log type is written. The login list, exclusions and mappings are not loaded either.
		if ( StringUtil.isBlank(_strPrjId) ) {
			if ( LOG.isDebug() ) {
				LOG.debug("Project id  가 선언되지 않았습니다.");
			}
			_strPrjId = null;
			return;
		}
		
		strTmp = JexSystemConfig.get(KEY_LOG_MONITORING_ID, KEY_LOGIN_LIST);
		if ( !StringUtil.isBlank(strTmp) ) {
			_listLoginSVC= new ArrayList<String>();
			_listIdField = new ArrayList<String>();
			// The format is "serviceId:idField" separated by commas. An entry without ':' gets an
			// empty id field, so both lists stay index-aligned.
			String[] straTmp = strTmp.split(",");
			int nIndex = 0;
			for ( String s : straTmp ) {
				if ( StringUtil.isBlank(s) ) {
					continue;
				}
				nIndex = s.indexOf(":");
				if ( nIndex == -1 ) {
					_listLoginSVC.add(s.trim());
					_listIdField.add("");
				} else {
					_listLoginSVC.add(s.substring(0, nIndex).trim());
					_listIdField.add(s.substring(nIndex+1).trim());
				}
			}
		}

		// Argument order is start, end, start image, end image, error. Service kinds log
		// everything by default; the other kinds skip both images.
		_logInfo = new HashMap<String, JexDefaultSystemLoggerDataInfo>();
		_logInfo.put("SVC",   new JexDefaultSystemLoggerDataInfo(true, true, true, true, true));
		_logInfo.put("ASVC",  new JexDefaultSystemLoggerDataInfo(true, true, true, true, true));
		_logInfo.put("WSVC",  new JexDefaultSystemLoggerDataInfo(true, true, true, true, true));
		_logInfo.put("WACT",  new JexDefaultSystemLoggerDataInfo(true, true, false, false, true));
		_logInfo.put("WVIW",  new JexDefaultSystemLoggerDataInfo(true, true, false, false, true));
		_logInfo.put("IMO",   new JexDefaultSystemLoggerDataInfo(true, true, false, false, true));
		_logInfo.put("IDO",   new JexDefaultSystemLoggerDataInfo(true, true, false, false, true));
		_logInfo.put("BCS",   new JexDefaultSystemLoggerDataInfo(true, true, false, false, true));
		_logInfo.put("CCS",   new JexDefaultSystemLoggerDataInfo(true, true, false, false, true));
		
		List<String> listTarget = JexSystemConfig.keys(KEY_TARGET_JOB);
		if ( listTarget != null && listTarget.size() > 0 ) {
			String strGroup = null;
			String strValue = null;
			int nDefaultMaxSize = -1;
			int nStartMaxSize = -1;
			int nEndMaxSize = -1;
			JexDefaultSystemLoggerDataInfo info = null;
			for ( int i = 0; i < listTarget.size(); i++ ) {
				strGroup= listTarget.get(i);
				strValue= JexSystemConfig.get(KEY_TARGET_JOB + "/" + strGroup, "value");
				// A max of -1 means no size given.
				nDefaultMaxSize= JexUtil.toInt(JexSystemConfig.get(KEY_TARGET_JOB + "/" + strGroup, "max"), -1);
				if ( JexUtil.toBoolean(strValue, true) ) {
					// 그룹 로깅 사용: 항목별 설정 확인
					boolean bStartLog = JexUtil.toBoolean(JexSystemConfig.get(
							KEY_TARGET_JOB + "/" + strGroup + "/ST", "value")
							, true);
					boolean bEndLog = JexUtil.toBoolean(JexSystemConfig.get(
							KEY_TARGET_JOB + "/" + strGroup + "/ED", "value")
							, true);
					boolean bStartImg = JexUtil.toBoolean(JexSystemConfig.get(
							KEY_TARGET_JOB + "/" + strGroup + "/SI", "value")
							, true);
					nStartMaxSize = JexUtil.toInt(JexSystemConfig.get(
							KEY_TARGET_JOB + "/" + strGroup + "/SI", "max")
							, -1);
					boolean bEndImg = JexUtil.toBoolean(JexSystemConfig.get(
							KEY_TARGET_JOB + "/" + strGroup + "/EI", "value")
							, true);
					nEndMaxSize = JexUtil.toInt(JexSystemConfig.get(
							KEY_TARGET_JOB + "/" + strGroup + "/EI", "max")
							, -1);
					boolean bErrorLog = JexUtil.toBoolean(JexSystemConfig.get(
							KEY_TARGET_JOB + "/" + strGroup + "/ER", "value")
							, true);
					// The item-specific max only takes effect when larger than the group max. For
					// example, group max 500 with SI max -1 gives 500, and with SI max 2000 gives
					// 2000.
					info= new JexDefaultSystemLoggerDataInfo(
							bStartLog, bEndLog, bStartImg, bEndImg, bErrorLog
							, Math.max(nDefaultMaxSize, nStartMaxSize)
							, Math.max(nDefaultMaxSize, nEndMaxSize)
							);
					_logInfo.put(strGroup, info);
				} else {
					// A group whose value is false turns off all five log types, whatever its item
					// settings say.
					info = new JexDefaultSystemLoggerDataInfo(false, false, false, false, false);
					_logInfo.put(strGroup, info);
				}
			}
		}

		// The services listed here are dropped by isEnable.
		strTmp = JexSystemConfig.get(KEY_TARGET_SERVICE, "id");
		if ( !StringUtil.isBlank(strTmp) ) {
			String[] straTmp = strTmp.split(",");
			_listLogServiceIds= new ArrayList<String>(straTmp.length);
			for ( String s : straTmp ) {
				if ( StringUtil.isBlank(s) ) {
					continue;
				}
				_listLogServiceIds.add(s.trim());
			}
		} else {
			_listLogServiceIds = null;
		}
		String strVal = JexSystemConfig.get(KEY_LOG_MONITORING_ID, KEY_TARGET_FIELD);
		if ( !StringUtil.isBlank(strVal) ) {
			_listDBField = new ArrayList<String>();
			_listMappingField = new ArrayList<String>();
			loadMappingData(strVal, _listMappingField, _listDBField);
		}
		
		String strVal2 = JexSystemConfig.get(KEY_LOG_MONITORING_ID, KEY_SESSION_FIELD);
		if ( !StringUtil.isBlank(strVal2) ) {
			_listSessionDBField = new ArrayList<String>();
			_listSessionMappingField = new ArrayList<String>();
			loadMappingData(strVal2, _listSessionMappingField, _listSessionDBField);
		}
	} finally {
		if ( LOG.isInfo() ) {
			StringBuilder sb = new StringBuilder();
			sb.append("================================================================================\n");
			sb.append(StringUtil.setMask(JexDefaultSystemLogger.class.getName(), 80, ' ', 'C')).append("\n");
			sb.append("================================================================================\n");
			sb.append("Project Id              :: ").append(_strPrjId).append("\n");
			sb.append("Login Service           :: ").append(_listLoginSVC).append("\n");
			sb.append("Login Service id Field  :: ").append(_listIdField).append("\n");
			sb.append("Target DB               :: ").append(_strTargetDB).append("\n");
			sb.append("isInfoLevel             :: ").append(LOG_MON2.isInfo()).append("\n");
			sb.append("Not Logging Service     :: ").append(_listLogServiceIds).append("\n");
			sb.append("LogInfo                 :: ").append(_logInfo).append("\n");
			sb.append("Logger id               :: ").append(LOG_MON2.getId()).append("\n");
			sb.append("Console Logger id       :: ").append(LOG.getId()).append("\n");
			sb.append("DBField                 :: ").append(_listDBField).append("\n");
			sb.append("MappingField            :: ").append(_listMappingField).append("\n");
			sb.append("SessionDBField          :: ").append(_listSessionDBField).append("\n");
			sb.append("SessionMappingField     :: ").append(_listSessionMappingField).append("\n");
			sb.append("================================================================================\n");
			LOG.info(sb.toString());
		}
	}
}

/**
 * Load mapping data<br>
 * @param keyInfos Key information
 * @param sourceList Mapping key save list
 * @param dbList target DB key save list
 */
private void loadMappingData(String keyInfos, List<String> sourceList, List<String> dbList) {
	// The format is "DB_KEY:sourceKey" separated by commas. Entries without ':' are dropped. The
	// DB key may be an item id or IDO column id of the start-log domain, and is stored as the item
	// id.
	if ( StringUtil.isBlank(keyInfos)) {
		return;
	}
	
	DJEX_TRSC_STR_LOG_C01In data = new DJEX_TRSC_STR_LOG_C01In();
	JexIDODataItem[] items = data.get_JexDataItems();
	JexIDODataItem item = null;
	
	String[] strTmp2 = keyInfos.split(",");
	int nIndex = 0;
	String strDBKey = null;
	String strSourceKey = null;
	
	for ( String s : strTmp2 ) {
		if ( StringUtil.isBlank(s) ) {
			continue;
		}
		nIndex = s.indexOf(":");

		if ( nIndex == -1 ) {
			continue;
		}

		strDBKey	= s.substring(0, nIndex).trim();
		strSourceKey= s.substring(nIndex+1).trim();
		
		// If several items match, the last one wins.
		for ( JexIDODataItem item2 : items ) {
			if ( 	strDBKey.equals(item2.getId())
				||	strDBKey.equals(item2.getIDOColumnId()) ) {
				item = item2;
			}
		}
		
		// Unknown DB keys are skipped, and no source key is added for them, so the two lists stay
		// paired.
		if ( item != null ) {
			dbList.add(item.getId());
			sourceList.add(strSourceKey);
			item = null;
		}
	}
}

/**
 * Get log infomation<br>
 * @param type Service / Transaction Type
 * @return Log information
 */
public JexDefaultSystemLoggerDataInfo getLogInfo(String type) {
	// A null result means "no per-kind settings", and callers then treat every log type as
	// enabled.
	if ( _logInfo == null ) {
		return null;
	} else {
		return _logInfo.get(type);
	}
}

/**
 * Get mass data message buffer
 * @return Buffer size
 */
public int getMassDataSize() {
	return _nMassDataSize;
}

/**
 * Return Mass data is location table.
 * @return When location table is true
 */
public boolean isMassDataType() {
	if ( _nMassDataType == TYPE_MASS_DATA_VARCAHR ) {
		return true;
	} else {
		return false;
	}
}

/**
 * System logging is enable<br>
 * @return When possible is true
 */
public boolean isEnable() {
	// Logging needs a target DB and info level on the monitoring logger. A service with monitoring
	// turned off disables it even then.
	boolean bResult = _strTargetDB != null && LOG_MON2.isInfo();
	if ( JexContext.hasJexContext() ) {
		JexContext context = JexContext.getJexContext();
		JexServiceInfo info = context.getJexServiceInfo();
		if ( info != null ) {
			if ( !info.isMonitoringLog()) {
				return false;
			}
			if ( bResult && _listLogServiceIds != null ) {
				bResult = (_listLogServiceIds.indexOf(info.getId()) == -1);
			}
		}
	}
	return bResult;
}

/**
 * Get target database<br> 
 * @return Target DB name
 */
public String getTargetDB() {
	return _strTargetDB;
}

/**
 * Get project id<br>
 * @return Project id
 */
public String getProjectId() {
	return _strPrjId;
}

/**
 * Make service transaction start log.<br>
 * @param trscKindCd Transaction type code
 * @param serviceInfo Service input info
 * @param data Input data
 */
public void makeServiceStrLog(String trscKindCd, JexServiceInfo serviceInfo, JexData data){
	if ( data == null || !isEnable() ) {
		return;
	}
	
	makeTrscStrLog(trscKindCd, serviceInfo.getId(), serviceInfo.getName(), data);
}

/**
 * Make transaction start log.<br>
 * @param trscKindCd Transaction type code
 * @param input Input data
 */
public void makeTrscStrLog(String trscKindCd, JexData input){
	makeTrscStrLog(trscKindCd, input.get_Id(), getServiceName(trscKindCd, input), input);
}

/**
 * Make transaction start log implement<br>
 * @param trscKindCd Transaction type code
 * @param svcId Componant id
 * @param svcName Service Name
 * @param input Input data
 */
private void makeTrscStrLog(String trscKindCd, String svcId, String svcName, JexData input){
	if ( input == null || !isEnable() ) {
		return;
	}

	JexDefaultSystemLoggerDataInfo logInfo = getLogInfo(trscKindCd);
	// A kind with no settings logs both the start row and the input image.
	if (  logInfo == null || logInfo.isStartLog() ) {
		DJEX_TRSC_STR_LOG_C01In in = (DJEX_TRSC_STR_LOG_C01In)createDomain(
				DJEX_TRSC_STR_LOG_C01In.class, input, input, svcId, trscKindCd);

		in.setCmpNm(svcName);
		JexContext context = JexContext.getJexContext(false);
		if ( context != null ) {
			in.setBizUuid(StringUtil.null2void(context.getBIZUUId()));
			in.setLginUuid(StringUtil.null2void(context.getLoginUUId()));
			if ( context.getJexServiceInfo() != null ) {
				in.setSvcId(StringUtil.null2void(context.getJexServiceInfo().getId()));
			}
			in.setUsrId(StringUtil.null2void(context.getUserId()));
			in.setUsrIp(StringUtil.null2void(context.getUserIP()));
			in.setBizUuid(StringUtil.null2void(context.getBIZUUId()));
			in.setLginUuid(StringUtil.null2void(context.getLoginUUId()));
		}

		makeLogData(in);
	}
	if ( logInfo == null || logInfo.isStartImageLog() ) {
		// Passing false keeps the kind lookup inside, so the start image max size applies.
		makeTrscIOLogImpl(trscKindCd, "I"
				, svcId, input, input, false);
	}
}

/**
 * Get service name<br>
 * @param trscKindCd Transaction type code
 * @param input Input data
 * @return Service name
 */
private String getServiceName(String trscKindCd, JexData input) {
	if ( "SVC".equals(trscKindCd)) {
		// This call needs a JexContext, unlike the getJexContext(false) calls elsewhere.
		JexServiceInfo info = JexContext.getJexContext().getJexServiceInfo();
		if ( info != null ) {
			return info.getName();
		}
	} else if ( "TASK".equals(trscKindCd) ) {
		JexServiceTaskInfo info = JexSystem.getTaskInfo(input.get_Id());
		if ( info != null ) {
			return info.getName();
		}
	} else if ( "BCS".equals(trscKindCd) ) {
		JexBCSTaskInfo info = JexSystem.getBCSInfo(input.get_Id());
		if ( info != null ) {
			return info.getName();
		}		
	} else if ( "CCS".equals(trscKindCd) ) {
		JexCCSTaskInfo info = JexSystem.getCCSInfo(input.get_Id());
		if ( info != null ) {
			return info.getName();
		}
	}		
	// This is the fallback when the kind is unrecognised or no task info is found.
	return input != null ? input.get_Name() : "";
}

/**
 * Make transaction end log<br>
 * @param trscKindCd Transaction type code
 * @param input Transaction Input data
 * @param result Result data
 * @param achvDrtm Tranaction achive time
 */
public void makeTrscEndLog(String trscKindCd, JexData input, Object result, long achvDrtm){
	try {
		if ( input == null || !isEnable() ) {
			return;
		}
		makeEndLogImpl(trscKindCd, input.get_Id(), input, result, achvDrtm, false);
	} finally {
		// The sequence number is cleared even when logging is disabled, so the next transaction on
		// this input starts fresh.
		resetTrscSeqNo(input);
	}
}

/**
 * Make transaction end log<br>
 * @param trscKindCd Transaction type code
 * @param input Transaction Input data
 * @param rspsCd Response Code
 * @param trscNormalYn Transaction end Y/N
 * @param achvDrtm Tranaction achive time
 */
public void makeTrscEndLog(String trscKindCd, JexData input, String rspsCd, String trscNormalYn, long achvDrtm) {
	try {
		if ( input == null || !isEnable() ) {
			return;
		}
		makeEndLogImpl(input, null, trscKindCd, input.get_Id(), rspsCd, trscNormalYn, achvDrtm, false, false);
	} finally {
		resetTrscSeqNo(input);
	}
}

/**
 * Make transaction end log<br>
 * @param trscKindCd Transaction type code
 * @param id Transaction id
 * @param input Transaction Input data
 * @param result Result data
 * @param achvDrtm Tranaction achive time
 * @param svc Service
 */
private void makeEndLogImpl(String trscKindCd, String id, JexData input, Object result, long achvDrtm, boolean svc) {
	// A null result counts as normal completion with an empty response code.
	if ( result == null ) {
		makeEndLogImpl(input, null, trscKindCd, id, "", "Y"
				, achvDrtm, svc, false);
		return;
	}

	if ( result instanceof JexDataList ) {
		makeEndLogImpl(trscKindCd, id, input, (JexDataList)result, achvDrtm, svc);
	} else if ( result instanceof JexData ) {
		makeEndLogImpl(trscKindCd, id, input, (JexData)result, achvDrtm, svc);
	} else if ( result instanceof Throwable ) {
		makeEndLogImpl(trscKindCd, id, input, (Throwable)result, achvDrtm, svc);		
	} else if ( result instanceof String ) {
		// A String result writes a normal end row and then the string as the output image.
		makeEndLogImpl(input, null, trscKindCd, id, "", "Y"
				, achvDrtm, svc, false);
		makeTrscIOLogImpl(trscKindCd, "O", id, input, (String)result, false);
	} else {
		if ( LOG.isError() ) {
			LOG.error("알수없는 로그 타입 :: " + result);
		}
	}
}

/**
 * Make transaction end log<br>
 * @param trscKindCd Transaction type code
 * @param id Transaction id
 * @param input Transaction Input data
 * @param result Result data
 * @param achvDrtm Tranaction achive time
 * @param svc Service
 */
private void makeEndLogImpl(String trscKindCd, String id, JexData input, JexData result, long achvDrtm, boolean svc) {
	if ( id == null || !isEnable() ) {
		return;
	}
	JexDefaultSystemLoggerDataInfo logInfo = getLogInfo(trscKindCd);
	if (  logInfo == null || logInfo.isEndLog() ) {
		// The end setting was checked just above, so the row is forced rather than looked up
		// again.
		makeEndLogImpl(input, result, trscKindCd, id, JexDomainUtil.getErrorCode(result)
				, JexDomainUtil.isError(result) ? "N" : "Y"
				, achvDrtm, svc, true);
	}
	Throwable t = JexDomainUtil.getErrorTrace(result);
	if ( t != null ) {
		// Make error log
		makeTrscErrLogImpl(trscKindCd, id, input, t, false);
	}
	// Push transactions get no output image.
	if ( !JexDomainUtil.isPushTransaction(input)) {
		// Not PUSH transaction and make result log
		makeTrscIOLogImpl(trscKindCd, "O", id, input, result, false);
	}
}

/**
 * Make transaction end log<br>
 * @param trscKindCd Transaction type code
 * @param id Transaction id
 * @param input Transaction Input data
 * @param result Result data
 * @param achvDrtm Tranaction achive time
 * @param svc Service
 */
private void makeEndLogImpl(String trscKindCd, String id, JexData input, JexDataList result, long achvDrtm, boolean svc) {
	if ( id == null || !isEnable() ) {
		return;
	}
	JexDefaultSystemLoggerDataInfo logInfo = getLogInfo(trscKindCd);
	if (  logInfo == null || logInfo.isEndLog() ) {
		makeEndLogImpl(input, null, trscKindCd, id, JexDomainUtil.getErrorCode(result)
				, !JexDomainUtil.isError(result) ? "Y" : "N"
				, achvDrtm, svc, true);
	}
	// List results get an end row and an error log, but no output image.
	Throwable t = JexDomainUtil.getErrorTrace(result);
	if ( t != null ) {
		// Make error log
		makeTrscErrLogImpl(trscKindCd, id, input, t, false);
	}
}

/**
 * Make transaction end log<br>
 * @param trscKindCd Transaction type code
 * @param id Transaction id
 * @param input Transaction Input data
 * @param t Result exception
 * @param achvDrtm Tranaction achive time
 * @param svc Service
 */
private void makeEndLogImpl(String trscKindCd, String id, JexData input, Throwable t, long achvDrtm, boolean svc) {
	if ( id == null || !isEnable() ) {
		return;
	}
	
	JexDefaultSystemLoggerDataInfo logInfo = getLogInfo(trscKindCd);
	// Response code and error log use the unwrapped original exception.
	Throwable tt = JexErrorManager.getOriginalException(t);
	if (  logInfo == null || logInfo.isEndLog() ) {
		if ( tt instanceof IJexExceptionInfo ) {
			IJexExceptionInfo je = (IJexExceptionInfo)tt;
			makeEndLogImpl(input, null, trscKindCd, id, je.getCode()
					, je.isErrorTranaction() ? "N" : "Y"
					, achvDrtm, svc, true);
		} else {
			// Exceptions without IJexExceptionInfo are recorded as abnormal with a fixed code.
			makeEndLogImpl(input, null, trscKindCd, id, "JEXS0000000"
					, "N"
					, achvDrtm, svc, true);
		}
	}
	// Make error log
	makeTrscErrLogImpl(trscKindCd, id, input, tt, false);
}

/**
 * Make transaction end log<br>
 * @param inputData Transaction Input data
 * @param result Result data
 * @param trscKindCd Transaction type code
 * @param id Transaction id
 * @param rspsCd Response Code
 * @param trscNormalYn Transaction end Y/N
 * @param achvDrtm Tranaction achive time
 * @param svc Service
 * @param fource Is force make log
 */
private void makeEndLogImpl(JexData inputData, JexData result, String trscKindCd, String id, String rspsCd
		, String trscNormalYn, long achvDrtm, boolean svc, boolean fource) {
	if ( id == null || !isEnable() ) {
		return;
	}
	// When forced, the kind settings are ignored and the end row is always written.
	JexDefaultSystemLoggerDataInfo info = fource ? null : getLogInfo(trscKindCd);
	if ( info == null || info.isEndLog() ) {
		DJEX_TRSC_END_LOG_C01In in = (DJEX_TRSC_END_LOG_C01In)createDomain(
				DJEX_TRSC_END_LOG_C01In.class, inputData, result, id, trscKindCd);
		in.setRspsCd(StringUtil.null2void(rspsCd));
		in.setTrscNormYn(StringUtil.null2void(trscNormalYn));
		in.setAchvDrtm(String.valueOf(achvDrtm));
		makeLogData(in);
	}
	// The login log reads the service data from the context, not inputData.
	if ( svc ) {
		JexContext context = JexContext.getJexContext(false);
		if ( context != null ) {
			makeLginTrscLog(id, context.getJexServiceData(), result, trscNormalYn, rspsCd, trscKindCd);
		}
	}
}

/**
 * Make transaction error log<br>
 * @param trscKindCd Transaction type code
 * @param id Transaction id
 * @param imgLog Transaction data
 */
public void makeTrscErrLog(String trscKindCd, String id, String imgLog){
	makeTrscErrLogImpl(trscKindCd, id, null, imgLog, false);
}

/**
 * Make transaction error log<br>
 * @param trscKindCd Transaction type code
 * @param id Transaction id
 * @param inputData Transaction Input data
 * @param objImg Transaction data input string, throwable
 * @param fource Is force make log
 */
private void makeTrscErrLogImpl(String trscKindCd, String id, JexData inputData, Object objImg, boolean fource){
	if ( !isEnable() || objImg == null ) {
		return;
	}
	JexDefaultSystemLoggerDataInfo info = fource ? null : getLogInfo(trscKindCd);
	if ( info == null || info.isErrorLog() ) {
		String strImgLog = null;
		if ( objImg instanceof Throwable ) {
			// Error maker process
			if ( JexContext.getJexContext().getAttribute("_MAKE_TRACE_") != null ) {
				// exception duplication
				return;
			}
			JexContext.getJexContext().setAttribute("_MAKE_TRACE_", "t");
			Throwable t = (Throwable)objImg;
			t = JexExceptionManager.getOriginalException(t);
			if ( t instanceof IJexExceptionInfo ) {
				IJexExceptionInfo je = (IJexExceptionInfo)t;
				// Business exceptions log only their message. Any other exception logs the full
				// text from StringUtil.toString.
				if ( je.isBIZException() ) {
					strImgLog = je.getMessage();
				} else {
					strImgLog = StringUtil.toString(t);
				}
			} else {
				strImgLog = StringUtil.toString(t);
			}
		} else {
			strImgLog = String.valueOf(objImg);
		}
		if ( isMassDataType() ) {
			makeMassData(trscKindCd, "E", id, inputData, null, strImgLog);
		} else {
			DJEX_TRSC_ERR_LOG_C01In in = (DJEX_TRSC_ERR_LOG_C01In)createDomain(
					DJEX_TRSC_ERR_LOG_C01In.class, inputData, null, id, trscKindCd);
			in.setImgLog(strImgLog);
			makeLogData(in);
		}
	}
}

/**
 * Make transaction input/output log<br>
 * @param trscKindCd Transaction type code
 * @param ioDvCd Transaction IO type code
 * @param input Transaction input, output data
 */
public void makeTrscIOLog(String trscKindCd, String ioDvCd, JexData input) {
	makeTrscIOLogImpl(trscKindCd, ioDvCd, input.get_Id(), input, input, false);
}

/**
 * Make transaction input/output log<br>
 * @param trscKindCd Transaction type code
 * @param ioDvCd Transaction IO type code
 * @param id Transaction Id
 * @param logData Transaction input, output data
 */
public void makeTrscIOLog(String trscKindCd, String ioDvCd, String id, JexData logData) {
	makeTrscIOLogImpl(trscKindCd, ioDvCd, id, logData, logData, false);
}

/**
 * Make transaction input/output log implement<br>
 * @param trscKindCd Transaction type code
 * @param ioDvCd Transaction IO type code
 * @param id Transaction id
 * @param inputData Mapping data
 * @param log Transaction data or string
 * @param fource Is force make log
 */
private void makeTrscIOLogImpl(String trscKindCd, String ioDvCd, String id, JexData inputData, Object log, boolean fource){
	if ( !isEnable() || id == null || log == null ) {
		return;
	}
	JexDefaultSystemLoggerDataInfo info = fource ? null : getLogInfo(trscKindCd);
	// Only "I" and "O" are filtered by the image settings. Other codes are always written.
	if ( info != null
			&& (("I".equals(ioDvCd) && !info.isStartImageLog())
					|| ("O".equals(ioDvCd) && !info.isEndImageLog()))
			) {
		return;
	}
	
	if ( log instanceof JexData ) {
		JexData logData = (JexData)log;
		// With no settings the JSON is unbounded (-1). Otherwise the start or end max size
		// applies, depending on direction.
		JexSystemLoggerJSONMaker jsonMaker = new JexSystemLoggerJSONMaker(info == null ? -1         
				: "I".equals(ioDvCd) ? info.getStartMaxMassSize()
		        : info.getEndMaxMassSize());
		if ( isMassDataType() ) {
			makeMassData(trscKindCd, ioDvCd, id, inputData, logData, jsonMaker.toJSONString(logData));
		} else {
			makeCLOBData(trscKindCd, ioDvCd, id, inputData, logData, jsonMaker.toJSONString(logData));
		}
	} else {
		if ( isMassDataType() ) {
			makeMassData(trscKindCd, ioDvCd, id, inputData, null, String.valueOf(log));
		} else {
			makeCLOBData(trscKindCd, ioDvCd, id, inputData, null, String.valueOf(log));
		}
	}
}

/**
 * Make CLOB image data<br>
 * @param trscKindCd Transaction type code
 * @param logTp IO type
 * @param id Transaction id
 * @param inputData Mapping data
 * @param logData Log data
 * @param imgData Image data
 */
protected void makeCLOBData(String trscKindCd, String logTp, String id, JexData inputData, JexData logData, String imgData) {
	DJEX_TRSC_IO_LOG_C01In in = (DJEX_TRSC_IO_LOG_C01In)createDomain(
			DJEX_TRSC_IO_LOG_C01In.class, inputData, logData, id, trscKindCd);
	in.setIoDvCd(logTp);
	in.setImgLog(imgData);
	makeLogData(in);
}

/**
 * Make mass data<br>
 * @param trscKindCd Transaction type code
 * @param logTp IO type
 * @param id Transaction id
 * @param inputData Mapping data
 * @param logData Log data
 * @param imgData Image data
 */
protected void makeMassData(String trscKindCd, String logTp, String id, JexData inputData, JexData logData, String imgData) {
	if ( imgData == null ) {
		return;
	}
	DJEX_MASS_DAT_LOG_C01In in = null;
	int nDataSize = imgData.length();
	int nDataNum  = 1;
	// Split image data into records of mass data size
	for ( int nIndex = 0; nIndex < nDataSize; nIndex += getMassDataSize() ) {
		in = (DJEX_MASS_DAT_LOG_C01In)createDomain(
				DJEX_MASS_DAT_LOG_C01In.class, inputData, logData, id, trscKindCd);
		in.setMassDatLogDatTp(logTp);
		// Row sequence numbers start at 1 and keep the chunk order, so the image can be rebuilt by
		// concatenating in order.
		in.setMassDatLogDatSeq(String.valueOf(nDataNum++));
		
		if ( (nIndex + getMassDataSize()) > nDataSize ) {
			in.setMassDatLogDat(imgData.substring(nIndex));
		} else {
			in.setMassDatLogDat(imgData.substring(nIndex, nIndex + getMassDataSize()));
		}
		makeLogData(in);
	}
}

/**
 * Reset transaction sequence number.<br>
 * @param data Data
 */
private void resetTrscSeqNo(JexData data) {
	if ( data != null ) {
		data.removeAttribute(KEY_SYSLOG_TRSC_SEQ_NO);
	}
}

/**
 * Make service end log<br>
 * @param trscKindCd Transaction type code
 * @param serviceInfo Service info
 * @param result Result data
 * @param achvDrtm Tranaction achive time
 */
public void makeServiceEndLog(String trscKindCd, JexServiceInfo serviceInfo, Object result, long achvDrtm){
	try { 
		if ( serviceInfo == null || !isEnable() ) {
			return;
		}
		
		makeEndLogImpl(trscKindCd, serviceInfo.getId(), JexContext.getJexContext().getJexServiceData()
				, result, achvDrtm, true);
	} finally {
		// The finally block needs a JexContext even when serviceInfo is null.
		resetTrscSeqNo(JexContext.getJexContext().getJexServiceData());
	}
}

/**
 * Make service end log<br>
 * @param trscKindCd Transaction type code
 * @param serviceInfo Service info
 * @param rspsCd Response Code
 * @param repsMsg Response message
 * @param achvDrtm Tranaction achive time
 */
public void makeServiceEndLog(String trscKindCd, JexServiceInfo serviceInfo, String rspsCd, String repsMsg
		, long achvDrtm) {
	JexData input = null;
	try {
		if ( serviceInfo == null || !isEnable() ) {
			return;
		}
		
		JexDefaultSystemLoggerDataInfo logInfo = getLogInfo(trscKindCd);
		input = JexContext.getJexContext().getJexServiceData();
		if (  logInfo == null || logInfo.isEndLog() ) {
			// This overload always records an abnormal end, and forces the end row after the check
			// just above.
			makeEndLogImpl(input, null, trscKindCd, serviceInfo.getId(), rspsCd, "N", achvDrtm
					, true, true);
		}

		// The response message is logged as the error image, subject to the kind's error setting.
		makeTrscErrLogImpl(trscKindCd, serviceInfo.getId(), input, repsMsg, false);
	} finally {
		resetTrscSeqNo(input);
	}
}

/**
 * Create default Direct IO data
 * @param className Direct IO data class name
 * @param inputData Input data
 * @param logData LogDataInfo
 * @param compId Component id
 * @param trscKindCd Transaction type code
 * @return IDO Data
 */
protected JexIDOData createDomain(Class<?> className, JexData inputData, JexData logData, String compId, String trscKindCd) {
	JexIDOData result = (JexIDOData)JexSystem.createJexData(className.getName());
	long lTime = System.currentTimeMillis();
	if ( result instanceof IJEX_IDO_LOG ) {
		IJEX_IDO_LOG idoLog = (IJEX_IDO_LOG)result;
		// Type-0 rows are stamped with the creation time of the log data, else of the input. Other
		// types, or no data, use the current time.
		if ( idoLog.get_LogType() == IJEX_IDO_LOG.TYPE_DOMAIN_START ) {
			if ( logData != null ) {
				lTime = logData.get_CreateTime();
			} else if ( inputData != null ) {
				lTime = inputData.get_CreateTime();
			}
		}
	}
	// The unconditional cast means every class passed here must implement IJEX_IDO_LOG.
	loadDomainDefaulValue(result, compId, getUUID(), trscKindCd, getTrscSeqNo((IJEX_IDO_LOG)result, inputData), lTime, logData);
	return result;
}

/**
 * Load domain default value<br>
 * @param result Result data
 * @param compId Component id
 * @param uuid UUID
 * @param trscKindCd Transaction type code
 * @param trscSeqNo Transaction sequence number
 * @param createTime Create time of Record
 * @param logData Log data
 */
protected void loadDomainDefaulValue(JexIDOData result, String compId, String uuid, String trscKindCd, String trscSeqNo, long createTime, JexData logData) {
	result.set_Target(getTargetDB());
	result.setAttribute("_UUID_", uuid);
	if ( JexDomainUtil.hasField(result, "PRJ_ID", true)) {
		JexDomainUtil.setValue(result, "PRJ_ID", getProjectId());
	}
	if ( JexDomainUtil.hasField(result, "UUID", true)) {
		JexDomainUtil.setValue(result, "UUID", uuid);
	}
	if ( JexDomainUtil.hasField(result, "TRSC_SEQ_NO", true)) {
		JexDomainUtil.setValue(result, "TRSC_SEQ_NO", trscSeqNo);
	}
	if ( JexDomainUtil.hasField(result, "TRSC_KIND_CD", true)) {
		JexDomainUtil.setValue(result, "TRSC_KIND_CD", trscKindCd);
	}
	if ( JexDomainUtil.hasField(result, "CMP_ID", true)) {
		JexDomainUtil.setValue(result, "CMP_ID", compId);
	}
	if ( JexDomainUtil.hasField(result, "USR_ID", true)) {
		JexDomainUtil.setValue(result, "USR_ID", getUserId());
	}
	if ( JexDomainUtil.hasField(result, "REG_DT", true)) {
		JexDomainUtil.setValue(result, "REG_DT", DateTime.getInstance().getDate(createTime, "yyyymmddhh24miss"));
	}
	if ( JexDomainUtil.hasField(result, "TR_DT", true)) {
		JexDomainUtil.setValue(result, "TR_DT", DateTime.getInstance().getDate(createTime, "YYYYMMDD"));
	}
	if ( JexDomainUtil.hasField(result, "TR_TM", true)) {
		JexDomainUtil.setValue(result, "TR_TM", DateTime.getInstance().getDate(createTime, "hh24miss"));
	}
	if ( LOG.isDebug() ) {
		// At debug level an Exception is stored only to capture where this row was created.
		result.setAttribute("___PK_CHECK___", new Exception());
	}
	
	// Only start-log rows receive user and session field mappings.
	if ( result instanceof DJEX_TRSC_STR_LOG_C01In ) {
		mappingData(logData, result);
	}
}

/**
 * Get login service list<br>
 * @return Login service list
 */
protected List<String> getLoginSVC() {
	return _listLoginSVC;
}

/**
 * Get service level id field<br>
 * @return Login id field
 */
protected List<String> getIdField() {
	return _listIdField;
}

/**
 * Get UUID<br>
 * @return UUID value
 */
protected String getUUID() {
	JexContext context = JexContext.getJexContext();
	String strUUID = context.getUUId();
	if ( LOG.isDebug() && StringUtil.isBlank(strUUID) ) {
		LOG.debug("uuid null :: " + StringUtil.toString(new Exception()));
	}
	return strUUID;
}

/**
 * Get transaction sequence number<br>
 * @param result Result data
 * @param input Input data
 * @return Sequence number
 */
protected String getTrscSeqNo(IJEX_IDO_LOG result, JexData input) {
	JexContext context = JexContext.getJexContext();
	if ( input == null ) {
		return String.valueOf(context.getTrscBrNo());
	}
	// A null input gets a fresh number that is not stored, so rows made without input never share
	// a sequence number.
	if ( result.get_LogType() != IJEX_IDO_LOG.TYPE_DOMAIN_START &&
			input.getAttribute(KEY_SYSLOG_TRSC_SEQ_NO) != null ) {
		return (String)input.getAttribute(KEY_SYSLOG_TRSC_SEQ_NO);
	}

	// Type-0 rows always draw a fresh number from the context and store it on the input. Other
	// types reuse the stored number, so their rows share the number of the last type-0 row for the
	// same input.
	String strResult = String.valueOf(context.getTrscBrNo());
	input.setAttribute(KEY_SYSLOG_TRSC_SEQ_NO, strResult);
	return strResult;
}

/**
 * Get user id<br>
 * @return User id
 */
protected String getUserId() {
	JexContext context = JexContext.getJexContext();
	return context.getUserId();
}

/**
 * Make login log<br>
 * @param id Service id
 * @param inputData Input data
 * @param outputData Output data
 * @param trscNormYn Transaction End Y/N
 * @param rspsCd Response code
 * @param trscKindCd Transaction type
 */
protected void makeLginTrscLog(String id, JexData inputData, JexData outputData
		, String trscNormYn, String rspsCd, String trscKindCd) {
	if ( inputData == null || _listLoginSVC == null ) {
		return;
	}
	if ( !isEnable() ) {
		// Transaction logging disable setting
		return;
	}
	
	int nIndex = _listLoginSVC.indexOf(id);
	if ( nIndex == -1 ) {
		return;
	}
	
	// Skips are decided above, before the domain is created, so createDomain is not run for
	// services outside the login list.
	DJEX_LGIN_TRSC_LOG_C01In in = (DJEX_LGIN_TRSC_LOG_C01In)createDomain(
			DJEX_LGIN_TRSC_LOG_C01In.class, inputData, outputData, id, trscKindCd);
	// _listIdField is index-aligned with _listLoginSVC, so nIndex from the service list picks that
	// service's id field.
	String strField = _listIdField.get(nIndex);
	// Cleared first so the null check below can tell that neither input nor output supplied the
	// configured id field.
	in.setUsrId(null);
	if ( !StringUtil.isBlank(strField) 
			&& JexDomainUtil.hasField(inputData, strField, false)) {
		in.setUsrId((String)JexDomainUtil.getValue(inputData, strField));
	} else if ( !StringUtil.isBlank(strField) && outputData != null
			&& JexDomainUtil.hasField(outputData, strField, false)) {
		in.setUsrId((String)JexDomainUtil.getValue(outputData, strField));
	}
	
	JexContext context = JexContext.getJexContext(false);
	if ( context != null ) {
		if ( context.getJexServiceInfo() != null ) {
			in.setSvcId(id);
		}
		// Context user id is only the fallback when the configured field was blank or absent from
		// both input and output.
		if ( in.getUsrId() == null ) {
			in.setUsrId(StringUtil.null2void(context.getUserId()));
		}
		in.setUsrIp(StringUtil.null2void(context.getUserIP()));
	}
	in.setTrscNormYn(trscNormYn);
	in.setRspsCd(StringUtil.null2void(rspsCd));
	makeLogData(in);
}

/**
 * Data mapping<br>
 * @param userInput User input data
 * @param result Result data
 */
protected void mappingData(JexData userInput, JexData result) {
	if ( result == null ) {
		return;
	}
	
	try {
		if ( userInput != null ){
			setMappingDat(userInput, result);
			
			// Fields of COMMON IMO items are mapped after the top-level input, so on the same DB
			// field the COMMON value overwrites.
			if ( userInput instanceof JexIMOData ) {
				JexIMODataItem[] items = ((JexIMOData)userInput).get_JexDataItems();
				for (JexIMODataItem item : items) {
					if ( item.getIMODataType() == JexIMOType.COMMON) {
						setMappingDat((JexData)JexDomainUtil.getValue(userInput, item), result);
					}
				}
			}
		}
		JexContext context = JexContext.getJexContext();
		if ( _listSessionMappingField != null && _listSessionMappingField.size() > 0 ) {
			String strUserField = null;
			String strDBField   = null;
			Object sessionVal   = null;
			for ( int i = 0; i < _listSessionMappingField.size(); i++ ) {
				strUserField = _listSessionMappingField.get(i);
				strDBField   = _listSessionDBField.get(i);
				if ( StringUtil.isBlank(strUserField)) {
					continue;
				}
				if ( StringUtil.isBlank(strDBField)) {
					continue;
				}
				
				// Request-scope context attributes win over session attributes of the same name.
				sessionVal = context.getAttribute(strUserField);
				if ( sessionVal == null ){
					sessionVal = context.getSessionAttribute(strUserField);
				}

				if ( sessionVal != null ) {
					if ( JexDomainUtil.hasField(result, strDBField, true)) {
						JexDomainUtil.setValue(result, strDBField, sessionVal);
					}
				}
			}
		}
	} catch ( Exception e ) {
		if ( LOG.isError() ) {
			LOG.error(e);
		}
	}
	
}

/**
 * Set mapping data<br>
 * @param input User input data
 * @param output Result data
 */
protected void setMappingDat(JexData input, JexData output) {
	if ( input == null || output == null
			|| _listMappingField == null || _listMappingField.size() < 1 ) {
		return;
	}
	String strUserField = null;
	String strDBField   = null;
	Object objUsrValue  = null;
	// _listMappingField and _listDBField are filled in pairs by loadMappingData, so index i
	// matches both lists.
	for ( int i = 0; i < _listMappingField.size(); i++ ) {
		strUserField = _listMappingField.get(i);
		strDBField   = _listDBField.get(i);
		if ( StringUtil.isBlank(strUserField)) {
			continue;
		}
		if ( StringUtil.isBlank(strDBField)) {
			continue;
		}
		
		if ( JexDomainUtil.hasField(input, strUserField, false) 
				&& JexDomainUtil.hasField(output, strDBField, true)) {
			objUsrValue = JexDomainUtil.getValue(input, strUserField);
			// Only String values are copied; other value types leave the DB field unset.
			if ( objUsrValue instanceof String ) {
				JexDomainUtil.setValue(output
						, strDBField
						, JexDomainUtil.getValue(input, strUserField));
				if ( LOG.isDebug() ) {
					LOG.debug(">>result:[" + output.toJSONString() + "]");
				}
			}
		}
	}
}

/**
 * Make log data<br>
 * @param data IDOData
 */
protected void makeLogData(JexIDOData data) {
	if ( JexDomainUtil.hasField(data, "UUID", false)) {
		String strUUId = (String)JexDomainUtil.getValue(data, "UUID");
		// The literal text "null" is rejected as well as blank. The row is dropped instead of
		// being written without a UUID, and the stack is logged.
		if ( "null".equals(strUUId)
			 ||  StringUtil.isBlank(strUUId)) {
			LOG.error("UUID Null ::", new Exception());
			return;
		}
	}
	LOG_MON2.info(new JexDBLogRecord(null, data));
}

}
