/*
 * Converts between objects and JSON with Gson and org.json, and checks the status code of a
 * service reply. parserResult treats a reply as successful only when its code is "10000", and
 * shows a toast with the code and message otherwise.
 */
package com.fenlerix.myctu.exam.net;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.evlevio.myctu.mobilebase.sdk.message.MBMessageReply;
import com.fenlerix.myctu.exam.utils.MyToast;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParserHelper {

    public static final int MESSAGEID_PARSEERROR = 10004;// 解析错误
    public static final String TAG = "ParseHelper";

    /**
     * json到object转化方法
     * 
     * @param jsonString
     * @param cls
     * @return Object
     */
    protected static Object stringConvertToObject(String jsonString, Class cls) {
        Gson gson = new Gson();
        return gson.fromJson(jsonString, cls);
    }

    /**
     * object到json转化方法
     * 
     * @param object
     * @return String
     */
    public static String objConvertToJson(Object object) {
        // A null object gives "" rather than "null".
        String jsonString = "";

        if (object != null) {
            Gson gson = new Gson();
            jsonString = gson.toJson(object);
        }

        return jsonString;
    }

    public static JSONArray objConvertToMJObJ(Object object) {

        JSONArray jsonArr = null;

        if (object != null) {
            Gson gson = new Gson();
            String s = gson.toJson(object);
            Log.d(TAG, s);
            try {
                // Only input that Gson serialises as a JSON array parses here; a single object
                // produces a JSON object string, so the JSONException is caught and null is
                // returned.
                jsonArr = new JSONArray(s);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonArr;
    }

    public static boolean parserResult(Context context, MBMessageReply message) {
        Object payload = message.getPayload();
        // The payload must be a JSONObject or null; a null payload returns false without showing a
        // toast.
        JSONObject json = (JSONObject) payload;
        if (payload == null) {
            return false;
        }
        // optString gives "" for a missing key, so a reply without a code counts as a failure.
        String code = json.optString("code");
        boolean isSuccess = TextUtils.equals(code, "10000");
        if (!isSuccess) {
            MyToast.getMyToast().show(
                    context,
                    "错误" + code + "," + json.optString("message"));
        }
        return isSuccess;
    }

}
