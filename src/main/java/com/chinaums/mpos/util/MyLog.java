/*
 * Debug-gated logging helpers: every d, i and e overload logs under one tag at its level only
 * while ConfigManager.isDebug() is true, and the template overloads fill "{}" placeholders in
 * order.
 */
package com.chinaums.mpos.util;

import android.util.Log;

import com.chinaums.mpos.app.ConfigManager;

/**
 * 输出日志工具类
 */
public class MyLog {
	private static String TAG = "MPOS";

	/**
	 * Each argument replaces the first remaining "{}" through replaceFirst, so spare placeholders
	 * stay literal and spare arguments change nothing; argument text with $ or \ is read as
	 * replacement syntax. Example: ("{} of {}", 1, 2) gives "1 of 2".
	 */
	public static void println(int appLevel, String template,
			Object... objects) {
		for (Object object : objects) {
			template = template.replaceFirst("\\{\\}", object.toString());
		}
		Log.println(appLevel, TAG, template);
	}

	public static void d(String msg) {
		if (ConfigManager.isDebug()) {
			println(Log.DEBUG, msg);
		}
	}

	/**
	 * The stack trace goes to standard error through printStackTrace, not under the MPOS tag.
	 */
	public static void d(String msg, Throwable tr) {
		if (ConfigManager.isDebug()) {
			println(Log.DEBUG, msg);
			tr.printStackTrace();
		}
	}

	public static void d(String template, Object... objects) {
		if (ConfigManager.isDebug()) {
			println(Log.DEBUG, template, objects);
		}
	}

	public static void i(String msg) {
		if (ConfigManager.isDebug()) {
			println(Log.INFO, msg);
		}
	}

	public static void i(String msg, Throwable tr) {
		if (ConfigManager.isDebug()) {
			println(Log.INFO, msg);
			tr.printStackTrace();
		}
	}

	public static void i(String template, Object... objects) {
		if (ConfigManager.isDebug()) {
			println(Log.INFO, template, objects);
		}
	}

	public static void e(String msg) {
		if (ConfigManager.isDebug()) {
			println(Log.ERROR, msg);
		}
	}

	public static void e(String msg, Throwable tr) {
		if (ConfigManager.isDebug()) {
			println(Log.ERROR, msg);
			tr.printStackTrace();
		}
	}

	public static void e(String template, Object... objects) {
		if (ConfigManager.isDebug()) {
			println(Log.ERROR, template, objects);
		}
	}
}
