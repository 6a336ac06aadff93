package jex.log;

import java.util.logging.Level;
import java.util.logging.LogRecord;

import jex.JexContext;
import jex.sys.JexSystem;
import jex.sys.excepiton.JexExceptionManager;
import jex.util.JexUtil;
import jex.util.StringUtil;

/**
 * Jex 시스템 내에서 로깅시 사용되는 JexLogger 
 *
 */
public class JexLogger {
	
	private JexLoggerInfo _handler = null;
	
	private Class<?> _caller = null;
	
	private String _strId;
	
	private boolean _bDefaultLogger = true;
	
	public JexLogger(String id, JexLoggerInfo handler, Class<?> caller, boolean defaultLogger) {
		_caller = caller;
		_handler = handler;
		_strId = id;
		_bDefaultLogger = defaultLogger;
	}
	
	public String getId(){
		return _strId;
	}
	
	public boolean isDefaultLoader(){
		return _bDefaultLogger;
	}
	 
	public JexLoggerInfo getJexLoggerInfo(){
		// The handler is resolved lazily from the factory by id. While the factory returns null,
		// this lookup repeats on every call.
		if(_handler == null){
			_handler = JexLogFactory.getInstance().getJexLoggerInfo(getId(), isDefaultLoader());
		}
		return _handler;
	}

	/**
	 * Precedence starts with the service's own level. Only when dynamic rules exist does it fall
	 * back to the user-ID level, then the user-IP level, then the caller's package level. Null
	 * means the logger's configured level applies.
	 */
	private Level getDynamicLogLevel() {

		Level level = null;
 
		JexContext context = JexContext.getJexContext(false);
 
		// 서비스 별 로거 레벨 변경 동작을 위해
		if( context != null && context.getJexServiceInfo() != null && context.getJexServiceInfo().getServiceLogLevel() != null ) {
			return context.getJexServiceInfo().getServiceLogLevel();
		}
	 
		if (JexLogFactory.getInstance().hasDynamicLogRule()) {
			if (context != null) {
				level = JexLogFactory.getInstance().getUserLogLevel(context.getAttribute("_BIZ_USR_ID_"));
				if (level != null) return level;
				level = JexLogFactory.getInstance().getUserIPLogLevel(context.getAttribute("_JEX_USR_IP_"));
			}
			// 사용자, IP Level이 없으면 해당 패키지 LogLevel을 출력
			if (level == null && _caller != null) {
				level = JexLogFactory.getInstance().getPackageLogLevel(_caller.getPackage());
			}
		}
		return level;
	}

	public boolean isDebug() {
		return isLevelUP(Level.FINER); // Debug == Level.FINER의 정보
	}

	public boolean isInfo() {
		return isLevelUP(Level.FINE); // Info == Level.FINE의 정보
	}

	public boolean isWarn() {
		return isLevelUP(Level.INFO); // Warn == Level.INFO 정보
	}

	public boolean isError() {
		return isLevelUP(Level.WARNING); // Error == Level.WARNING의 정보
	}

	public boolean isFatal() {
		return isLevelUP(Level.SEVERE); // Fatal == Level.SEVERE의 정보
	}

	/**
	 * 요청 Request에 등록된 LogLevel로 Log를 기록하는 LOG Level 체크로직 
	 * @param checkLevel
	 * @return
	 */
	private boolean isLevelUP(Level checkLevel) {
		// No logger (an unknown id, or a rule whose handler is missing) passes no check, even under
		// force logging.
		if (getJexLoggerInfo() == null || getJexLoggerInfo().logger == null) return false;

		// Force logging passes every other level check.
		if (JexLogFactory.getInstance().isForceLogging()) return true;

		Level level = getDynamicLogLevel();

		// java.util.logging levels grow with severity. With an effective FINE (500), isInfo (FINE,
		// 500) passes and isDebug (FINER, 400) fails.
		return level != null ? level.intValue() <= checkLevel.intValue() :  getJexLoggerInfo().level.intValue() <= checkLevel.intValue();
	}

	/**
	 * DEBUG Level Log 기록 API
	 * @param log
	 */
	public void debug(String log) {
		if (isDebug()) getJexLoggerInfo().logger.finer(log);
	}
	public void debug(Object...logs) {
		if (isDebug()) getJexLoggerInfo().logger.finer(toString(logs));
	}
	
