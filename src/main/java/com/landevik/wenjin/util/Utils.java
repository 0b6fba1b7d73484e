/*
 * Static helpers with no shared state of their own: a first-run flag kept in preferences, an MD5
 * hex digest, regex checks for mobile numbers and e-mail addresses, a dp-to-pixel conversion, the
 * screen width, and package-manager lookups for installed packages and this app's version name.
 */
package com.landevik.wenjin.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Pattern;

/**
 * 常用工具
 */
public class Utils {

	/**
	 * 是否第一次运行: 第一次调用返回 true, 之后返回 false
	 */
	public static boolean isFirstRun(Context context) {
		// The stored flag defaults to true, so a call that finds no stored value sees true and
		// writes false back, making every later call return false.
		boolean isFirstRun = (Boolean) SharePreferences.get(context, "isFirstRun", true);
		if (isFirstRun) {
			SharePreferences.set(context, "isFirstRun", false);
		}
		return isFirstRun;
	}

	/**
	 * 32位小写 md5
	 */
	public static String md5(String string) {
		try {
			byte[] hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder(hash.length * 2);
			// Masking with 0xff turns the signed byte into 0..255 so it prints as exactly two hex
			// digits, e.g. byte -1 gives "ff"; 16 digest bytes yield 32 characters.
			for (byte b : hash) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 手机号: 1开头的11位数字
	 */
	public static boolean isMobileNO(String mobiles) {
		// Requires exactly 11 digits: a 1, then a second digit from 3 to 9, then nine more; a
		// second digit of 2 fails, and null returns false.
		return mobiles != null && Pattern.matches("^1[3-9]\\d{9}$", mobiles);
	}

	public static boolean isEmail(String email) {
		return email != null && Pattern.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", email);
	}

	public static int dp2px(float dp, Context context) {
		// Adding 0.5 before the int cast rounds to nearest: 3dp at density 1.5 gives 4.5 + 0.5 =
		// 5.0, cast to 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * 屏幕宽度(像素)
	 */
	public static int getWindowsWidth(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.widthPixels;
	}

	public static boolean isApkInstalled(Context context, String packageName) {
		try {
			// Flags 0 ask only for basic package info; only whether the lookup throws
			// NameNotFoundException matters here.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 当前版本名, 取不到时为空串
	 */
	public static String getAppVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
