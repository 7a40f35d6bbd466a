/*
 * Lazily created singleton that logs a failed request's url, parameters and throwable at error
 * level through MBLogUtil, so the entry appears even with debug off.
 */
package com.evlevio.myctu.mobilebase.sdk.exception;

import android.content.Context;

import com.evlevio.myctu.mobilebase.sdk.uitls.MBLogUtil;

/**
 * 记录请求失败的信息到日志
 */
public class MBExceptionLogHelper {

	public static final String TAG = "MBExceptionLog";
	private static MBExceptionLogHelper instance;

	public static synchronized MBExceptionLogHelper getInstance() {
		if (instance == null) {
			instance = new MBExceptionLogHelper();
		}
		return instance;
	}

	/**
	 * The context is ignored; this overload only forwards to the three-argument one.
	 */
	public void saveExceptionInfo(Context context, String body, String url, Throwable throwable) {
		saveExceptionInfo(body, url, throwable);
	}

	public void saveExceptionInfo(String params, String url, Throwable throwable) {
		MBLogUtil.e(TAG, "url:" + url + "\nparams:" + params, throwable);
	}
}
