/*
 * Process-wide store of the app id/key and service endpoints, filled by MBApplication through
 * initAPP and initURL. Each getter returns its static field. When that field is null or empty, the
 * getter first reloads it from MBSharedPrefrenceWithUrl and keeps the result. The class also holds
 * the broadcast action names, the success message code and the update-check URL template.
 */
package com.evlevio.myctu.mobilebase.sdk;

import android.content.Context;
import android.text.TextUtils;

public final class MBConfig {
	public static String APP_ID;

	public static String APP_KEY;
	public static String GATEWAY_SERVER_URL;
	public static String RESOURCE_URL;
	public static String ACCOUNT_LOGIN;
	public static String ACCOUNT_LOADING;
	
	public static final String ENCODEING = "utf-8";

	public static void initAPP(String app_id, String app_key) {
		MBConfig.APP_ID = app_id;
		MBConfig.APP_KEY = app_key;
	}
	/**
	 * The parameter account_login goes to ACCOUNT_LOADING and account_session_url goes to
	 * ACCOUNT_LOGIN, matching the keys MBSharedPrefrenceWithUrl stores them under.
	 */
	public static void initURL(String getaway_url, String resource_url, String account_session_url, String account_login) {
		MBConfig.GATEWAY_SERVER_URL = getaway_url;
		MBConfig.RESOURCE_URL = resource_url;
		MBConfig.ACCOUNT_LOADING = account_login;
		MBConfig.ACCOUNT_LOGIN = account_session_url;
	}
	public static String getAppId(Context mContext){
		if(TextUtils.isEmpty(APP_ID)){
			APP_ID = MBSharedPrefrenceWithUrl.getAppId(mContext);
		}
				return APP_ID;
	}
	public static String getAppKey(Context mContext){
		if(TextUtils.isEmpty(APP_KEY)){
			APP_KEY = MBSharedPrefrenceWithUrl.getAppKey(mContext);
		}
		return APP_KEY;
	}

	public static String getServiceSession(Context mContext){
		if(TextUtils.isEmpty(ACCOUNT_LOGIN)){
			ACCOUNT_LOGIN = MBSharedPrefrenceWithUrl.getACCOUNT_LOGIN(mContext);
		}
		// Appends the app id to the session base URL; with defaults that is
		// MBDefaultData.ACCOUNT_SESSION_URL immediately followed by the id.
		return ACCOUNT_LOGIN + getAppId(mContext);
	}
	public static String getRESOURCE_URL(Context mContext){
		if(TextUtils.isEmpty(RESOURCE_URL)){
			RESOURCE_URL = MBSharedPrefrenceWithUrl.getRESOURCE_URL(mContext);
		}
		return RESOURCE_URL;
	}

	public static String getACCOUNT_LOADING(Context mContext){
		if(TextUtils.isEmpty(ACCOUNT_LOADING)){
			ACCOUNT_LOADING = MBSharedPrefrenceWithUrl.getACCOUNT_LOADING(mContext);
		}
		return ACCOUNT_LOADING;
	}
	public static String getGATEWAY_SERVER_URL(Context mContext){
		if(TextUtils.isEmpty(GATEWAY_SERVER_URL)){
			GATEWAY_SERVER_URL = MBSharedPrefrenceWithUrl.getGATEWAY_SERVER_URL(mContext);
		}
		return GATEWAY_SERVER_URL;
	}

	/**
	 * Header message code that MBMoblieBase treats as a successful reply.
	 */
	public static final int API_MESSAGE_CODE = 10000;

	/**
	 * Two %s slots meant to be filled by String.format.
	 */
	public static final String VERSIONUPDATE_JSON_URL = "http://autoupdate.mobilebase.example/Check/%s/%s";
	public interface MyctuAccount {
		/**
		 * This is not a compile-time constant. It is computed once, when this interface is first
		 * initialized, from whatever ACCOUNT_LOGIN and APP_ID hold at that moment, and later
		 * initURL calls do not change it.
		 */
		public static final String LOGIN_API = ACCOUNT_LOGIN+APP_ID;	
		public static final String LOGIN_LOADING = ACCOUNT_LOADING;
		public static final int ACCOUNT_EXPRIES_DAYS = 15;
	}

	public interface ACTION {
		public static final String ACTION_UPNS_LOGIN = "com.evlevio.myctu.mobilebase.upns.login";
		public static final String ACTION_UPNS_LOGOUT = "com.evlevio.myctu.mobilebase.upns.logout";
		public static final String ACTION_UPNS_REFRESH_SESSION = "com.evlevio.myctu.mobilebase.refreshsession";
		public static final String INTENT_UPNS_KEY_USERID = "userid";
	}
}
