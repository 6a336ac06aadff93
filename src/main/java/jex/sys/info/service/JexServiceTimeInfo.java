/*
 * Decides whether a service may run at the current clock time, using HHMMSS integers. The parser
 * reads the config flag: "y" builds one window for every day, and "h" builds separate windows for
 * business days, half days, holidays and Sundays. isValidServiceTime picks the window for today's
 * business-day type and checks the current time against it with inclusive bounds. A value of -1
 * marks a bound that is not set.
 */
package jex.sys.info.service;

import java.io.File;
import java.util.Calendar;

import jex.util.BusinessDateUtil;
import jex.util.DateTime;
import jex.util.JexDefaultBusinessDateUtil;
import jex.util.JexUtil;
import jex.util.StringUtil;
import jex.util.config.impl.JexConfig;
import jex.util.config.impl.JexXMLConfig;

public class JexServiceTimeInfo {

	
	public static JexServiceTimeInfo parserJexServiceTimeInfo(JexConfig config){
		JexServiceTimeInfo result = null;
		String strCtrlYn = config.get("jex", "svc_time_ctrl_yn");
		// A flag other than "y" or "h", or a missing flag, returns null, which means no time
		// control.
		if("y".equalsIgnoreCase(strCtrlYn)){
			// Colons are removed, so "09:00:00" becomes 90000; a missing start gives 0 and a
			// missing end gives 240000.
			result = new JexServiceTimeInfo(JexUtil.toInt(StringUtil.replace(config.get("jex", "svc_str_tm"), ":", ""), 0)
											,JexUtil.toInt(StringUtil.replace(config.get("jex", "svc_end_tm"), ":", ""), 240000)
											,config.get("jex", "svc_tm_msg"));
		}else if("h".equalsIgnoreCase(strCtrlYn)){
			// Holiday values are passed before Sunday values to match the constructor's parameter
			// order.
			result = new JexServiceTimeInfo(JexUtil.toInt(StringUtil.replace(config.get("jex", "svc_biz_day_str_tm"), ":", ""), 0)
											,JexUtil.toInt(StringUtil.replace(config.get("jex", "svc_biz_day_end_tm"), ":", ""), 240000)
											
											,JexUtil.toInt(StringUtil.replace(config.get("jex", "svc_half_day_str_tm"), ":", ""), 0)
											,JexUtil.toInt(StringUtil.replace(config.get("jex", "svc_half_day_end_tm"), ":", ""), 240000)
											
											,JexUtil.toInt(StringUtil.replace(config.get("jex", "svc_holy_day_str_tm"), ":", ""), 0)
											,JexUtil.toInt(StringUtil.replace(config.get("jex", "svc_holy_day_end_tm"), ":", ""), 240000)
											
											,JexUtil.toInt(StringUtil.replace(config.get("jex", "svc_sun_day_str_tm"), ":", ""), 0)
											,JexUtil.toInt(StringUtil.replace(config.get("jex", "svc_sun_day_end_tm"), ":", ""), 240000)
											
											,config.get("jex", "svc_tm_msg"));
		}
		return result;
	}
	
	private int _nStartTime = -1;
	private int _nEndTime = -1;
	
	private int _nDayStartTime = -1;
	private int _nDayEndTime = -1;
	
	
	private int _nHalfStartTime = -1;
	private int _nHalfEndTime = -1;
	
	private int _nSunStart = -1;
	private int _nSunEnd = -1;
	
	private int _nHoliStart = -1;
	private int _nHoliEnd = -1;
	
	
	private String _strErrorMsg = null;
	
	public JexServiceTimeInfo(int startTime, int endTime, String errMsg){
		_nStartTime = startTime;
		_nEndTime = endTime;
		_strErrorMsg = errMsg;
	}
	
	/**
	 * Sunday bounds stay -1 here, so a Sunday falls back to the holiday window.
	 */
	public JexServiceTimeInfo(int dayStartTime, int dayEndTime
								, int halfStartTime, int halfEndTime
								, int holiStart, int holiEnd
								, String errMsg){
		_nDayStartTime = dayStartTime;
		_nDayEndTime = dayEndTime;
		_nHalfStartTime = halfStartTime;
		_nHalfEndTime = halfEndTime;
		_nHoliStart = holiStart;
		_nHoliEnd = holiEnd;
		_strErrorMsg = errMsg;
	}
	
	public JexServiceTimeInfo(int dayStartTime, int dayEndTime
								, int halfStartTime, int halfEndTime
								, int holiStart, int holiEnd
								, int sunStart, int sunEnd
								, String errMsg){
		_nDayStartTime = dayStartTime;
		_nDayEndTime = dayEndTime;
		_nHalfStartTime = halfStartTime;
		_nHalfEndTime = halfEndTime;
		_nHoliStart = holiStart;
		_nHoliEnd = holiEnd;
		_nSunStart = sunStart;
		_nSunEnd = sunEnd;
		_strErrorMsg = errMsg;
	}
	
