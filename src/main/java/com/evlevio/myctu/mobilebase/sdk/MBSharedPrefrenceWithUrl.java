/*
 * Saves the endpoints and app id/key from an MUrl in a private SharedPreferences file and reads
 * each value back; MBConfig's getters use these reads as their fallback. save writes all six
 * values in one commit. Readers return a default when a key was never written.
 */
package com.evlevio.myctu.mobilebase.sdk;

import android.content.Context;
import android.content.SharedPreferences;

public class MBSharedPrefrenceWithUrl {
	public static final String TAG = "MBSharedPrefrenceWithUrl";
	private static final String PREFER_NAME = "myctu_mobilebaseurl";
	private static final String APPID = "appid";
	private static final String APPKEY = "appkey";
	private static final String GATEWAY_SERVER_URL = "gateway_server_url";
	private static final String RESOURCE_URL = "resrouce_url";
	/**
	 * The key constant named ACCOUNT_LOGIN holds the session URL, while ACCOUNT_LOADING holds the
	 * login page URL.
	 */
	private static final String ACCOUNT_LOGIN = "account_session_url";
	private static final String ACCOUNT_LOADING = "account_loading";

	public static void save(Context context, MUrl murl) {
		SharedPreferences sharePrefs = context.getSharedPreferences(
				PREFER_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sharePrefs.edit();
		// Reads MUrl's package-private fields directly.
		edit.putString(APPID, murl.app_id);
		edit.putString(APPKEY, murl.app_key);

		edit.putString(GATEWAY_SERVER_URL, murl.getaway_url);
		edit.putString(RESOURCE_URL, murl.resource_url);

		edit.putString(ACCOUNT_LOADING, murl.account_login);
		edit.putString(ACCOUNT_LOGIN, murl.account_session_url);
		// commit writes synchronously, so the values are stored before initialize continues.
		edit.commit();
	}

	public static String getAppId(Context context) {
		// The empty default means MBConfig.getAppId still sees an empty value and rereads
		// preferences on each call until an id is saved.
		return context.getSharedPreferences(PREFER_NAME, Context.MODE_PRIVATE)
				.getString(APPID, "");
	}

	public static String getAppKey(Context context) {
		return context.getSharedPreferences(PREFER_NAME, Context.MODE_PRIVATE)
				.getString(APPKEY, "");
	}

	public static String getGATEWAY_SERVER_URL(Context context) {
		return context.getSharedPreferences(PREFER_NAME, Context.MODE_PRIVATE)
				.getString(GATEWAY_SERVER_URL, "");
	}

	public static String getRESOURCE_URL(Context context) {
		return context.getSharedPreferences(PREFER_NAME, Context.MODE_PRIVATE)
				.getString(RESOURCE_URL, "");
	}

	public static String getACCOUNT_LOADING(Context context) {
		// Unlike the other getters, the two account URLs fall back to a built-in address instead
		// of an empty string.
		return context
				.getSharedPreferences(PREFER_NAME, Context.MODE_PRIVATE)
				.getString(ACCOUNT_LOADING, "https://sso.mobilebase.example/cas/login");
	}

	public static String getACCOUNT_LOGIN(Context context) {
		return context
				.getSharedPreferences(PREFER_NAME, Context.MODE_PRIVATE)
				.getString(ACCOUNT_LOGIN,
						MBDefaultData.ACCOUNT_SESSION_URL);
	}
}
