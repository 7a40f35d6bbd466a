/*
 * Keeps the answer sheet for one exam in the table t_answer, one row per question. insertData
 * seeds the rows with question metadata. saveAnswer stores each answer string as the user
 * responds. The readers then look rows up by testid, list unanswered questions, grade the
 * objective ones, or decode every answer into Answer objects through sortresult. Most methods work
 * on an SQLiteDatabase that the caller opens and passes in; cleanAnswer opens its own writable
 * database.
 */
package com.fenlerix.myctu.exam.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Base64;

import com.fenlerix.myctu.exam.entity.Answer;
import com.fenlerix.myctu.exam.entity.Question;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MySQLiteHelper extends SQLiteOpenHelper
{
    public MySQLiteHelper(Context context, String name)
    {
        // Schema version is 1, so onUpgrade runs only once this number is raised.
        super(context, name, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // Only _id has a declared type. SQLite keeps the other columns' values in whatever type
        // they were inserted with, so score and sequence may be stored as text.
        db.execSQL("create table t_answer"
                + "(_id integer primary key,exam_id,user_id,testid,answer,correct, score,type,sequence)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Upgrading drops the table and every saved answer, then recreates it empty.
        if (newVersion > oldVersion)
        {
            db.execSQL("drop table if exists t_answer");
            onCreate(db);
        }
    }

    /**
     * @Title 初始化答题卡 ;
     */
    public void insertData(SQLiteDatabase db, List<Question> questions, String userid, String examid)
    {
        // Every existing row is removed, whatever its user or exam, so the table holds only the
        // questions from the latest call. The answer column is left null, which
        // getNoAnswerQuestion treats as unanswered.
        db.delete("t_answer", null, null);
        for (Question que : questions)
        {
            ContentValues values = new ContentValues();
            values.put("user_id", userid);
            values.put("exam_id", examid);
            values.put("testid", que.getTestid());
            values.put("type", que.getType());
            values.put("correct", que.getCorrect());
            values.put("score", que.getScore());
            values.put("sequence", que.getSequence());
            db.insert("t_answer", null, values);
        }
    }

    /**
     * @param testid 题目id
     * @param answer 答案
     * @Title 保存、更新答案 ;
     */
    public void saveAnswer(SQLiteDatabase db, String testid, String answer)
    {
        ContentValues values = new ContentValues();
        values.put("answer", answer);
        // Updates every row with this testid. When no row matches, nothing is written and no error
        // is raised.
        db.update("t_answer", values, "testid=?", new String[]
        { testid });
    }

    /**
     * @param testId 题目id
     * @Title 查询答案 ;
     */
    public String readAnswer(SQLiteDatabase db, String testId)
    {
        Cursor cursor = db.query("t_answer", null, "testid=?", new String[]
        { testId }, null, null, null);
        // Returns "" when no row matches, otherwise the first row's answer, which is null if the
        // question was never answered. It returns null only if the cursor itself is null.
        String answer = "";
        if (cursor != null)
        {
            if (cursor.moveToNext())
            {
                answer = cursor.getString(cursor.getColumnIndex("answer"));
            }
            cursor.close();
        }
        else
        {
            return null;
        }
        return answer;
    }

    public List<Question> getNoAnswerQuestion(SQLiteDatabase db)
    {
        List<Question> datas = new ArrayList<Question>();
        // Matches rows seeded but never answered (null) and rows reset by cleanAnswer (""). Only
        // testid, type and sequence are filled in the returned questions.
        Cursor cursor = db.query("t_answer", null, "answer=? or answer is null", new String[]
        { "" }, null, null, null);
        if (cursor != null)
        {
            while (cursor.moveToNext())
            {
                Question que = new Question();
                que.setTestid(cursor.getString(cursor.getColumnIndex("testid")));
                que.setType(cursor.getString(cursor.getColumnIndex("type")));
                que.setSequence(cursor.getString(cursor.getColumnIndex("sequence")));
                datas.add(que);
            }
            cursor.close();
        }
        return datas;
    }

    /**
     * Lists every row in table order, with the same three fields as getNoAnswerQuestion.
     */
    public List<Question> getAllQuestion(SQLiteDatabase db)
    {
        List<Question> datas = new ArrayList<Question>();
        Cursor cursor = db.query("t_answer", null, null, null, null, null, null);
        if (cursor != null)
        {
            while (cursor.moveToNext())
            {
                Question que = new Question();
                que.setTestid(cursor.getString(cursor.getColumnIndex("testid")));
                que.setType(cursor.getString(cursor.getColumnIndex("type")));
                que.setSequence(cursor.getString(cursor.getColumnIndex("sequence")));
                datas.add(que);
            }
            cursor.close();
        }
        return datas;
    }

    public boolean isHasAnswer(SQLiteDatabase db, Question question)
    {
        if (question == null)
        {
            return false;
        }
        Cursor cursor = db.query("t_answer", null, "testid=?", new String[]
        { question.getTestid() }, null, null, null);
        String answer = "";
        if (cursor == null)
        {
            return false;
        }
        // When several rows share the testid, the last one's answer decides.
        while (cursor.moveToNext())
        {
            answer = cursor.getString(cursor.getColumnIndex("answer"));
        }
        cursor.close();
        return answer != null && !answer.equals("");
    }

    public String getQuestionType(SQLiteDatabase db, String testid)
    {
        String res = "";
        Cursor cursor = db.query("t_answer", null, "testid=?", new String[]
        { testid }, null, null, null);
        // Returns the last matching row's type, or "" when none matches.
        while (cursor.moveToNext())
        {
            res = cursor.getString(cursor.getColumnIndex("type"));
        }
        cursor.close();
        return res;
    }

    /**
     * @Title 计算客观题总分 ;
     * @return 总分
     */
    public double getObjectiveScore(SQLiteDatabase dataBase)
    {
        double objScore = 0;
        Cursor cursor = dataBase.query("t_answer", null, "type=? or type=?", new String[]
        { "radio", "checkbox" }, null, null, null);
        while (cursor.moveToNext())
        {
            String answer = cursor.getString(cursor.getColumnIndex("answer"));
            String correctanswer = cursor.getString(cursor.getColumnIndex("correct"));
            String score = cursor.getString(cursor.getColumnIndex("score"));
            // The score must parse as a number, otherwise parseDouble throws out of this method.
            // Each radio or checkbox question earns its full score or nothing.
            double sco = Double.parseDouble(score);

            if (answer != null && !"".equals(answer))
            {
                if ("radio".equals(cursor.getString(cursor.getColumnIndex("type"))))
                {
                    // A radio answer is decoded by dropping its first 8 and last 2 characters and
                    // Base64-decoding the rest. A 20-character string leaves characters 8 to 17.
                    // Strings under 11 characters score nothing. The decoded text must equal
                    // correct exactly.
                    if (answer.length() >= 11)
                    {
                        answer = answer.substring(8, answer.length() - 2);
                        try
                        {
                            answer = new String(Base64.decode(answer.getBytes(), Base64.DEFAULT), "utf-8");
                        }
                        catch (UnsupportedEncodingException e)
                        {
                            e.printStackTrace();
                        }
                        if (answer.equals(correctanswer))
                        {
                            objScore += sco;
                        }
                    }

                }
                else if ("checkbox".equals(cursor.getString(cursor.getColumnIndex("type"))))
                {
                    // The outer first and last characters are stripped and the rest is split on
                    // "che". ara[0], the text before the first split, is ignored. Each later
                    // piece, minus its first 4 and last 3 characters, decodes to one chosen
                    // option. For a correct value of "AC" there must be exactly three pieces, and
                    // pieces 1 and 2 must decode to "A" and "C" in that order.
                    String[] ara = answer.substring(1, answer.length() - 1).split("che");
                    // 判断选择题个数是否正确
                    if (correctanswer != null && ara.length - 1 == correctanswer.length())
                    {
                        int i = 1;
                        for (; i < ara.length; i++)
                        {
                            String oneanswer = ara[i].substring(4, ara[i].length() - 3);
                            try
                            {
                                oneanswer = new String(Base64.decode(oneanswer.getBytes(), Base64.DEFAULT), "utf-8");
                            }
                            catch (UnsupportedEncodingException e)
                            {
                                e.printStackTrace();
                            }
                            if (!oneanswer.equals(correctanswer.substring(i - 1, i)))
                            {
                                break;
                            }
                        }
                        // i reaches ara.length only when no piece broke the loop, so the score is
                        // added only for a full match.
                        if (i == ara.length)
                        {
                            objScore += sco;
                        }
                    }
                }
            }

        }
        cursor.close();
        return objScore;

    }

    public List<Answer> getAllList(SQLiteDatabase db)
    {
        // One Answer per row. An exception while iterating replaces the whole result with null
        // rather than a partial list, and the cursor is still closed by finally.
        List<Answer> all = new ArrayList<Answer>();
        Cursor cursor = db.query("t_answer", null, null, null, null, null, null);
        if (cursor != null)
        {
            try
            {
                while (cursor.moveToNext())
                {
                    all.add(sortresult(cursor));
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                all = null;
            }
            finally
            {
                cursor.close();
            }
        }
        return all;
    }

    private static Answer sortresult(Cursor cursor)
    {
        // Decodes a stored answer with the same character cuts and Base64 rules as
        // getObjectiveScore, but without checking lengths. Any exception is printed and the partly
        // filled Answer is still returned. Rows whose type is none of the four handled leave the
        // answer unset but still get testid and score.
        Answer daan = new Answer();
        try
        {
            String answer = cursor.getString(cursor.getColumnIndex("answer"));
            if (answer != null && !"".equals(answer))
            {
                if ("radio".equals(cursor.getString(cursor.getColumnIndex("type"))))
                {
                    if (answer != null)
                    {
                        answer = answer.substring(8, answer.length() - 2);
                        String result = new String(Base64.decode(answer.getBytes(), Base64.DEFAULT), "utf-8");
                        daan.setAnswer(result);
                    }

                }
                else if ("checkbox".equals(cursor.getString(cursor.getColumnIndex("type"))))
                {
                    if (answer != null)
                    {
                        // The decoded options are joined with no separator. For example, options
                        // "A" and "C" become "AC", the same form getObjectiveScore compares with
                        // correct.
                        String[] ara = answer.substring(1, answer.length() - 1).split("che");
                        StringBuffer sb = new StringBuffer();
                        for (int i = 1; i < ara.length; i++)
                        {
                            String oneanswer = ara[i].substring(4, ara[i].length() - 3);
                            String one = new String(Base64.decode(oneanswer.getBytes(), Base64.DEFAULT), "utf-8");
                            sb.append(one);
                        }
                        daan.setAnswer(sb.toString());
                    }

                }
                else if ("text".equals(cursor.getString(cursor.getColumnIndex("type"))))
                {
                    if (answer != null)
                    {
                        JSONObject json = null;
                        int i = 0;
                        StringBuffer s = new StringBuffer("");
                        try
                        {
                            json = new JSONObject(answer);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        // 依次读取text1、text2……直到不存在为止. An answer that is not JSON leaves json
                        // null and reads as "".
                        while (json != null)
                        {
                            i++;
                            try
                            {
                                // Reads text1, text2 and so on until a key is missing, which
                                // throws JSONException and ends the loop. Each decoded part is
                                // followed by ",,", so two parts "x" and "y" give "x,,y,,".
                                s.append(new String(Base64.decode(((String) json.get("text" + i)).getBytes(),
                                        Base64.DEFAULT), "utf-8"));
                                s.append(",,");
                            }
                            catch (JSONException e)
                            {
                                break;
                            }

                        }
                        daan.setAnswer(s.toString());
                    }

                }
                else if ("textarea".equals(cursor.getString(cursor.getColumnIndex("type"))))
                {
                    if (answer != null)
                    {
                        if (answer != "")
                        {
                            answer = answer.substring(8, answer.length() - 2);
                            String result = new String(Base64.decode(answer.getBytes(), Base64.DEFAULT), "utf-8");
                            daan.setAnswer(result);
                        }
                        else
                        {
                            daan.setAnswer(null);
                        }
                    }
                }

                daan.setTestid(cursor.getString(cursor.getColumnIndex("testid")));
                daan.setScore(cursor.getString(cursor.getColumnIndex("score")));
            }
            else
            {
                daan.setTestid(cursor.getString(cursor.getColumnIndex("testid")));
                daan.setScore(cursor.getString(cursor.getColumnIndex("score")));
                // An unanswered row yields an empty answer string, not null.
                daan.setAnswer("");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return daan;

    }

    public void cleanAnswer()
    {
        // Resets every row's answer to "" but keeps the seeded rows, so all questions then count
        // as unanswered.
        ContentValues values = new ContentValues();
        values.put("answer", "");
        SQLiteDatabase db = getWritableDatabase();
        db.update("t_answer", values, null, null);
    }

}