	public int getStartTime(){
		return _nStartTime;
	}
	
	public int getEndTime(){
		return _nEndTime;
	}
	
	public int getDayStartTime(){
		return _nDayStartTime;
	}
	
	public int getDayEndTime(){
		return _nDayEndTime;
	}
	
	public int getHalfStartTime(){
		return _nHalfStartTime;
	}
	
	public int getHalfEndTime(){
		return _nHalfEndTime;
	}
	
	public int getHoliStart(){
		return _nHoliStart;
	}
	
	public int getHoliEnd(){
		return _nHoliEnd;
	}
	
	public int getSunStart(){
		return _nSunStart;
	}
	
	public int getSunEnd(){
		return _nSunEnd;
	}
	
	public String getErrorMsg(){
		return _strErrorMsg;
	}
	
	public String getTimeErrorMessage(){
		return _strErrorMsg;
	}
	
	public boolean isValidServiceTime() {
		int nStart = -1;
		int nEnd = -1;
		
		// A single all-day window, when set, overrides the per-day-type windows.
		if(_nStartTime != -1){ 
			nStart = _nStartTime;
			nEnd = _nEndTime;
		}else{
			BusinessDateUtil dateUtil = new JexDefaultBusinessDateUtil();
			if(dateUtil != null){
				int nType = dateUtil.getBusinessTypeOfToday();
				// 1: 평일, 8: 토요일(반일)
				if(nType == BusinessDateUtil.BUSINESS_DAY){
					nStart = _nDayStartTime;
					nEnd = _nDayEndTime;
				}else if(nType == BusinessDateUtil.HALF_HOLIDAY){
					nStart = _nHalfStartTime;
					nEnd = _nHalfEndTime;
				}else{
					// The Sunday window applies only when both of its bounds are set; the day of
					// the week is taken from the transaction day.
					if(_nSunStart != -1 && _nSunEnd != -1){
						Calendar cal = DateTime.getInstance().getTransactionDay();
						if(cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY){
							nStart = _nSunStart;
							nEnd = _nSunEnd;
						}else{
							nStart = _nHoliStart;
							nEnd = _nHoliEnd;
						}
					}else{
						nStart = _nHoliStart;
						nEnd = _nHoliEnd;
					}
				}
			}
		}
		
		// With no bounds for the chosen day type, the service is always allowed.
		if(nStart == -1 && nEnd == -1){
			return true;
		}
		
		// At 14:30:05 nTime is 143005, which passes a 90000–180000 window; an end of 0 blocks
		// every time except exactly 000000.
		int nTime = StringUtil.toInt(DateTime.getInstance().getDate("hh24miss"));
		// && binds tighter than ||, so each bound is only checked when it is set.
		if(nStart != -1 && nTime < nStart
			|| nEnd != -1 && nTime > nEnd){
			return false;
		}
		return true;
	}
	
	
	public boolean isCtrlYn(){
		// Control counts as on when either the single window or the per-day-type windows were
		// configured.
		if(_nStartTime == -1 && _nDayStartTime == -1){
			return false;
		}
		
		return true;
	}
	
	
	
	
	
	/**
	 * Loads a config file from a fixed local path, prints whether now is inside the window, and
	 * then describes each window.
	 */
	public static void main(String[] args) throws Throwable{
		JexXMLConfig config = new JexXMLConfig(new File("C:\\Jex\\Project\\01. Jex_Core2.0_B\\config\\svc.xml"), true);
		
		JexServiceTimeInfo info = JexServiceTimeInfo.parserJexServiceTimeInfo(config);
		System.out.println(info.isValidServiceTime());
		if(info.isCtrlYn()){
			if(info.getStartTime() != -1){
				System.out.println(" " + info.getStartTime() + "시에서 " + info.getEndTime() + " 까지");
			}else{
				if(info.getDayStartTime() != -1){
					// An end time of 0 is reported as closed for that day type, matching the
					// near-total block in isValidServiceTime.
					if(info.getDayEndTime() == 0){
						System.out.println("평일 사용불가");
					}else{
						System.out.println("평일 " + info.getDayStartTime() + "시에서 " + info.getDayEndTime() + " 까지");
					}
				
					if(info.getHalfEndTime() == 0){
						System.out.println("토요일 사용불가");
					}else{
						System.out.println("토요일 " + info.getHalfStartTime() + "시에서 " + info.getHalfEndTime() + " 까지");
					}
					if(info.getSunEnd() == 0){
						System.out.println("일요일 사용불가");					
					}else{
						System.out.println("일요일 " + info.getSunStart() + "시에서 " + info.getSunEnd() + " 까지");					
					}
					
					if(info.getHoliEnd() == 0){
						System.out.println("공휴일 사용불가");
					}else{
						System.out.println("공휴일 " + info.getHoliStart() + "시에서 " + info.getHoliEnd() + " 까지");
					}
				}
			}
		}
	}
}
