/*
 * Validates, parses, formats and shifts java.util.Date values with Calendar and SimpleDateFormat,
 * making a new formatter or calendar on every call so no state is shared between calls. Text flows
 * through valueOf, which rewrites compact digit strings into dashed form and parses them, and then
 * into format(Date, String), which every format overload and every current-time getter reaches.
 * Errors are mostly swallowed: parsing gives null, formatting gives an empty string, and the
 * Calendar helpers fall back to the current time. The maxDate and chooseDate helpers pick one of
 * two values and return it as text.
 */
package com.hc.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DateUtils {

	/**
	 * Returns true only for a non-null yyyy-M-d string whose day exists in that month. The
	 * leap-year rule applies, so February 29 passes for years like 2000 or 2024 but fails for 1900
	 * or 2023.
	 */
	public static boolean isDateString(String datetime) {
		boolean isDate = false;
		if (datetime != null) {
			// matches() must consume the whole string: exactly four year digits, a month from 1 to
			// 12 with an optional leading zero, and a day of one or two digits.
			Pattern p = Pattern
					.compile("\\d{4}-((0?[1-9])|(1[0-2]))-\\d{1,2}");
			Matcher m = p.matcher(datetime);
			if (m.matches()) {
				String[] dtime = datetime.split("-");
				int y = Integer.valueOf(dtime[0]);
				int mon = Integer.valueOf(dtime[1]);
				int d = Integer.valueOf(dtime[2]);

				if (mon <= 12 && mon >= 1 && d <= 31 && d >= 1) {
					// Only the slot for the parsed month gets a length. The leap-year check below
					// always writes February's slot, but that slot is read only when mon is 2.
					int[] md = new int[12];
					if (mon == 1) {
						md[0] = 31;
					}
					if (mon == 2) { // 平年28天，闰年29天
						md[1] = 28;
					}
					if (mon == 3) {
						md[2] = 31;
					}
					if (mon == 4) {
						md[3] = 30;
					}
					if (mon == 5) {
						md[4] = 31;
					}
					if (mon == 6) {
						md[5] = 30;
					}
					if (mon == 7) {
						md[6] = 31;
					}
					if (mon == 8) {
						md[7] = 31;
					}
					if (mon == 9) {
						md[8] = 30;
					}
					if (mon == 10) {
						md[9] = 31;
					}
					if (mon == 11) {
						md[10] = 30;
					}
					if (mon == 12) {
						md[11] = 31;
					}
					if ((y % 4 == 0 && y % 100 != 0) || (y % 400 == 0)) {
						md[1] = 29;
					}
					if (md[mon-1] >= d) {
						isDate = true;
					}
				}
			}
		}
		return isDate;
	}

	/**
	 * Same day-of-month check as isDateString, but the string must also carry a time after one
	 * whitespace character.
	 */
	public static boolean isDateTimeString(String datetime) {
		boolean isDate = false;
		if (datetime != null) {
			// The time part allows hours 0 to 23, minutes and optional seconds 0 to 59, and hours,
			// minutes and seconds may each drop their leading zero.
			Pattern p = Pattern
					.compile("\\d{4}-((0?[1-9])|(1[0-2]))-\\d{1,2}\\s((0?[0-9])|(1[0-9])|(2[0-3])):([0-5]?[0-9])(:[0-5]?[0-9])?");
			Matcher m = p.matcher(datetime);
			if (m.matches()) {
				// The date part is everything before the whitespace separator.
				String[] dtime = datetime.split("\\s")[0]
						.split("-");
				int y = Integer.valueOf(dtime[0]);
				int mon = Integer.valueOf(dtime[1]);
				int d = Integer.valueOf(dtime[2]);

				if (mon <= 12 && mon >= 1 && d <= 31 && d >= 1) {
					int[] md = new int[12];
					if (mon == 1) {
						md[0] = 31;
					}
					if (mon == 2) { // 平年28天，闰年29天
						md[1] = 28;
					}
					if (mon == 3) {
						md[2] = 31;
					}
					if (mon == 4) {
						md[3] = 30;
					}
					if (mon == 5) {
						md[4] = 31;
					}
					if (mon == 6) {
						md[5] = 30;
					}
					if (mon == 7) {
						md[6] = 31;
					}
					if (mon == 8) {
						md[7] = 31;
					}
					if (mon == 9) {
						md[8] = 30;
					}
					if (mon == 10) {
						md[9] = 31;
					}
					if (mon == 11) {
						md[10] = 30;
					}
					if (mon == 12) {
						md[11] = 31;
					}
					if ((y % 4 == 0 && y % 100 != 0) || (y % 400 == 0)) {
						md[1] = 29;
					}
					if (md[mon-1] >= d) {
						isDate = true;
					}
				}
			}
		}
		return isDate;
	}

	/**
	 * Returns null for null or unparseable input. A string of exactly 8, 12 or 14 digits is
	 * rewritten as yyyy-MM-dd, optionally followed by HH:mm:ss, and passed back into valueOf. The
	 * recursive call then reaches the SimpleDateFormat branch, because the dashes stop the
	 * all-digit pattern from matching.
	 */
	static public Date valueOf(String s) {
		Date dt = null;
		if (s != null) {
			Pattern p1 = Pattern.compile("\\d{8}|\\d{12}|\\d{14}");
			Matcher m1 = p1.matcher(s);
			if (m1.matches()) {
				// For example, 12 digits split as 4+2+2+2+2 become "yyyy-MM-dd HH:mm:00", and an
				// 8-digit value becomes "yyyy-MM-dd", which then gets " 00:00:00" appended.
				switch (s.length()) {
				case 8:
					dt = valueOf(s.substring(0, 4) + "-" + s.substring(4, 6)
							+ "-" + s.substring(6));
					break;
				case 12:
					dt = valueOf(s.substring(0, 4) + "-" + s.substring(4, 6)
							+ "-" + s.substring(6, 8) + " " + s.substring(8, 10)
							+ ":" + s.substring(10, 12) + ":00");
					break;
				case 14:
					dt = valueOf(s.substring(0, 4) + "-" + s.substring(4, 6)
							+ "-" + s.substring(6, 8) + " " + s.substring(8, 10)
							+ ":" + s.substring(10, 12) + ":" + s.substring(12));
					break;
				default:
					break;
				}

			} else {
				// Parsed as yyyy-MM-dd HH:mm:ss. A missing time becomes "
				// 00:00:00". With exactly one colon, ":00" is appended so seconds are present. A
				// string ending in ":" is left unchanged.
				DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				if (s.indexOf(":") == -1) {
					s = s + " 00:00:00";
				} else if (s.indexOf(":") != -1 && !s.endsWith(":")) {
					if (s.substring(s.indexOf(":") + 1).indexOf(":") == -1) {
						s += ":00";
					}
				}
				try {
					// On a ParseException dt stays null, and that null is what callers receive.
					dt = df.parse(s);
				} catch (ParseException e) {
				}
			}
		}
		return dt;
	}

	/**
	 * Any exception from the pattern or the formatting call is caught, and the empty string is
	 * returned instead.
	 */
	public static String format(Date currentTime, String format) {
		String dateString = "";
		try {
			SimpleDateFormat formatter = new SimpleDateFormat(format);
			dateString = formatter.format(currentTime);
		} catch (Exception ex) {
		}
		return dateString;
	}

	/**
	 * The text goes through valueOf first, so an unparseable string passes a null Date on to
	 * format(Date, String).
	 */
	public static String format(String currentTime, String format) {
		return format(DateUtils.valueOf(currentTime), format);
	}

	public static String format(long millSecondTime, String format) {
		return format(DateUtils.toDate(millSecondTime), format);
	}

	public static Date toDate(long millSecondTime) {
		Calendar cd = Calendar.getInstance();
		cd.setTimeInMillis(millSecondTime);
		return cd.getTime();
	}

	/**
	 * These getters format the moment of the call in the device's default time zone. Each one
	 * differs only in its pattern.
	 */
	public static String getDate() {
		return format(new Date(), "yyyy-MM-dd");
	}

	public static String getDate8() {
		return format(new Date(), "yyyyMMdd");
	}

	public static String getDateTime() {
		return format(new Date(), "yyyy-MM-dd HH:mm:ss");
	}

	public static String getDateTime14() {
		return format(new Date(), "yyyyMMddHHmmss");
	}

	public static String getintDateTime() {
		return format(new Date(), "yyyy-MM-dd HH:mm");
	}

	public static String getTime() {
		return format(new Date(), "HH:mm:ss");
	}

	public static String getintTime() {
		return format(new Date(), "HH:mm");
	}

	// 取当前年

	public static int getYear() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		return calendar.get(Calendar.YEAR);
	}

	/**
	 * If setTime throws, for example on a null argument, the calendar keeps the current time from
	 * getInstance, so the current year is returned. getMonth(Date) and getDay(Date) fall back the
	 * same way.
	 */
	public static int getYear(Date datetime) {
		Calendar calendar = Calendar.getInstance();
		try {
			calendar.setTime(datetime);
		} catch (Exception e) {
		}
		return calendar.get(Calendar.YEAR);
	}

	public static int getMonth() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		// Calendar months start at 0, so 1 is added to give 1 to 12.
		return (calendar.get(Calendar.MONTH) + 1);
	}

	public static int getMonth(Date datetime) {
		Calendar calendar = Calendar.getInstance();
		try {
			calendar.setTime(datetime);
		} catch (Exception e) {
		}
		return (calendar.get(Calendar.MONTH) + 1);
	}

	public static int getDay() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		return calendar.get(Calendar.DATE);
	}

	public static int getDay(Date datetime) {
		Calendar calendar = Calendar.getInstance();
		try {
			calendar.setTime(datetime);
		} catch (Exception e) {
		}
		return calendar.get(Calendar.DATE);
	}

	/**
	 * A null calendar makes getTime throw, and the current time is returned instead.
	 */
	public static Date getDateFromCalendar(Calendar calendar) {
		Date value;
		try {
			value = calendar.getTime();
		} catch (Exception e) {
			value = new Date();
		}

		return value;
	}

	public static Calendar getCalendarFromDate(Date datetime) {
		Calendar calendar = Calendar.getInstance();
		try {
			calendar.setTime(datetime);
		} catch (Exception e) {
		}

		return calendar;
	}

	/**
	 * Positive when d1 is later. Integer division truncates toward zero, so 36 hours gives 1 day
	 * and -36 hours gives -1. A day counts as exactly 86,400,000 ms.
	 */
	public static long getDaysInterval(Date d1, Date d2) {
		long days = (d1.getTime() - d2.getTime()) / (1000 * 60 * 60 * 24);

		return days;
	}

	/**
	 * Truncates toward zero in the same way, so 1,999 ms gives 1 second.
	 */
	public static long getSecondsInterval(Date d1, Date d2) {
		long seconds = (d1.getTime() - d2.getTime()) / 1000;
		return seconds;
	}

	public static Date addYears(Date dat, int num) {
		Calendar calendar = getCalendarFromDate(dat);
		calendar.add(Calendar.YEAR, num);

		return getDateFromCalendar(calendar);
	}

	/**
	 * Calendar.add clamps the day of the month, so adding one month to January 31 gives the last
	 * day of February. Because of getCalendarFromDate, a null dat shifts from the current time.
	 */
	public static Date addMonths(Date dat, int num) {
		Calendar calendar = getCalendarFromDate(dat);
		calendar.add(Calendar.MONTH, num);

		return getDateFromCalendar(calendar);
	}

	public static Date addDays(Date dat, int num) {
		Calendar calendar = getCalendarFromDate(dat);
		calendar.add(Calendar.DATE, num);

		return getDateFromCalendar(calendar);
	}

	public static Date addHours(Date dat, int num) {
		Calendar calendar = getCalendarFromDate(dat);
		calendar.add(Calendar.HOUR_OF_DAY, num);

		return getDateFromCalendar(calendar);
	}

	public static Date addMinutes(Date dat, int num) {
		Calendar calendar = getCalendarFromDate(dat);
		calendar.add(Calendar.MINUTE, num);

		return getDateFromCalendar(calendar);
	}

	public static Date addSeconds(Date dat, int num) {
		Calendar calendar = getCalendarFromDate(dat);
		calendar.add(Calendar.SECOND, num);

		return getDateFromCalendar(calendar);
	}

	// format influence on result
	public static String maxDate(String Date1, String Date2) {
		// Both inputs are trimmed. A blank side yields the other, and two blanks yield "". The
		// original trimmed text is returned, never a reformatted one.
		String return_date = EcsStringUtils.trim(Date1);
		String return_date2 = EcsStringUtils.trim(Date2);

		if (EcsStringUtils.isNullorWhiteSpace(return_date)
				&& EcsStringUtils.isNullorWhiteSpace(return_date2))
			return_date = "";
		else if (EcsStringUtils.isNullorWhiteSpace(return_date)
				&& !EcsStringUtils.isNullorWhiteSpace(return_date2))
			return_date = return_date2;
		else if (!EcsStringUtils.isNullorWhiteSpace(return_date)
				&& EcsStringUtils.isNullorWhiteSpace(return_date2))
			return_date = return_date;
		else {
			// DateFormat.parse(String) reads from the start and ignores trailing text, so only the
			// leading yyyy-MM-dd part is compared. A side that fails to parse loses to one that
			// parses.
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			Date d1 = null;
			Date d2 = null;
			try {
				d1 = df.parse(return_date);
			} catch (ParseException pe) {
				System.out.println(pe.toString());
			}
			try {
				d2 = df.parse(return_date2);
			} catch (ParseException pe) {
				System.out.println(pe.toString());
			}
			if (d1 == null && d2 == null)
				return_date = "";
			else if (d1 != null && d2 == null)
				return_date = return_date;
			else if (d1 == null && d2 != null)
				return_date = return_date2;
			else {
				// after() is strict, so when both sides hold the same day the second string is
				// returned.
				if (d1.after(d2))
					return_date = return_date;
				else
					return_date = return_date2;
			}
		}
		return return_date;
	}

	/**
	 * Returns the later Date as a 14-digit yyyyMMddHHmmss string; equal dates return Date2's text.
	 * A single null side yields the other date, and two nulls yield "".
	 */
	public static String maxDate(Date Date1, Date Date2) {
		String return_date;
		if (Date1 == null && Date2 == null)
			return_date = "";
		else if (Date1 != null && Date2 == null)
			return_date = DateUtils.format(Date1, "yyyyMMddHHmmss");
		else if (Date1 == null && Date2 != null)
			return_date = DateUtils.format(Date2, "yyyyMMddHHmmss");
		else {
			if (Date1.after(Date2))
				return_date = DateUtils.format(Date1, "yyyyMMddHHmmss");
			else
				return_date = DateUtils.format(Date2, "yyyyMMddHHmmss");
		}
		return return_date;
	}

	// 优先返回第一个日期，第一个为空时返回第二个
	public static String chooseDate(Date Date1, Date Date2) {
		// The chosen date is returned as a 14-digit yyyyMMddHHmmss string.
		String return_date;
		if (Date1 == null && Date2 == null)
			return_date = "";
		else if (Date1 == null && Date2 != null)
			return_date = DateUtils.format(Date2, "yyyyMMddHHmmss");
		else
			return_date = DateUtils.format(Date1, "yyyyMMddHHmmss");
		return return_date;
	}

	/**
	 * Spins on the calling thread without sleeping until at least the given number of whole
	 * seconds have passed. A value of zero or less returns on the first check.
	 */
	public static void timeOut(long seconds) {
		Date time_start = new Date();
		while (true) {
			Date time_cur = new Date();
			long time = getSecondsInterval(time_cur, time_start);
			// The absolute value means a clock that moves backwards still counts toward the
			// timeout.
			time = Math.abs(time);
			if (time >= seconds)
				break;
		}
	}

	/**
	 * 长整形时间转换成字符串时间
	 * 
	 * @param timeDate 毫秒时间戳
	 * @return 格式化后的日期字符串
	 */
	public static String longToDate(long timeDate) {
		// The millisecond value is formatted as yyyy-MM-dd in the default time zone. If formatting
		// throws, the fixed placeholder text is returned.
		Date date = new Date(timeDate);
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String formatDate = "formatErro";
		try {
			formatDate = simpleDateFormat.format(date);
		} catch (Exception e) {
		}
		return formatDate;
	}
	
	/**
	 * 产生用于表格显示的时间
	 * @param time, 单位是毫秒
	 * @return HH:mm
	 */
	public static String obtainTimeString(long time) {
		
		//小时
		StringBuilder hour = new StringBuilder(String.valueOf( time / (1000 * 60 * 60) ));
		// Hours are total hours, not wrapped at 24, and leftover seconds are dropped. For example,
		// 5,430,000 ms gives "01:30", and 90,000,000 ms gives "25:00".
		if(hour.length() == 1) {
			hour.insert(0, "0");
		}
		
		//分钟
		StringBuilder min = new StringBuilder(String.valueOf( time % (1000 * 60 * 60) / (1000 * 60) ));
		if(min.length() == 1) {
			min.insert(0, "0");
		}
		
		return hour.append(":").append(min.toString()).toString();

	}

}
