/*
 * Application base class that, at startup, copies endpoint and app id/key settings from an
 * overridable MUrl into MBConfig, and saves them to preferences when an app id is set. It also
 * tracks live activities so that logout and exit can finish them all. Each logout variant runs
 * logoutClearData, logs out through MyctuAccountManager, opens a login screen, then finishes the
 * tracked activities, which also clears the cached user id. getCurrentId loads and caches the user
 * id on demand, and destory drops it on terminate or low memory.
 */
package com.evlevio.myctu.mobilebase.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.evlevio.myctu.mobilebase.account.MBSharedPrefrenceWithAccount;
import com.evlevio.myctu.mobilebase.account.MyctuAccountManager;
import com.evlevio.myctu.mobilebase.sdk.uitls.MBLogUtil;

import java.util.ArrayList;
import java.util.List;

public class MBApplication extends Application {
	public static final String TAG = "MBApplication";
	List<Activity> activitys;
	String userid;

	@Override
	public void onCreate() {
		super.onCreate();
		// Configuration is loaded first so MBConfig holds its endpoints before any activity of the
		// app can issue requests.
		initialize(this);
		MBApplication.application = this;
		activitys = new ArrayList<Activity>();
		MBLogUtil.d(TAG, "MBApplication----onCreate");
		userid = null;
	}
	
	
	/**HTTP地址*/
	protected MUrl getHttpUrl() {
		// Subclasses override this to supply their own endpoints and app id/key. The default MUrl
		// carries default endpoints but no app id, so initialize saves nothing for it.
		return new MUrl();
	}

	/**初始化各种地址及APP*/
	private void initialize(Context context) {
		// Because the app id is joined with an empty string before initAPP, a null id reaches
		// MBConfig.APP_ID as the four-letter string "null" rather than null.
		MUrl mMUrl = this.getHttpUrl();

		/**APPID不为空时保存当前的地址配置*/
		if (mMUrl != null && !TextUtils.isEmpty(mMUrl.getApp_id())) {
			MBSharedPrefrenceWithUrl.save(this, mMUrl);
		}

		/**初始化APPID和APPKEY*/
		MBConfig.initAPP(mMUrl.getApp_id() + "", mMUrl.getApp_key());
		/**初始化地址*/
		MBConfig.initURL(mMUrl.getGetaway_url(), mMUrl.getResource_url(), mMUrl.getAccount_session_url(), mMUrl.getAccount_login());
	}

	/**
	 * Assigned in onCreate to the running instance.
	 */
	static MBApplication application;
	
	/**
	 * 添加activity到activity管理
	 */
	public void addActivity(Activity act) {
		// The list is rebuilt here because finishActivitys sets it to null.
		if(activitys == null){
			activitys = new ArrayList<Activity>();
		}
		activitys.add(act);
	}
	
	/**
	 * 从activity管理中删除activity
	 */
	public void removeActivity(Activity act) {
		if(activitys != null){
			activitys.remove(act);
		}
	}
	
	/**
	 * 结束所有的activity
	 */
	public void finishActivitys() {
		// A second call finds the list null and does nothing, so destory is not run again either.
		if (activitys != null) {
			for (Activity activity : activitys) {
				activity.finish();
			}
			activitys.clear();
			// From here on, activities created later are only tracked once addActivity rebuilds
			// the list.
			activitys = null;
			destory();
		}
	}

	/**
	 * NAIVE方式退出应用程序 先清除账号id，再注销自己的应用，清除账号id, 打开自己的登录页，结束所有activity ,之前的activity要在destroy去掉应用
	 * successAction 登录成功后要跳转的Activity名
	 */
	public void onNativeLogout(Context context,Class successActionCls) {
		logoutClearData();
		MyctuAccountManager.getInstance(context).logout();
		MyctuAccountManager.getInstance(context).toNativeLogin(successActionCls);
		finishActivitys();
	}
	
	/**
	 * 退出应用程序
	 * 先清除账号id，再注销自己的应用，清除账号id, 打开自己的登录页，结束所有activity ,之前的activity要在destroy去掉应用
	 * successAction 登录成功后要跳转的Activity名
	 * */
    public void onLogout(Context context, Class successActionCls) {
    	logoutClearData();
        MyctuAccountManager.getInstance(context).logout();
        MyctuAccountManager.getInstance(context).toLoginUI(successActionCls);
        finishActivitys();
    }

	/**
	 * 退出应用程序 清除账号数据，再注销自己的应用， 清除账号数据。打开自己的登录页，结束所有activity, 之前的activity要在destroy去掉应用
	 * successAction 登录成功后要跳转的Activity名
	 * */
	public void onLogout(Context context, String successAction) {
		logoutClearData();
		// Unlike the Class-based variants, this one also broadcasts ACTION_UPNS_LOGOUT before
		// logging out.
		Intent logoutIntent = new Intent(
				MBConfig.ACTION.ACTION_UPNS_LOGOUT);
		sendBroadcast(logoutIntent);
		MyctuAccountManager.getInstance(context).logout();
		MyctuAccountManager.getInstance(context).toLoginUI(successAction);
		finishActivitys();
	}

	/**
	 * 退出应用程序，结束所有activity
	 * */
	public void onExit() {
		finishActivitys();
	}

	public String getCurrentId() {
		// Blank or whitespace-only ids count as unset, so " " triggers a reload from
		// MyctuAccountManager. A non-blank id stays cached until destory clears it.
		if (userid ==null || userid.trim().equals("")) {
			userid = MyctuAccountManager.getInstance(this).getAccountId();
		}
		return userid;
	}

    public void onInit() {
        Intent loginIntent = new Intent(MBConfig.ACTION.ACTION_UPNS_LOGIN);
        // The id travels under the "userid" extra key.
        loginIntent.putExtra(MBConfig.ACTION.INTENT_UPNS_KEY_USERID, getCurrentId());
        this.sendBroadcast(loginIntent);
    }
	
	@Override
	public void onTerminate() {
		super.onTerminate();
		MBLogUtil.d(TAG, "MBApplication----onTerminate");
		destory();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		MBLogUtil.d(TAG, "MBApplication----onLowMemory");
		destory();
	}
	
	/**
	 * Only clears the cached user id; getCurrentId fetches it again on next use.
	 */
	public void destory() {
		this.userid = null;
	}

	/**
	 * Hook for subclasses. Every logout method calls it first, before the account is logged out.
	 */
	protected void logoutClearData() {
	}

	/**
	 * 把保存的账号cookie同步到WebView中指定的url，跳过service相关的cookie
	 */
	public static void syncCookieToUrl(Context context, String url) {
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		String cooike = MBSharedPrefrenceWithAccount
				.getCookies(context);
		// The stored cookies form one semicolon-separated string. For example
		// "a=1;service_x=2;b=3" sets a=1 and b=3 for the url, and the middle entry is skipped
		// because it contains "service".
		String[] arr = cooike.split(";");
		for (String cookie : arr) {
			if (!cookie.contains("service"))
				cookieManager.setCookie(url, cookie);
		}
		// Flushes the cookies just set so the WebView sees them.
		CookieSyncManager.getInstance().sync();
	}

}
