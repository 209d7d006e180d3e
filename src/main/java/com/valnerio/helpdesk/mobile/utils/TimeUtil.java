/*
 * Turns timestamps into short display text for chat and ticket lists. All formatting goes through
 * the private format helper, which builds a new SimpleDateFormat for each call. getChatTime picks
 * a pattern by year and by the day-of-year distance from now. getDescriptionTimeFromTimestamp
 * first accepts either server-format text or a millisecond count, then chooses between relative
 * wording and an absolute date.
 */
package com.valnerio.helpdesk.mobile.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 类名: TimeUtil
 * @description: 消息和工单时间的显示文字
 */
public class TimeUtil {

	private static final long MINUTE = 60 * 1000L;

	private static final long HOUR = 60 * MINUTE;

	/**
	 * 日期的毫秒数
	 */
	public static long dateToLong(Date date) {
		return date.getTime();
	}

	/**
	 * 文本转日期，与 DateUtils.stringtoDate 相同
	 */
	public static Date stringToDate(String dateString, String format) {
		return DateUtils.stringtoDate(dateString, format);
	}

	/**
	 * 聊天消息的时间：今天 "HH:mm"，昨天 "昨天 HH:mm"，今年 "MM-dd HH:mm"，更早 "yyyy-MM-dd HH:mm"
	 * 
	 * @param time 毫秒数
	 */
	public static String getChatTime(long time) {
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(time);
		if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR)) {
			return format(time, "yyyy-MM-dd HH:mm");
		}
		// Both dates are in the same year here, so the day-of-year difference counts calendar
		// days. A future day gives a negative value and falls through to "MM-dd HH:mm".
		int days = now.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR);
		if (days == 0) {
			return format(time, "HH:mm");
		} else if (days == 1) {
			return "昨天 " + format(time, "HH:mm");
		}
		return format(time, "MM-dd HH:mm");
	}

	/**
	 * 完整的时间 "yyyy-MM-dd HH:mm"
	 * 
	 * @param time 毫秒数
	 */
	public static String getCurrentTime(long time) {
		return format(time, "yyyy-MM-dd HH:mm");
	}

	/**
	 * 相对现在的时间描述：刚刚、N分钟前、N小时前、昨天 HH:mm，更早为 "yyyy-MM-dd HH:mm"
	 * 
	 * @param timestamp 服务器格式的时间（yyyy-MM-dd HH:mm:ss）或毫秒数的文本
	 * @return 描述文字；无法解析时原样返回
	 */
	public static String getDescriptionTimeFromTimestamp(String timestamp) {
		Date date = DateUtils.stringtoDate(timestamp, "yyyy-MM-dd HH:mm:ss");
		// Text made only of digits that does not match the server pattern is read as epoch
		// milliseconds.
		if (date == null && timestamp != null && timestamp.matches("\\d+")) {
			date = new Date(Long.parseLong(timestamp));
		}
		if (date == null) {
			return timestamp;
		}
		long time = date.getTime();
		long interval = System.currentTimeMillis() - time;
		// Every relative branch requires interval >= 0, so a future time skips them all. Example:
		// 90 minutes ago is 5,400,000 ms, and 5,400,000 / HOUR = 1 gives "1小时前".
		if (interval >= 0 && interval < MINUTE) {
			return "刚刚";
		} else if (interval >= 0 && interval < HOUR) {
			return interval / MINUTE + "分钟前";
		} else if (interval >= 0 && interval < 24 * HOUR) {
			return interval / HOUR + "小时前";
		}
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_YEAR, -1);
		Calendar then = Calendar.getInstance();
		then.setTime(date);
		// This is reached only for times at least 24 hours old or in the future. Example: at
		// 23:00, a time of 08:00 the previous day is 39 hours old and gives "昨天 08:00".
		if (yesterday.get(Calendar.YEAR) == then.get(Calendar.YEAR)
				&& yesterday.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR)) {
			return "昨天 " + format(time, "HH:mm");
		}
		return format(time, "yyyy-MM-dd HH:mm");
	}

	private static String format(long time, String pattern) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
	}
}
