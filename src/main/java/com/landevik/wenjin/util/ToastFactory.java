/*
 * Builds a short-duration toast from the application context instead of the passed one, so the
 * toast keeps the application context rather than the caller's.
 */
package com.landevik.wenjin.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示框工厂
 */
public class ToastFactory {

	public static Toast getToast(Context context, String msg) {
		return Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
	}
}
