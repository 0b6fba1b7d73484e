/*
 * Converts between formatted time strings and epoch milliseconds, using the given pattern,
 * Locale.CHINA and the default time zone. A new SimpleDateFormat is made on each call, so threads
 * never share a formatter.
 */
package com.landevik.wenjin.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式转换
 */
public class TimeUtil {

	public static long toMS(String time, String pattern) throws ParseException {
		// A string that does not match the pattern throws ParseException to the caller.
		return new SimpleDateFormat(pattern, Locale.CHINA).parse(time).getTime();
	}

	public static String formatMS(long ms, String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(ms));
	}
}
