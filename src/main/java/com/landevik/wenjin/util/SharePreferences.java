/*
 * Stores and reads single values in SharedPreferences files, choosing the typed put or get from
 * the runtime type of the value or the default. The four-argument set and get do the work. The
 * three-argument ones target FILE_NAME, and the named wrappers only forward, so for example
 * setToken and setPhone both write to the default file under whatever key is passed.
 */
package com.landevik.wenjin.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 存取工具: 值的类型由存入的值或读取时的默认值决定
 */
public class SharePreferences {

	/**
	 * 默认的配置文件名
	 */
	public static final String FILE_NAME = "wenjin_data";
	/**
	 * 用户信息文件, 存放 userId
	 */
	public static final String USER_INFO = "user_info";

	public static void set(Context context, String key, Object value) {
		set(context, FILE_NAME, key, value);
	}

	public static void set(Context context, String fileName, String key, Object value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
		// Only Integer and Boolean keep their type. Anything else, such as a Long, is stored
		// through toString, so a later read must use a String default.
		if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else {
			editor.putString(key, value == null ? null : value.toString());
		}
		// commit writes synchronously and returns only after the file is saved.
		editor.commit();
	}

	public static Object get(Context context, String key, Object defaultObject) {
		return get(context, FILE_NAME, key, defaultObject);
	}

	public static Object get(Context context, String fileName, String key, Object defaultObject) {
		SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		// The default decides the type read. A key stored as a string but read with an Integer
		// default makes SharedPreferences throw ClassCastException, and a null default reads a
		// string.
		if (defaultObject instanceof Integer) {
			return sp.getInt(key, (Integer) defaultObject);
		} else if (defaultObject instanceof Boolean) {
			return sp.getBoolean(key, (Boolean) defaultObject);
		}
		return sp.getString(key, defaultObject == null ? null : defaultObject.toString());
	}

	/**
	 * 栏目更新时间等, 存于 fileName 文件
	 */
	public static void setTimeLimit(String fileName, Context context, String key, Object value) {
		set(context, fileName, key, value);
	}

	/**
	 * Unlike the other wrappers, both time-limit methods take the file name first and the Context
	 * second.
	 */
	public static Object getTimeLimit(String fileName, Context context, String key, Object defaultObject) {
		return get(context, fileName, key, defaultObject);
	}

	public static void setToken(Context context, String key, Object value) {
		set(context, key, value);
	}

	public static Object getToken(Context context, String key, Object defaultObject) {
		return get(context, key, defaultObject);
	}

	public static Object getToken(Context context, Object defaultObject) {
		// The key is fixed to "token", the same key LoginActivity writes the token under.
		return get(context, "token", defaultObject);
	}

	/**
	 * 用户ID, 存于 user_info 文件
	 */
	public static Object getUserId(Context context, Object defaultObject) {
		// Reads from USER_INFO, not FILE_NAME, which matches the four-argument set that
		// LoginActivity uses for userId.
		return get(context, USER_INFO, "userId", defaultObject);
	}

	public static void setChannelId(Context context, String key, Object value) {
		set(context, key, value);
	}

	public static Object getChannelId(Context context, String key, Object defaultObject) {
		return get(context, key, defaultObject);
	}

	public static Object getExpire(Context context, String key, Object defaultObject) {
		return get(context, key, defaultObject);
	}

	public static void setIsLoginApp(Context context, String key, Object value) {
		set(context, key, value);
	}

	public static Object getIsLoginApp(Context context, String key, Object defaultObject) {
		return get(context, key, defaultObject);
	}

	public static void setLocationState(Context context, String key, Object value) {
		set(context, key, value);
	}

	public static Object getLocationState(Context context, String key, Object defaultObject) {
		return get(context, key, defaultObject);
	}

	public static Object getFontSize(Context context, String key, Object defaultObject) {
		return get(context, key, defaultObject);
	}

	public static void setProgress(Context context, String key, Object value) {
		set(context, key, value);
	}

	public static Object getProgress(Context context, String key, Object defaultObject) {
		return get(context, key, defaultObject);
	}

	public static void setUserHeadUrl(Context context, String key, Object value) {
		set(context, key, value);
	}

	public static Object getUserHeadUrl(Context context, String key, Object defaultObject) {
		return get(context, key, defaultObject);
	}

	public static void setUserName(Context context, String key, Object value) {
		set(context, key, value);
	}

	public static Object getUserName(Context context, String key, Object defaultObject) {
		return get(context, key, defaultObject);
	}

	public static void setMail(Context context, String key, Object value) {
		set(context, key, value);
	}

	public static void setPhone(Context context, String key, Object value) {
		set(context, key, value);
	}
}
