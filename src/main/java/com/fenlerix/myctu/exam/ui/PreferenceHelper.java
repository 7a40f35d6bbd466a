/*
 * Static helpers over the private SharedPreferences file "myctu", holding update-check and
 * first-entry flags, per-user and per-circle flags built by appending a suffix to the id, a cached
 * screen width, and the clearing of stored login fields. Circle id lists live in a separate file
 * named by CIRCLEID_LIST, converted to and from a string by ToolUtil. Each write goes through
 * commit(), so it is written before the method returns.
 */
package com.fenlerix.myctu.exam.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;

public class PreferenceHelper {

	public static final String TAG = "PreferenceHelper";

	private static final String PREFER_NAME = "myctu";

	private static final String USERID = "userid";
	private static final String ISCHECK_UPDATE = "is_check_update";
	private static final String ISCHECK_ENTER = "is_check_enter";
	private static final String USERNAME = "username";
	private static final String PASSWORD = "password";
	private static final String NEWFUNCTION_TRAIN = "newfunction_train";
	private static final String CIRCLEID_LIST = "circleid_list";
	private static final String SCREEN_WIDTH = "screen_width";

	/**
	 * One-shot read that clears a true flag after returning it. After
	 * needCheckVersionUpdateInHome, the first call returns true and the next returns false, until
	 * the flag is set again.
	 */
	public static boolean isNeedCheckVersionUpdateInHome(Context context) {
		SharedPreferences sharedPrefs = context.getSharedPreferences(
				PREFER_NAME, Context.MODE_PRIVATE);
		boolean isNeed = sharedPrefs.getBoolean("isNeedCheckVersionUpdateInHome", false);
		if (isNeed) {
			sharedPrefs.edit().putBoolean("isNeedCheckVersionUpdateInHome", false)
					.commit();

		}
		return isNeed;
	}

	public static void clearNeedCheckVersionUpdateInHome(Context context) {
		SharedPreferences sharedPrefs = context.getSharedPreferences(
				PREFER_NAME, Context.MODE_PRIVATE);
		sharedPrefs.edit().putBoolean("isNeedCheckVersionUpdateInHome", false).commit();
	}

	public static void needCheckVersionUpdateInHome(Context context) {
		SharedPreferences sharedPrefs = context.getSharedPreferences(
				PREFER_NAME, Context.MODE_PRIVATE);
		sharedPrefs.edit().putBoolean("isNeedCheckVersionUpdateInHome", true).commit();
	}

	/**
	 * The key is circleId plus "isNeed", and it defaults to true until
	 * setNotNeedLoadMessageFromNetWithCircleId stores false. Removing the key in the clear method
	 * brings back that default of true.
	 */
	public static boolean isNeedLoadMessageFromNetWithCircleId(
			Context context, String circleId) {
		SharedPreferences sharedPrefs = context.getSharedPreferences(
				PREFER_NAME, Context.MODE_PRIVATE);
		return sharedPrefs.getBoolean(circleId + "isNeed", true);
	}

	public static void setNotNeedLoadMessageFromNetWithCircleId(Context context,
			String circleId) {
		SharedPreferences sharedPrefs = context.getSharedPreferences(
				PREFER_NAME, Context.MODE_PRIVATE);
		sharedPrefs.edit().putBoolean(circleId + "isNeed", false).commit();
	}

	public static void clearNotNeedLoadMessageFromNetWithCircleId(
			Context context, String circleId) {
		SharedPreferences sharedPrefs = context.getSharedPreferences(
				PREFER_NAME, Context.MODE_PRIVATE);
		sharedPrefs.edit().remove(circleId + "isNeed").commit();
	}

	/**
	 * The key is userid plus "isOuter", and an unknown user reads as true.
	 */
	public static boolean isOuterByUserId(Context context, String userid) {
		SharedPreferences sharedPrefs = context.getSharedPreferences(
				PREFER_NAME, Context.MODE_PRIVATE);
		return sharedPrefs.getBoolean(userid + "isOuter", true);
	}

	public static void setOuterByUserId(Context context, String userid, boolean isOuter) {
		SharedPreferences sharedPrefs = context.getSharedPreferences(
				PREFER_NAME, Context.MODE_PRIVATE);
		sharedPrefs.edit().putBoolean(userid + "isOuter", isOuter).commit();
	}

	
	/**
	 * Defaults to true, so update checks happen until checkVersionUpdate stores false.
	 */
	public static boolean isCheckVersionUpdate(Context context) {
		SharedPreferences sharedPrefs = context.getSharedPreferences(PREFER_NAME,
				Context.MODE_PRIVATE);
		return sharedPrefs.getBoolean(ISCHECK_UPDATE, true);
	}
	// 是否检查最新版本
	public static void checkVersionUpdate(Context context,boolean isCheck)
	{
		SharedPreferences sharedPrefs = context.getSharedPreferences(PREFER_NAME, Context.MODE_PRIVATE);
		sharedPrefs.edit().putBoolean(ISCHECK_UPDATE, isCheck).commit();
	}
	
