/*
 * Wraps android.util.Log: verbose, debug and info output is written only while isDebug is true,
 * and warnings and errors are always written.
 */
package com.evlevio.myctu.mobilebase.sdk.uitls;

import android.util.Log;

/**
 * SDK日志工具，debug关闭时只输出警告和错误
 */
public class MBLogUtil {

	/**
	 * Static and shared by every caller and subclass; it starts true, so all levels log until
	 * setDebug(false) is called.
	 */
	private static boolean isDebug = true;

	public static void setDebug(boolean debug) {
		isDebug = debug;
	}

	public static void v(String tag, String msg) {
		if (isDebug) Log.v(tag, msg);
	}

	public static void v(String tag, String msg, Throwable tr) {
		if (isDebug) Log.v(tag, msg, tr);
	}

	public static void d(String tag, String msg) {
		if (isDebug) Log.d(tag, msg);
	}

	public static void d(String tag, String msg, Throwable tr) {
		if (isDebug) Log.d(tag, msg, tr);
	}

	public static void i(String tag, String msg) {
		if (isDebug) Log.i(tag, msg);
	}

	public static void i(String tag, String msg, Throwable tr) {
		if (isDebug) Log.i(tag, msg, tr);
	}

	public static void w(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void w(String tag, String msg, Throwable tr) {
		Log.w(tag, msg, tr);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, msg, tr);
	}
}