	/**
	 * INFO Level Log 기록 API
	 * @param log
	 */
	public void info(String log) {
		if (isInfo()) getJexLoggerInfo().logger.fine(log);
	}
	public void info(Object... logs) {
		if (isInfo()) getJexLoggerInfo().logger.fine(toString(logs));
	}

	/**
	 * ERROR Level Log 기록 API
	 * @param log
	 */
	public void error(String log) {
		if (isError()) getJexLoggerInfo().logger.warning(log);
	}
	public void error(Object... logs){
		if (isError()) getJexLoggerInfo().logger.warning(toString(logs));
	}
	public void error(Throwable t) {
		if (isError()){
			//업무 예외로그를 출력하지 않는 기능
			if(JexSystem.isViewBizErrorMsg() == false && JexExceptionManager.isJexBizException(t)) return;
			
			getJexLoggerInfo().logger.warning(StringUtil.toString(t));
		}
	}
	public void error(String log, Throwable t) {
		if (isError()) {
			//업무 예외로그를 출력하지 않는 기능
			if(JexSystem.isViewBizErrorMsg() == false && JexExceptionManager.isJexBizException(t)) return;
			
			StringBuilder sb = new StringBuilder();
			sb.append(log).append(JexUtil.getLineSeparator()).append(StringUtil.toString(t));
			getJexLoggerInfo().logger.warning(sb.toString());
		}
	}

	/**
	 * WARN Level Log 기록 API
	 * @param log
	 */
	public void warn(String log) {
		// String.valueOf turns a null message into the text "null".
		if (isWarn()) getJexLoggerInfo().logger.info(String.valueOf(log));
	}
	public void warn(Object... logs) {
		if (isWarn()) getJexLoggerInfo().logger.info(toString(logs));
	}

	/**
	 * FATAL Level Log 기록 API
	 * @param log
	 */
	public void fatal(String log) {
		if (isFatal()) getJexLoggerInfo().logger.severe(log);
	}
	public void fatal(Throwable t) {
		if (isFatal()) getJexLoggerInfo().logger.severe(StringUtil.toString(t));
	}
	public void fatal(String log, Throwable t) {
		if (isFatal()) {
			StringBuilder sb = new StringBuilder();
			sb.append(log).append(JexUtil.getLineSeparator()).append(StringUtil.toString(t));
			getJexLoggerInfo().logger.severe(sb.toString());
		}
	}
	public void fatal(Object...logs) {
		if (isFatal()) getJexLoggerInfo().logger.severe(toString(logs));
	}
	
	/**
	 * LogRecord 타입의 로그 기록 API
	 * @param log, LogRecord
	 */
	private void logImpl(LogRecord log) {
		// The caller's record is mutated: the public overload sets its level and this method sets
		// its logger name.
		log.setLoggerName(getJexLoggerInfo().logger.getName());
		getJexLoggerInfo().logger.log(log);
	}

	public void debug(LogRecord log) {
		if (isDebug()) {
			log.setLevel(Level.FINER);
			logImpl(log);
		}
	}
	public void info(LogRecord log) {
		if (isInfo()) {
			log.setLevel(Level.FINE);
			logImpl(log);
		}
	}
	public void error(LogRecord log) {
		if (isError()) {
			log.setLevel(Level.WARNING);
			logImpl(log);
		}
	}
	public void warn(LogRecord log) {
		if (isWarn()) {
			log.setLevel(Level.INFO);
			logImpl(log);
		}
	}
	public void fatal(LogRecord log) {
		if (isFatal()) {
			log.setLevel(Level.SEVERE);
			logImpl(log);
		}
	}

	/**
	 * Object 타입의 로그를 String으로 반환. 
	 * @param logs
	 * @return
	 */
	protected String toString(Object... logs){
		// A null array prints "null". Elements are joined with no separator, null elements print
		// "null", and throwables go through StringUtil.toString.
		if (logs == null) return "null";

		StringBuilder sb = new StringBuilder();
		for(Object obj : logs){
			if(obj instanceof Throwable) sb.append(StringUtil.toString((Throwable)obj));
			else sb.append(obj);
		}
		return sb.toString();
	}

}
