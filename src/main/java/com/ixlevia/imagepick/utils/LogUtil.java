package com.ixlevia.imagepick.utils;

import android.util.Log;

/**
 * Log output that is switched on and off as a whole through setDebug. Off by default.
 */
public class LogUtil {
	private static boolean debug = false;

	public static void setDebug(boolean openFlag) {
		debug = openFlag;
	}

	public static void d(String tag, String msg) {
		if (debug) {
			Log.d(tag, msg);
		}
	}

	public static void w(String tag, String msg) {
		if (debug) {
			Log.w(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		if (debug) {
			Log.e(tag, msg);
		}
	}
}