	//是否检查 首次进入程序
	public static void CheckEnter(Context context,boolean isCheck)
	{
		SharedPreferences sharedPrefs = context.getSharedPreferences(PREFER_NAME, Context.MODE_PRIVATE);
		sharedPrefs.edit().putBoolean(ISCHECK_ENTER, isCheck).commit();
	}
	/**
	 * Defaults to false when CheckEnter has never stored a value.
	 */
	public static boolean isCheckEnter(Context context) {
		SharedPreferences sharedPrefs = context.getSharedPreferences(PREFER_NAME,
				Context.MODE_PRIVATE);
		return sharedPrefs.getBoolean(ISCHECK_ENTER, false);
	}
	

	/**
	 * Username and password are removed, but userid is overwritten with an empty string, so later
	 * reads of that key get "" rather than their own default.
	 */
	public static void clearUserPsd(Context context) {
		SharedPreferences sharedPrefs = context.getSharedPreferences(PREFER_NAME,
				Context.MODE_PRIVATE);
		sharedPrefs.edit().remove(USERNAME).putString(USERID, "")
				.remove(PASSWORD).commit();
		
	}

	public static void saveNewFuction_Train(Context context, boolean isNew) {
		SharedPreferences sharedPrefs = context.getSharedPreferences(PREFER_NAME,
				Context.MODE_PRIVATE);
		sharedPrefs.edit().putBoolean(NEWFUNCTION_TRAIN, isNew).commit();
	}

	public static boolean isNewFunction_Train(Context context) {
		SharedPreferences sharedPrefs = context.getSharedPreferences(PREFER_NAME,
				Context.MODE_PRIVATE);
		return sharedPrefs.getBoolean(NEWFUNCTION_TRAIN, true);
	}
		
	// 存储屏幕宽度
	public static void saveScreenWidth(Activity act)
	{
		 // Width in pixels of the current display at the time of the call, so the saved value
		 // follows the orientation at that moment.
		 int width = act.getResources().getDisplayMetrics().widthPixels;		 
         SharedPreferences sharePrefs = act.getSharedPreferences(
 				PREFER_NAME, Context.MODE_PRIVATE);
         sharePrefs.edit().putInt(SCREEN_WIDTH, width).commit();
	}
	// 获取屏幕宽度
	public static int getScreenWidth(Context context)
	{		 
         SharedPreferences sharePrefs = context.getSharedPreferences(
 				PREFER_NAME, Context.MODE_PRIVATE);
         // Returns 720 if saveScreenWidth has never run.
         return sharePrefs.getInt(SCREEN_WIDTH, 720);
	}	
	
	/**
	 * A null list is stored as an empty string under the key, not removed.
	 */
	public static void saveCircleIdList(Context context, String key,
			List<String> circleIdList) {
		SharedPreferences sharePrefs = context.getSharedPreferences(
				CIRCLEID_LIST, Context.MODE_PRIVATE);
		if (circleIdList == null) {
			sharePrefs.edit().putString(key, "").commit();
		} else {
			sharePrefs.edit()
					.putString(key, ToolUtil.convertListToString(circleIdList))
					.commit();
		}
	}
 
	public static List<String> getCircleIdList(Context context, String key) {
		SharedPreferences sharePrefs = context.getSharedPreferences(CIRCLEID_LIST,
				Context.MODE_PRIVATE);
		return ToolUtil.convertStringToList(sharePrefs.getString(key, null));
	}

	/**
	 * Read-modify-write under the user id key, with no check whether circleId is already in the
	 * list.
	 */
	public static void updateCircleIdList(Context context, String userid,
			String circleId) {
		List<String> circleIdList = getCircleIdList(context, userid);
		circleIdList.add(circleId);
		saveCircleIdList(context, userid, circleIdList);

	}

	/**
	 * Removes only the list under this user id from the circle list file; the main "myctu" file is
	 * untouched.
	 */
	public static void clearCircleIdListWithUserId(Context context,
			String userid) {
		SharedPreferences sharePrefs = context.getSharedPreferences(
				CIRCLEID_LIST, Context.MODE_PRIVATE);
		sharePrefs.edit().remove(userid).commit();
	}
}
