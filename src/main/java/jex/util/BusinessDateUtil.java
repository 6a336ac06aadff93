package jex.util;

import java.util.Calendar;

import jex.sys.JexSystem;

/**
 * <pre>
 * 기준년월일을 기준으로 금일/차일/전일/월요일 등 영업일에 대해 정의해 놓은 클래스.
 * </pre>
 */
public abstract class BusinessDateUtil 
{
	/** 영업일 */
	public static final int 	BUSINESS_DAY	= 1;					
	
	/** 휴일(토,일) */
	public static final int 	HOLIDAY			= 2;					
	
	/** 특수휴일 */
	public static final int		EXTRA_HOLIDAY	= 4;
	
	/** 특수영업일 */
	public static final int		HALF_HOLIDAY	= 8;
	
	/**
	 * <pre>
	 * 클래스 매니저에 등록된 영업일 유틸 인스턴스를 제공함.
	 * </pre>
	 * @return BusinessDateUtil
	 */
	public static BusinessDateUtil getInstance()
	{
		// The concrete implementation comes from the class manager, so this class defines only the
		// contract.
		return JexSystem.getClassManager().getBusinessDateUtil();
	}
	
	/**
	 * <pre>
	 * 현재 일자의 영업일 체크.
	 * </pre>
	 * @return 영업일 체크 결과
	 */
	public abstract int getBusinessTypeOfToday();
	
	/**
	 * <pre>
	 * 기준일자(대상)의 영업일 여부.
	 * </pre>
	 * @param strDate 대상 기준 일자 
	 * @return 기준일이 영업일 중 하나를 리턴 (BUSINESS_DAY, HOLIDAY, EXTRA_HOLIDAY, HALF_HOLIDAY)
	 */
	public abstract int getBusinessDayType(String strDate);
	
	/**
	 * <pre>
	 * 기준일자(대상)의 영업일 여부.
	 * </pre>
	 * @param cal  기준 일자(Calendar)
	 * @return 기준일이 영업일 중 하나를 리턴 (BUSINESS_DAY, HOLIDAY, EXTRA_HOLIDAY, HALF_HOLIDAY)
	 */
	public abstract int getBusinessDayType(Calendar cal);
	
	/**
	 * <pre>
	 * 기준일자(대상)부터 
	 * '대상날짜(strDate시점을)부터  days +- 만큼의 영업일을 구해 리턴한다.
	 * </pre>
	 * @param strDate 시작일자
	 * @param nNum  계산할 영업일 수(+,-)
	 * @return strDate부터  days +- 만큼의 영업일의 Date (yyyyMMdd)
	 */
	public abstract String getNextBusinessDate(String strDate, int nNum);
}
