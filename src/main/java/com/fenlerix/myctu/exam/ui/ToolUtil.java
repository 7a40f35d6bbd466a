/*
 * Converts string lists to and from comma-joined text, and stores the current user as JSON in
 * shared preferences.
 */
package com.fenlerix.myctu.exam.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.evlevio.myctu.mobilebase.sdk.api.MBJsonParseFactory;
import com.fenlerix.myctu.exam.TcaConfig;
import com.fenlerix.myctu.exam.entity.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ToolUtil {

    private static final String SEPARATOR = ",";

    /**
     * Joins the items with ",", e.g. [a, b] gives "a,b".
     */
    public static String convertListToString(List<String> list) {
        // An item that itself contains a comma turns into two items when read back by
        // convertStringToList.
        return TextUtils.join(SEPARATOR, list);
    }

    /**
     * Reverse of convertListToString. Null or "" gives an empty list; the list is always
     * modifiable.
     */
    public static List<String> convertStringToList(String str) {
        List<String> list = new ArrayList<String>();
        if (!TextUtils.isEmpty(str)) {
            // String.split drops trailing empty parts, so "a,b," gives [a, b], while "a,,b" keeps
            // an empty middle item.
            list.addAll(Arrays.asList(str.split(SEPARATOR)));
        }
        return list;
    }

    /**
     * 保存用户信息，ShowResultActivity 读取
     */
    public static void saveUserInfoEntity(Context context, User user) {
        String userStr = MBJsonParseFactory.getJsonParseFactory()
                .convertObjectToJsonString(user);
        SharedPreferences sharedPfs = context.getSharedPreferences(
                TcaConfig.SHAREDPREFERENCES_KEY, Context.MODE_PRIVATE);
        // commit writes synchronously and blocks the calling thread until the preferences are
        // saved.
        sharedPfs.edit().putString(TcaConfig.USER_INFO, userStr).commit();
    }
}
