/*
 * Converts between millisecond timestamps and date strings in the Chinese locale, and parses
 * several loose text formats, returning 0 when none of them match. setWishTime depends on that 0
 * to fall back to the raw text before it builds a relative label such as minutes, hours or days
 * ago. daysBetween counts whole days from midnight today to the next occurrence of a month-day.
 */
package com.lormetra.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

	private static final String FORMAT = "yyyy-MM-dd HH:mm:ss";
	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;

	public static String getFormatDateTime(Date date, String format) {
		return new SimpleDateFormat(format, Locale.CHINA).format(date);
	}

	/** 毫秒 -> "yyyy-MM-dd HH:mm:ss" */
	public static String getCurrentTime(long millis) {
		return getFormatDateTime(new Date(millis), FORMAT);
	}

	/** "yyyy-MM-dd HH:mm:ss"（或 "yyyy-MM-dd"、毫秒数）-> 毫秒，无法解析时为 0 */
	public static long getCurrentTime(String time) {
		if (StringUtils.isEmpty(time)) {
			return 0;
		}
		// Slashes become dashes, so "2017/05/01" matches the dash patterns. An all-digit string is
		// read as epoch milliseconds and skips the patterns.
		time = time.trim().replace('/', '-');
		if (time.matches("\\d+")) {
			return StringUtils.toLong(time);
		}
		// Patterns go from longest to shortest because parse(String) does not need to consume the
		// whole input: "yyyy-MM-dd" alone would accept "2017-05-01 12:30" and drop the time. Here
		// the full pattern fails on the missing seconds, so "HH:mm" matches next.
		String[] formats = { FORMAT, "yyyy-MM-dd HH:mm", "yyyy-MM-dd" };
		for (String f : formats) {
			try {
				return new SimpleDateFormat(f, Locale.CHINA).parse(time).getTime();
			} catch (ParseException ignored) {
			}
		}
		return 0;
	}

	/**
	 * 心愿等的友好时间：1 分钟内"刚刚"，1 小时内"N分钟前"，1 天内"N小时前"，
	 * 30 天内"N天前"，更早显示日期 yyyy-MM-dd。无法解析时原样返回。
	 */
	public static String setWishTime(String time) {
		long t = getCurrentTime(time);
		// Since 0 means "unparsed", a time at exactly the epoch also returns the raw string.
		if (t == 0) {
			return time == null ? "" : time;
		}
		// A future time gives a negative diff, which is below MINUTE and shows as "刚刚". Integer
		// division truncates: 90 minutes is 5400000 ms, under DAY, and 5400000 / HOUR = 1 gives
		// "1小时前".
		long diff = System.currentTimeMillis() - t;
		if (diff < MINUTE) {
			return "刚刚";
		} else if (diff < HOUR) {
			return diff / MINUTE + "分钟前";
		} else if (diff < DAY) {
			return diff / HOUR + "小时前";
		} else if (diff < 30 * DAY) {
			return diff / DAY + "天前";
		}
		return getFormatDateTime(new Date(t), "yyyy-MM-dd");
	}

	/** 今天到下一个 "MM-dd"（今年已过则为明年）的天数，当天为 0 */
	public static int daysBetween(String monthDay) throws ParseException {
		Calendar today = Calendar.getInstance();
		// Today is cut back to midnight so it equals a target parsed for today's date (also
		// midnight): before() is then false and the result is 0.
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		int year = today.get(Calendar.YEAR);
		Calendar target = Calendar.getInstance();
		// Example: today is Dec 31 and monthDay is "01-01". This year's Jan 1 is before today, so
		// next year's Jan 1 is used, and the result is 1.
		target.setTime(sdf.parse(year + "-" + monthDay));
		if (target.before(today)) {
			target.setTime(sdf.parse((year + 1) + "-" + monthDay));
		}
		// 四舍五入，避免夏令时差出的一小时
		long diff = target.getTimeInMillis() - today.getTimeInMillis();
		return (int) Math.round(diff / (double) DAY);
	}
}
