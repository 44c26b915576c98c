/*
 * Converts between date strings and Date objects and turns timestamps into short display labels.
 * Shared static formatters with fixed patterns, some tied to the default locale, serve the
 * formatting helpers. Parse-based helpers such as addDays and toChineseMonthDay go through
 * parseDate, which returns null instead of throwing on bad input. Day arithmetic relies on
 * Calendar carrying over month and year boundaries. The two relative formatters compare a Date
 * with the current clock and choose a label by elapsed time and calendar day.
 */
package com.zentezo.safeschool.utils;

import android.annotation.SuppressLint;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DateUtils {

	private static DateFormat timeFormat = new SimpleDateFormat("HH:mm");
	private static DateFormat dateTimeFormatCn = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
	private static DateFormat monthDayTimeFormatCn = new SimpleDateFormat("MM月dd日 HH:mm");
	private static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
	private static DateFormat monthDayFormat = new SimpleDateFormat("MM-dd", Locale.getDefault());
	private static DateFormat hourMinuteFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
	private static DateFormat monthDayTimeFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
	private static DateFormat yearFormat = new SimpleDateFormat("yyyy", Locale.getDefault());

	/**
	 * Current local time as yyyy-MM-dd HH:mm:ss, using a new formatter on each call.
	 */
	public static String getCurrentDateTime() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		String str = formatter.format(cal.getTime());
		return str;
	}

	/**
	 * Month is 1-based and is the only part padded: 7 becomes "07" while 12 stays "12", and the
	 * year is appended as is.
	 */
	public static String formatYearMonth(int year, int month) {
		return year + "-" + (month < 10 ? "0" + month : month);
	}

	/**
	 * Input must be yyyy-MM-dd. Calendar applies the offset with month and year carry-over, so
	 * adding 1 to day 31 of month 01 gives month 02, day 01, and a negative count goes back.
	 */
	public static String addDays(String nowDate, int addDays) {
		String str = null;
		Date add_time = DateUtils.parseDate(nowDate, "yyyy-MM-dd");
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(add_time);
		// 加上指定天数
		calendar.add(Calendar.DATE, addDays);
		int year = calendar.get(Calendar.YEAR);
		// Calendar months are 0-based, so 1 is added before padding.
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		str = formatYearMonth(year, month) + "-" + (day < 10 ? "0" + day : day);
		return str;
	}

	public static String formatDate(DateFormat format, Date date) {
		return format.format(date);
	}

	/**
	 * Returns null for a null date; otherwise the first matching branch below picks the label.
	 */
	public static String formatChatTime(Date date) {
		if (date == null) {
			return null;
		}
		String result = null;
		long now = System.currentTimeMillis();
		long msgTime = date.getTime();
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(now);
		int cur_year = cal.get(Calendar.YEAR);
		int cur_day = cal.get(Calendar.DAY_OF_MONTH);
		int cur_hour = cal.get(Calendar.HOUR_OF_DAY);
		// Elapsed milliseconds, negative when the date is in the future.
		long time_dis = now - msgTime;
		cal.setTimeInMillis(msgTime);
		int msg_year = cal.get(Calendar.YEAR);
		int msg_month = cal.get(Calendar.MONTH) + 1;
		String msg_month_str = msg_month >= 10 ? String.valueOf(msg_month) : "0" + msg_month;
		int msg_day = cal.get(Calendar.DAY_OF_MONTH);
		String msg_day_str = msg_day >= 10 ? String.valueOf(msg_day) : "0" + msg_day;
		int msg_hour = cal.get(Calendar.HOUR_OF_DAY);
		String msg_hour_str = msg_hour >= 10 ? String.valueOf(msg_hour) : "0" + msg_hour;
		int msg_minute = cal.get(Calendar.MINUTE);
		String msg_minute_str = msg_minute >= 10 ? String.valueOf(msg_minute) : "0" + msg_minute;

		StringBuilder sb = new StringBuilder();
		// 年份不同则显示年
		boolean hasPrefix = false;
		// Only an earlier year adds the year prefix, and then the result is yyyy-MM-dd with no
		// time.
		if (cur_year > msg_year) {
			sb.append(msg_year).append("-");
			hasPrefix = true;
		}
		sb.append(msg_month_str).append("-").append(msg_day_str);
		if (hasPrefix) {
			return sb.toString();
		} else if (time_dis >= 172800000 || (time_dis > 86400000 && cur_hour < Integer.valueOf(msg_hour_str))) {
			return sb.toString();
		} else if (time_dis < 86400000 && cur_day == msg_day) {
			if (time_dis >= 1000 * 60 * 60) {
				return "今天" + msg_hour_str + ":" + msg_minute_str;
			} else if (time_dis >= 1000 * 60) {
				return (time_dis / (60 * 1000)) + "分钟前";
			} else {
				return "刚刚";
			}
		} else {
			// Every remaining case gets the yesterday prefix with HH:mm.
			return "昨天" + msg_hour_str + ":" + msg_minute_str;
		}

	}

	@SuppressLint("SimpleDateFormat")
	public static String formatWithPattern(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * Creates a new formatter for each call. On a parse error it prints the trace and returns
	 * null, so callers must handle null.
	 */
	public static Date parseDate(String dateStr, String pattern) {
		DateFormat dateFormat = new SimpleDateFormat(pattern);
		Date dateTime = null;
		try {
			dateTime = dateFormat.parse(dateStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return dateTime;
	}

	/**
	 * Expects "MM-dd" and returns {month, day}, dropping one leading zero from the day only:
	 * "03-05" gives {"03", "5"}. Null input gives {null, null}. Input without a dash fails inside
	 * the swallowed try and leaves day null.
	 */
	public static String[] splitMonthDay(String mmdd) {
		String month = null;
		String day = null;
		try {
			if (mmdd != null) {
				month = mmdd.split("-")[0];
				day = mmdd.split("-")[1].toCharArray()[0] == '0' ? "" + mmdd.split("-")[1].toCharArray()[1] : mmdd.split("-")[1];
			}
		} catch (Exception e) {
		}
		return new String[] { month, day };
	}

	/**
	 * 24-hour hour of day without padding, such as "7".
	 */
	public static String getCurrentHour() {
		long cur_time = System.currentTimeMillis();
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(cur_time);
		int cur_hour = cal.get(Calendar.HOUR_OF_DAY);
		return String.valueOf(cur_hour);
	}

	/**
	 * Turns yyyy-MM-dd into unpadded month and day numbers joined by the month and day characters,
	 * so month 03 day 05 become 3 and 5.
	 */
	public static String toChineseMonthDay(String yyyyMMdd) {
		Date date = parseDate(yyyyMMdd, "yyyy-MM-dd");
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		String month = String.valueOf(calendar.get(Calendar.MONTH) + 1);
		String day = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH) + "日");
		return month + "月" + day;
	}

	/**
	 * Parses and formats with the same pattern, so the result keeps the input's format.
	 */
	public static String minusOneDay(String dateStr, String format) {
		Calendar calendar = Calendar.getInstance();
		Date date = null;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			date = sdf.parse(dateStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		calendar.setTime(date);
		// The lenient default Calendar resolves day 0 to the last day of the previous month, so
		// stepping back across a month edge works.
		int day = calendar.get(Calendar.DAY_OF_MONTH) - 1;
		calendar.set(Calendar.DAY_OF_MONTH, day);
		return new SimpleDateFormat(format).format(calendar.getTime());
	}

	/**
	 * Returns an empty string for null. Otherwise the first rule that matches applies: future
	 * dates as MM-dd, other years as yyyy-MM-dd, older than 48 hours as MM-dd HH:mm, an earlier
	 * day with a day prefix, today but over five hours ago as HH:mm, and otherwise relative
	 * minutes or hours.
	 */
	public static String formatRelativeTime(Date date) {
		String dateStr = "";
		if (date != null) {
			Date nowDate = new Date();
			String dateYear = DateUtils.formatDate(yearFormat, date);
			String nowYear = DateUtils.formatDate(yearFormat, nowDate);
			Calendar cal = Calendar.getInstance();
			cal.setTime(nowDate);
			int nowDay = cal.get(Calendar.DAY_OF_YEAR);
			long time1 = cal.getTimeInMillis();
			cal.setTime(date);
			long time2 = cal.getTimeInMillis();
			int dateDay = cal.get(Calendar.DAY_OF_YEAR);
			// Elapsed whole seconds; 172800 seconds below is 48 hours.
			long time = (time1 - time2) / 1000;// 2分钟前 3小时前
			// The day-of-year difference counts days only because the year check comes first.
			int day = nowDay - dateDay;

			if (date.after(nowDate)) { // 超过当前时间
				dateStr = DateUtils.formatDate(monthDayFormat, date);
			} else if (!dateYear.equals(nowYear)) { // 非本年
				dateStr = DateUtils.formatDate(dateFormat, date);
			} else if (time > 172800) { // 超过两天
				dateStr = DateUtils.formatDate(monthDayTimeFormat, date);
			} else if (day > 0) { // 超过一天
				switch (day) {
				case 1:
					dateStr = "昨天" + DateUtils.formatDate(hourMinuteFormat, date);
					break;
				case 2:
					dateStr = "前天" + DateUtils.formatDate(hourMinuteFormat, date);
					break;
				default:
					dateStr = DateUtils.formatDate(hourMinuteFormat, date);
					break;
				}
			} else if (dateDay == nowDay && time > 5 * 3600) { // 当日五小时前
				dateStr = DateUtils.formatDate(hourMinuteFormat, date);
			} else {
				// Example: 150 seconds gives 2 minutes through truncating division, and 7200
				// seconds gives 2 hours.
				if (time < 60) {
					dateStr = "刚刚";
				} else if (time < 3600) { // 1小时内
					dateStr = String.format("%d分钟前", (int) (time / 60));
				} else if (time < 5 * 3600) { // 五小时内
					dateStr = String.format("%d小时前", (int) (time / 3600));
				}
			}
		}
		return dateStr;
	}

	/**
	 * Uses the default locale and swallows any formatting error, returning an empty string.
	 */
	public static String formatWithLocale(Date date, String pattern) {
		String formatedStr = "";
		try {
			formatedStr = new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return formatedStr;
	}

	/**
	 * Returns seven yyyy-MM-dd strings, Monday through Sunday, for the given week of the year.
	 */
	public static List<String> getWeekDates(int year, int weekOfYear) {

		List<String> dateItems = new ArrayList<String>();

		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.WEEK_OF_YEAR, weekOfYear);
		cal.setFirstDayOfWeek(Calendar.MONDAY);

		// Sunday is DAY_OF_WEEK 1, so subtracting from MONDAY (2) would move forward to the next
		// Monday. Stepping back to Saturday first keeps the result in the same week.
		if (Calendar.SUNDAY == cal.get(Calendar.DAY_OF_WEEK)) {
			cal.add(Calendar.DATE, -1);
		}
		// Moves back to Monday: from Thursday (5) it adds 2 - 5 = -3 days.
		cal.add(Calendar.DATE, cal.getFirstDayOfWeek() - cal.get(Calendar.DAY_OF_WEEK));
		// 时间格式
		String imptimeBegin = dateFormat.format(cal.getTime());
		dateItems.add(imptimeBegin);
		for (int i = 1; i < 7; i++) {
			cal.add(Calendar.DATE, 1);
			String nextDate = dateFormat.format(cal.getTime());
			dateItems.add(nextDate);
		}

		return dateItems;
	}
	
	/**
	 * Counterpart of minusOneDay: the lenient Calendar rolls day 32 into the first day of the next
	 * month.
	 */
	public static String plusOneDay(String dateStr, String format) {
		Calendar calendar = Calendar.getInstance();
		Date date = null;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			date = sdf.parse(dateStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		calendar.setTime(date);
		int day = calendar.get(Calendar.DAY_OF_MONTH) + 1;
		calendar.set(Calendar.DAY_OF_MONTH, day);
		return new SimpleDateFormat(format).format(calendar.getTime());
	}
}
