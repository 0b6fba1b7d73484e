/*
 * Holds the daily pull time as an "HH:mm" string and turns such a string into a timestamp for
 * today.
 */
package com.landevik.wenjin.entity;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 订阅新闻的拉取时间(ownColumn/getTakeTime.action), taketime 为每天的时刻 "HH:mm"
 */
public class NewsPullTime implements Serializable {

	private String taketime;

	public String getTaketime() {
		return taketime;
	}

	/**
	 * 时刻 "HH:mm" 换算为今天该时刻的毫秒数, 格式不对时为 0
	 */
	public static long timeStr2Long(String time) {
		try {
			// Parsing only hours and minutes gives a date with default day fields; only hour and
			// minute are copied out below.
			Date date = new SimpleDateFormat("HH:mm").parse(time);
			Calendar at = Calendar.getInstance();
			at.setTime(date);
			// Starts from now and overwrites the time, so "07:30" gives today at 07:30:00.000 in
			// the default time zone, even if that moment has passed.
			Calendar today = Calendar.getInstance();
			today.set(Calendar.HOUR_OF_DAY, at.get(Calendar.HOUR_OF_DAY));
			today.set(Calendar.MINUTE, at.get(Calendar.MINUTE));
			today.set(Calendar.SECOND, 0);
			today.set(Calendar.MILLISECOND, 0);
			return today.getTimeInMillis();
		} catch (ParseException e) {
			e.printStackTrace();
			// A malformed string such as "7.30" gives 0, which callers must treat as no time.
			return 0;
		}
	}
}
