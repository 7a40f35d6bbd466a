/*
 * Persists the current account and login credentials in one private SharedPreferences file named
 * myctu_mobilebase, through static helpers that each open that file by name. The account side
 * stores the user id, session key, user name, cookies and cookie URL, plus a timestamp that
 * saveAccountEntity and saveSessionKey reset to the current time. The login side stores a
 * separately keyed user name and an already encoded password. MyctuAccountManager reads and writes
 * these keys on both sides. Missing strings come back as "" and missing times as 0, so callers
 * test for emptiness rather than null.
 */
package com.evlevio.myctu.mobilebase.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.evlevio.myctu.mobilebase.sdk.uitls.MBLogUtil;

public class MBSharedPrefrenceWithAccount {
	private static final String PREFER_NAME = "myctu_mobilebase";
	public final static String TAG = "MBSharedPrefrence";

	private static final String ACOUNT_USERNAME = "username";
	private static final String ACOUNT_COOKIES = "cookies";
	private static final String ACOUNT_COOKIES_URL = "cookies_url";
	private static final String ACCOUNT_SESSIONKEY = "sessionkey";
	private static final String ACCOUNT_USERID = "userid";
	private static final String UPNS_LASTTIME = "upns_timestamp";
	/** 添加的获取帐号的时间**/
	private static final String ACCOUNT_CREATETIME = "account_createTime"; // 帐号生成时间
	private static final String ACCOUNT_DATE = "accountDate"; // 获取帐号的时间
	
