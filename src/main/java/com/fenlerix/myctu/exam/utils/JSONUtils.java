/*
 * Turns server JSON into entity objects. org.json first walks to the wanted node, usually
 * payload.data, and fastjson then maps that node's text onto the entity class. org.json errors are
 * caught and give null. fastjson's own mapping errors are a different, unchecked exception type
 * and are not caught here.
 */
package com.fenlerix.myctu.exam.utils;

import com.alibaba.fastjson.JSON;
import com.fenlerix.myctu.exam.entity.ExamList;
import com.fenlerix.myctu.exam.entity.ExamSignup;
import com.fenlerix.myctu.exam.entity.Question;
import com.fenlerix.myctu.exam.entity.ScoreList;
import com.fenlerix.myctu.exam.entity.User;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtils
{

    public static List<Question> getQuestionList(String json)
    {
        List<Question> result = null;
        try
        {
            JSONObject object = new JSONObject(json);
            // The input must be an object with a "questions" array. A missing key throws
            // JSONException, so the method returns null.
            JSONArray array = object.getJSONArray("questions");
            result = JSON.parseArray(array.toString(), Question.class);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return result;
    }

    public static List<ExamList> getExamList(String json)
    {
        List<ExamList> result = null;
        try
        {
            JSONObject object = new JSONObject(json);
            JSONObject payload = object.optJSONObject("payload");
            if (payload != null)
            {
                JSONArray array = payload.optJSONArray("data");
                // Logs the raw data array, or "null" when it is absent, before mapping.
                MyLog.log("" + array);
                if (array != null)
                {
                    result = JSON.parseArray(array.toString(), ExamList.class);
                }
            }

        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return result;
    }

    public static List<ExamSignup> getSignupList(String json)
    {
        List<ExamSignup> result = null;
        try
        {
            JSONObject object = new JSONObject(json);
            JSONObject payload = object.optJSONObject("payload");
            if (payload != null)
            {
                JSONArray array = payload.optJSONArray("data");
                if (array != null)
                {
                    result = JSON.parseArray(array.toString(), ExamSignup.class);
                }
            }

        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return result;

    }

    public static ScoreList getExamScore(String json)
    {
        ScoreList result = null;
        JSONObject jsonObject = null;
        try
        {
            // The expected shape is {"payload":{"data":{...}}}. A missing payload or a missing
            // data object returns null early.
            jsonObject = new JSONObject(json).optJSONObject("payload");

            if (jsonObject == null)
            {
                return null;
            }
            JSONObject data = jsonObject.optJSONObject("data");
            if (data == null)
            {
                return null;
            }
            else
            {
                result = JSON.parseObject(data.toString(), ScoreList.class);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return result;
    }

    public static User getUser(String json)
    {
        User user = null;
        try
        {
            JSONObject object = new JSONObject(json);
            // getJSONObject throws when payload or data is missing or not an object. That
            // exception is caught, so the method returns null.
            JSONObject payload = object.getJSONObject("payload");
            JSONObject data = payload.getJSONObject("data");
            if (data == null)
            {
                user = null;
            }
            else
            {
                user = JSON.parseObject(data.toString(), User.class);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return user;
    }

    public static <T> String serialize(T object)
    {
        // Uses fastjson's default serialization of the object's properties.
        return JSON.toJSONString(object);
    }
}
