/*
 * Classifies a day by weekday alone: Sunday is HOLIDAY, Saturday is HALF_HOLIDAY and every other
 * day is BUSINESS_DAY. getNextBusinessDate shifts by period days and, while it lands on a HOLIDAY,
 * keeps stepping one more day in the direction of period. A Saturday can therefore be returned.
 */
package jex.util;

import java.util.Calendar;

public class JexDefaultBusinessDateUtil extends BusinessDateUtil {
	@Override
	public int getBusinessDayType(String input) {
		return getBusinessDayType(DateTime.getInstance().getCalendar(input));
	}

	@Override
	public int getBusinessTypeOfToday() {
		return getBusinessDayType(DateTime.getInstance().getDate("YYYYMMDD"));
	}

	@Override
	public String getNextBusinessDate(String day, int period) {
		// For example, period 1 from a Saturday lands on Sunday, so nValue becomes 2 and Monday is
		// returned. Period -1 from a Monday lands on Sunday and then steps back to Saturday.
		// Period 0 steps forward.
		String strResult = DateTime.getInstance().getDate(day, "YYYYMMDD", 'D',
				period);

		int nType = getBusinessDayType(strResult);
		int nValue = period;

		// type 2: holiday
		while (nType == HOLIDAY) {
			if (period >= 0) {
				nValue++;
			} else {
				nValue--;
			}

			strResult = DateTime.getInstance().getDate(day, "YYYYMMDD", 'D',
					nValue);

			nType = getBusinessDayType(strResult);
		}

		return strResult;
	}

	// 1: weekday, 2: Sunday, 8: Saturday
	@Override
	public int getBusinessDayType(Calendar cal) {
		int week_day = cal.get(Calendar.DAY_OF_WEEK);

		int result = BUSINESS_DAY;

		if (week_day == Calendar.SUNDAY) {
			result = HOLIDAY;
		} else if (week_day == Calendar.SATURDAY) {
			result = HALF_HOLIDAY;
		}

		return result;
	}
}