    /**
     * Removes only the user id. Session key, cookies, user name and saved login credentials stay
     * in the file, and getUserId returns "" afterwards.
     */
    public static void clear(Context context) {


		SharedPreferences sharePrefs = context.getSharedPreferences(
				PREFER_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharePrefs.edit();
		editor.remove(ACCOUNT_USERID);
		editor.commit();
		MBLogUtil.d(TAG, "移除本地账号");
	}
    
    
    
    /**
     * 保存最后一次上次userid的时间戳
     * @param context
     * @param timestamp
     */
    public static void saveUpnsTimestamp(Context context,long timestamp)
    {
    	// The timestamp key is suffixed with the current user id, so each user keeps their own
    	// value. With no stored id the key is plain upns_timestamp.
    	SharedPreferences sharePrefs = context.getSharedPreferences(
    			PREFER_NAME, Context.MODE_PRIVATE);
    	context.getSharedPreferences(
    			PREFER_NAME, Context.MODE_MULTI_PROCESS);
    	String userid = sharePrefs.getString(ACCOUNT_USERID, "");
    	MBLogUtil.d(TAG, "本次记录upns时间："+UPNS_LASTTIME+userid+" timestamp:"+timestamp);
    	sharePrefs.edit().putLong(UPNS_LASTTIME+userid, timestamp).commit();
    }
    
    /**
     * 获取最后一次上次userid的时间戳
     * @param context
     */
    public static long  getUpnsTimestamp(Context context)
    {
    	// Reads the stamp written by saveUpnsTimestamp under the same user-id suffix, so it must
    	// run while the same user id is stored.
    	SharedPreferences sharePrefs = context.getSharedPreferences(
    			PREFER_NAME, Context.MODE_PRIVATE);
    	String userid = sharePrefs.getString(ACCOUNT_USERID, "");
    	// With no saved stamp this returns one day before now: 24*60*60*1000 = 86,400,000 ms
    	// subtracted from the current time.
    	return sharePrefs.getLong(UPNS_LASTTIME+userid, System.currentTimeMillis()-24*60*60*1000L);
    }
	
    /**
     * 保存帐号实体到本地
     * @param context
     * @param account
     */
    public static void saveAccountEntity(Context context,MyctuAccountEntity account)
    {
    	// All six values go into one editor and are committed together, so a reader never sees a
    	// half-written entity.
    	SharedPreferences shares = context.getSharedPreferences(PREFER_NAME,
				Context.MODE_PRIVATE);
    	SharedPreferences.Editor edit = shares.edit();
		
		// putString with a null value removes the key, so null fields in the entity are read back
		// as "" by getAccountEntity.
		edit.putString(ACCOUNT_USERID, account.accountId);
		edit.putString(ACCOUNT_SESSIONKEY, account.sessionkey);
		// The creation time is always the save moment, not the entity's createTime, which restarts
		// the session-age clock used by isExpries and the session refresh check.
		edit.putLong(ACCOUNT_CREATETIME, System.currentTimeMillis());
		edit.putString(ACOUNT_USERNAME, account.accountName);
		edit.putString(ACOUNT_COOKIES, account.cookies);
		edit.putString(ACOUNT_COOKIES_URL, account.cookiesUrl);
    	edit.commit();
    	
    }
    
    /**
     * 获取本地存放的帐号实体
     * @param context
     * @return
     */
    public static MyctuAccountEntity getAccountEntity(Context context)
    {
    	// Never returns null: absent keys give "" for strings and 0 for times, so a never-saved
    	// entity has an empty id and createTime 0.
    	MyctuAccountEntity account = new MyctuAccountEntity();
		SharedPreferences shares = context.getSharedPreferences(PREFER_NAME,
				Context.MODE_PRIVATE);
		String userId = shares.getString(ACCOUNT_USERID, "");
		String sessionkey = shares.getString(ACCOUNT_SESSIONKEY, "");
		long createTime = shares.getLong(ACCOUNT_CREATETIME, 0);
		String username = shares.getString(ACOUNT_USERNAME, "");
		
		/**获取帐号的时间**/
		
		
		long AccountDate = shares.getLong(ACCOUNT_DATE, 0);
		
		String cookies = shares.getString(ACOUNT_COOKIES, "");
		String cookiesUrl = shares.getString(ACOUNT_COOKIES_URL, "");
		account.accountId = userId;
		account.sessionkey = sessionkey;
		account.createTime = createTime;
		account.accountName = username;
		
		/**获取帐号的时间**/
		account.accountCreateTime=AccountDate;
		
		account.cookies = cookies;
		account.cookiesUrl = cookiesUrl;
		
		
		// This write gives every read a side effect: each call to getAccountEntity commits a new
		// timestamp to the file.
		SharedPreferences.Editor edit = shares.edit();
		edit.putLong(ACCOUNT_DATE, System.currentTimeMillis());
		edit.commit();

		return account;
    	
    }
    /**
     * 保存session
     * @param context
     * @param sessionKey
     */
    public static void saveSessionKey(Context context,String sessionKey){
    	// Null or empty keys are ignored, so a blank server reply cannot erase a stored session
    	// key.
    	if (TextUtils.isEmpty(sessionKey)) {
			return;
		}
    	SharedPreferences sharePrefs = context.getSharedPreferences(
    			PREFER_NAME, Context.MODE_PRIVATE);
    	// Two separate commits: the key is saved first and its creation time second, and the time
    	// resets session-age checks to now.
    	sharePrefs.edit().putString(ACCOUNT_SESSIONKEY, sessionKey).commit();
    	sharePrefs.edit().putLong(ACCOUNT_CREATETIME, System.currentTimeMillis()).commit();
    }
    
    
    /**
     * 获取sessionkey
     * @param context
     * @return
     */
    public static String getSessionkey(Context context)
    {
    	SharedPreferences sharePrefs = context.getSharedPreferences(
    			PREFER_NAME, Context.MODE_PRIVATE);
    	return sharePrefs.getString(ACCOUNT_SESSIONKEY, "");
    }
    
    /**
     * 获取Cookies
     * @param context
     * @return
     */
    public static String getCookies(Context context)
    {
    	SharedPreferences sharePrefs = context.getSharedPreferences(
    			PREFER_NAME, Context.MODE_PRIVATE);
    	return sharePrefs.getString(ACOUNT_COOKIES, "");
    }
    
    /**
     * 获取Cookies 来自的Url
     * @param context
     * @return
     */
    public static String getCookiesUrl(Context context)
    {
    	SharedPreferences sharePrefs = context.getSharedPreferences(
    			PREFER_NAME, Context.MODE_PRIVATE);
    	return sharePrefs.getString(ACOUNT_COOKIES_URL, "");
    }
    
    /**
     * 获取userId
     * @param context
     * @return
     */
    public static String getUserId(Context context)
    {
    	SharedPreferences sharePrefs = context.getSharedPreferences(
    			PREFER_NAME, Context.MODE_PRIVATE);
    	return sharePrefs.getString(ACCOUNT_USERID, "");
    }
    
    /**
     * 保存userId
     * @param context
     */
    public static void saveUserId(Context context,String userId , String username)
    {
    	SharedPreferences sharePrefs = context.getSharedPreferences(
    			PREFER_NAME, Context.MODE_PRIVATE);
    	// Writes the account user name under "username", the same key saveAccountEntity uses, and
    	// not under the login_username key read by getUsername.
    	sharePrefs.edit().putString(ACCOUNT_USERID, userId).commit();
    	sharePrefs.edit().putString(ACOUNT_USERNAME, username).commit();
    	
    	
    }
    private static final String LOGIN_USERNAME="login_username";
    private static final String LOGIN_PASSWORD="login_password";
    /**
     * Stores credentials apart from the account entity. The password must already be encoded by
     * the caller, as MyctuAccountManager does with encryPassword.
     */
    public static void saveUsernamePassword(Context context,String username , String encodePassword)
    {
    	SharedPreferences sharePrefs = context.getSharedPreferences(
    			PREFER_NAME, Context.MODE_PRIVATE);
    	sharePrefs.edit().putString(LOGIN_USERNAME, username).commit();
    	sharePrefs.edit().putString(LOGIN_PASSWORD, encodePassword).commit();
    }
    
    /**
     * Returns the login user name saved by saveUsernamePassword, or "" if none was saved.
     */
    public static String getUsername(Context context)
    {
    	SharedPreferences sharePrefs = context.getSharedPreferences(
    			PREFER_NAME, Context.MODE_PRIVATE);
    	return sharePrefs.getString(LOGIN_USERNAME, "");
    }
    
    
    public static String getPassword(Context context)
    {
    	SharedPreferences sharePrefs = context.getSharedPreferences(
    			PREFER_NAME, Context.MODE_PRIVATE);
    	// Returns the stored encoded form. MyctuAccountManager.getPassword decodes it together
    	// with the login user name.
    	return sharePrefs.getString(LOGIN_PASSWORD, "");
    }
    
    
    
}
