/*
 * Forwards service and transaction start, end, I/O and error log calls to one IJexSystemLogger
 * taken from the JexSystem class manager when the class is loaded. Each method checks isEnable
 * first and does nothing when no logger was obtained or the logger reports itself disabled. Any
 * Throwable from the logger is printed and swallowed, so a logging failure is not passed to the
 * caller.
 */
package jex.log;

import jex.data.JexData;
import jex.sys.JexSystem;
import jex.sys.info.service.JexServiceInfo;

/**
 * 서비스 및 거래 단위의 시스템 로그를 IJexSystemLogger를 통해 기록하는 관리 클래스
 * 
 */
public class JexSystemLoggerManager {

	/**
	 * Assigned only in the static block; it stays null when the class manager is absent at load
	 * time, and nothing retries later.
	 */
	private static IJexSystemLogger LOG = null;
	
	static{
		if(JexSystem.getClassManager() != null) LOG = JexSystem.getClassManager().getSystemLogger();
	}

	/**
	 * True only when a logger exists and its own isEnable returns true; the null check keeps the
	 * forwarding methods from dereferencing a missing logger.
	 */
	public static boolean isEnable() {
		if(LOG != null && LOG.isEnable()) return true;
		return false;
	}

	public static void makeServiceStrLog(String trscKindCd, JexServiceInfo serviceInfo, JexData data){
		try {
			if(!isEnable()) return;
			LOG.makeServiceStrLog(trscKindCd, serviceInfo, data);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
	
	public static void makeServiceEndLog(String trscKindCd, JexServiceInfo serviceInfo, Object result, long achvDrtm){
		try {
			if(!isEnable()) return;
			LOG.makeServiceEndLog(trscKindCd, serviceInfo, result, achvDrtm);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
	
	/**
	 * The end-log overloads take either a result object or a response code and message, together
	 * with achvDrtm, and pass them through unchanged.
	 */
	public static void makeServiceEndLog(String trscKindCd, JexServiceInfo serviceInfo, String rspsCd, String rspsMsg, long achvDrtm){
		try {
			if(!isEnable()) return;
			LOG.makeServiceEndLog(trscKindCd, serviceInfo, rspsCd, rspsMsg, achvDrtm);
		} catch (Throwable t) {
			t.printStackTrace(); 
		}
	}
	
	public static void makeTrscStrLog(String trscKindCd, JexData data){
		try {
			if(!isEnable()) return;
			LOG.makeTrscStrLog(trscKindCd, data);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
	
	public static void makeTrscEndLog(String trscKindCd, JexData input, Object result, long achvDrtm){
		try {
			if(!isEnable()) return;
			LOG.makeTrscEndLog(trscKindCd, input, result, achvDrtm);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	public static void makeTrscEndLog(String trscKindCd, JexData input, String rspsCd, String respMsg, long achvDrtm){
		try {
			if(!isEnable()) return;
			LOG.makeTrscEndLog(trscKindCd, input, rspsCd, respMsg, achvDrtm);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
	
	public static void makeTrscIOLog(String trscKindCd, String ioDvCd, JexData input){
		try {
			if(!isEnable()) return;
			LOG.makeTrscIOLog(trscKindCd, ioDvCd, input);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
	
	/**
	 * Unlike the other makeTrscIOLog overload, this one passes an id alongside the I/O division
	 * code and the log data.
	 */
	public static void makeTrscIOLog(String trscKindCd, String ioDvCd, String id, JexData logData){
		try {
			if(!isEnable()) return;
			LOG.makeTrscIOLog(trscKindCd, ioDvCd, id, logData);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
	
	public static void makeTrscErrLog(String trscKindCd, String id, String imgLog){
		try {
			if(!isEnable()) return;
			LOG.makeTrscErrLog(trscKindCd, id, imgLog);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
}
