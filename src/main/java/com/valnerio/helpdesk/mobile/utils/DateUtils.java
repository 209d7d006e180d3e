/*
 * Converts between Date and text, using the server pattern "yyyy-MM-dd HH:mm:ss" for server
 * values, and adds calendar arithmetic, comparison and duration text on top. Each conversion
 * builds a new SimpleDateFormat with the default locale, so no formatter instance is shared
 * between calls. Parsing turns failures into null, and the higher-level methods then either return
 * the original text or give unparseable values a fixed place in ordering.
 */
package com.valnerio.helpdesk.mobile.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 类名: DateUtils
 * @description: 日期与文本互转、日期加减、时间比较。服务器的时间格式为 yyyy-MM-dd HH:mm:ss
 */
public class DateUtils {

	/**
	 * 服务器使用的时间格式
	 */
	private static final String SERVER_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * 当前时间，服务器格式，例如 "2025-12-16 09:30:00"
	 */
	public static String getNow() {
		return dateToString(new Date(), SERVER_FORMAT);
	}

	/**
	 * 当前日期按格式输出，例如 getCurrDate("yyyy-MM-dd") 得到 "2025-12-16"
	 */
	public static String getCurrDate(String format) {
		return dateToString(new Date(), format);
	}

	/**
	 * 日期转文本
	 */
	public static String dateToString(Date date, String format) {
		return new SimpleDateFormat(format, Locale.getDefault()).format(date);
	}

	/**
	 * 文本转日期
	 * 
	 * @param dateString 例如 "2025-12-16 09:30:00"
	 * @param format 文本的格式
	 * @return 日期；文本为 null 或不符合格式时为 null
	 */
	public static Date stringtoDate(String dateString, String format) {
		if (dateString == null) {
			return null;
		}
		try {
			// SimpleDateFormat is lenient by default, so an out-of-range field such as month 13
			// rolls over into the next year instead of failing.
			return new SimpleDateFormat(format, Locale.getDefault()).parse(dateString);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * 服务器格式的时间换成另一种格式，例如 ("2025-12-16 09:30:00", "yyyy-MM-dd HH:mm") 得到
	 * "2025-12-16 09:30"
	 * 
	 * @return 新格式的文本；原文本无法解析时原样返回
	 */
	public static String dateStringToString(String dateString, String format) {
		Date date = stringtoDate(dateString, SERVER_FORMAT);
		return date == null ? dateString : dateToString(date, format);
	}

	/**
	 * 日期加上若干小时，例如工单解决后自动关闭的 72 小时
	 */
	public static Date nextDate(Date date, int hours) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// Calendar.add carries over day, month and year boundaries; for example, 23:00 plus 2
		// hours gives 01:00 the next day. Negative values subtract.
		calendar.add(Calendar.HOUR_OF_DAY, hours);
		return calendar.getTime();
	}

	/**
	 * 日期加上若干天
	 */
	public static Date nextDay(Date date, int days) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.add(Calendar.DAY_OF_MONTH, days);
		return calendar.getTime();
	}

	/**
	 * 比较两个服务器格式的时间，用于按时间升序排序。无法解析的时间排在最前
	 * 
	 * @return 负数表示 first 较早，0 相同，正数表示 first 较晚
	 */
	public static int timeCompare(String first, String second) {
		Date firstDate = stringtoDate(first, SERVER_FORMAT);
		Date secondDate = stringtoDate(second, SERVER_FORMAT);
		// Long.MIN_VALUE puts every unparseable time before every real time, and two unparseable
		// times compare as equal.
		long firstTime = firstDate == null ? Long.MIN_VALUE : firstDate.getTime();
		long secondTime = secondDate == null ? Long.MIN_VALUE : secondDate.getTime();
		// Comparing with < avoids subtracting the two longs, which would overflow when one of them
		// is Long.MIN_VALUE.
		return firstTime < secondTime ? -1 : (firstTime == secondTime ? 0 : 1);
	}

	/**
	 * 两个时间之间的时长，例如 1小时5分20秒；不满一分钟时只有秒
	 * 
	 * @param begin 开始时间
	 * @param end 结束时间
	 * @return 时长文本；任一时间为 null 时为 ""
	 */
	public static String formatDuring(Date begin, Date end) {
		if (begin == null || end == null) {
			return "";
		}
		// A negative span is clamped to 0 and gives "0秒". Example: 3920 s is 0 days, 1 hour, 5
		// minutes and 20 seconds, giving "1小时5分20秒".
		long seconds = Math.max(0, (end.getTime() - begin.getTime()) / 1000);
		long days = seconds / (24 * 3600);
		long hours = seconds % (24 * 3600) / 3600;
		long minutes = seconds % 3600 / 60;
		StringBuilder builder = new StringBuilder();
		// Each zero part is skipped on its own, so 86460 s (1 day, 0 hours, 1 minute, 0 seconds)
		// gives "1天1分0秒".
		if (days > 0) {
			builder.append(days).append("天");
		}
		if (hours > 0) {
			builder.append(hours).append("小时");
		}
		if (minutes > 0) {
			builder.append(minutes).append("分");
		}
		builder.append(seconds % 60).append("秒");
		return builder.toString();
	}
}
