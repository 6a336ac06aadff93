package jex.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Date text in Oracle-style patterns, case-insensitive: YYYY, YY, MM (month), DD, HH24, HH (12h),
 * MI (minute), SS, MS (milliseconds); anything else is literal. e.g. "YYYY/MM/DD HH24:MI:SS:MS".
 */
public class DateTime {

	private static final DateTime _instance = new DateTime();

	private static final String[][] TOKENS = { { "YYYY", "yyyy" }, { "HH24", "HH" }, { "YY", "yy" }, { "MI", "mm" },
			{ "MS", "SSS" }, { "MM", "MM" }, { "DD", "dd" }, { "SS", "ss" }, { "HH", "hh" } };

	private final Map<String, String> _mapPattern = new ConcurrentHashMap<String, String>();

	private DateTime() {
	}

	public static DateTime getInstance() {
		return _instance;
	}

	/** Now, in format. */
	public String getDate(String format) {
		return getDate(System.currentTimeMillis(), format);
	}

	/** Now (system clock), in format. */
	public String getSysDate(String format) {
		return getDate(System.currentTimeMillis(), format);
	}

	public String getDate(long millis, String format) {
		return getFormat(format).format(new Date(millis));
	}

	/**
	 * day (in format) moved by amount of field: 'Y' years, 'M' months, 'D' days; result in format.
	 */
	public String getDate(String day, String format, char field, int amount) {
		SimpleDateFormat sdf = getFormat(format);
		Calendar cal = Calendar.getInstance();
		try {
			cal.setTime(sdf.parse(day));
		} catch (ParseException e) {
			throw new IllegalArgumentException("date [" + day + "] does not match [" + format + "]", e);
		}
		switch (Character.toUpperCase(field)) {
		case 'Y': cal.add(Calendar.YEAR, amount); break;
		case 'M': cal.add(Calendar.MONTH, amount); break;
		case 'D': cal.add(Calendar.DATE, amount); break;
		default: throw new IllegalArgumentException("unknown field [" + field + "]");
		}
		return sdf.format(cal.getTime());
	}

	/** Calendar from the digits of yyyymmdd[hh24mi[ss[ms]]]; other characters are ignored. */
	public Calendar getCalendar(String date) {
		String s = date == null ? "" : date.replaceAll("[^0-9]", "");
		if (s.length() < 8) throw new IllegalArgumentException("not a date [" + date + "]");
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.setLenient(false);
		cal.set(num(s, 0, 4), num(s, 4, 6) - 1, num(s, 6, 8), num(s, 8, 10), num(s, 10, 12), num(s, 12, 14));
		cal.set(Calendar.MILLISECOND, num(s, 14, 17));
		cal.getTimeInMillis();
		return cal;
	}

	/** Days from from to to (both yyyymmdd...); negative when to is earlier. */
	public long getDayBetween(String from, String to) {
		Calendar c1 = getCalendar(from);
		Calendar c2 = getCalendar(to);
		return ChronoUnit.DAYS.between(LocalDate.of(c1.get(Calendar.YEAR), c1.get(Calendar.MONTH) + 1, c1.get(Calendar.DATE)),
				LocalDate.of(c2.get(Calendar.YEAR), c2.get(Calendar.MONTH) + 1, c2.get(Calendar.DATE)));
	}

	/** Calendar of the current transaction day (now). */
	public Calendar getTransactionDay() {
		return Calendar.getInstance();
	}

	private static int num(String s, int begin, int end) {
		return s.length() >= end ? Integer.parseInt(s.substring(begin, end)) : 0;
	}

	private SimpleDateFormat getFormat(String format) {
		String strPattern = _mapPattern.get(format);
		if (strPattern == null) {
			strPattern = toPattern(format);
			_mapPattern.put(format, strPattern);
		}
		SimpleDateFormat sdf = new SimpleDateFormat(strPattern);
		sdf.setLenient(false);
		return sdf;
	}

	/** Oracle-style pattern to a SimpleDateFormat pattern, literals quoted. */
	private static String toPattern(String format) {
		StringBuilder sb = new StringBuilder();
		StringBuilder sbLiteral = new StringBuilder();
		String upper = format.toUpperCase();
		int i = 0;
		next: while (i < format.length()) {
			for (String[] token : TOKENS) {
				if (upper.startsWith(token[0], i)) {
					if (sbLiteral.length() > 0) {
						sb.append('\'').append(sbLiteral.toString().replace("'", "''")).append('\'');
						sbLiteral.setLength(0);
					}
					sb.append(token[1]);
					i += token[0].length();
					continue next;
				}
			}
			sbLiteral.append(format.charAt(i++));
		}
		if (sbLiteral.length() > 0) sb.append('\'').append(sbLiteral.toString().replace("'", "''")).append('\'');
		return sb.toString();
	}
}
