/*
 * Thin wrappers over android.util.Log for error and info lines.
 */
package com.belvalor.xiangla.util;

import android.util.Log;

/**
 * Log lines under the app's tag, or under the calling class's name.
 */
public class Logger {

	private static final String TAG = "xiangla";

	private Logger() {
	}

	public static void e(String msg) {
		// String.valueOf turns a null message into the text null before it reaches Log.
		Log.e(TAG, String.valueOf(msg));
	}

	public static void e(Class<?> klass, String msg) {
		Log.e(klass.getSimpleName(), String.valueOf(msg));
	}

	public static void i(Class<?> klass, String msg) {
		Log.i(klass.getSimpleName(), String.valueOf(msg));
	}
}
