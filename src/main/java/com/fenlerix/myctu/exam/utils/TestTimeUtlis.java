/*
 * Tracks exam countdowns in a private preferences file. savaStartTime stamps the current time
 * under a key, and getRemainTime subtracts the time elapsed since that stamp from a total.
 * setExamTimeOver moves the stamp back by the whole exam length, so the countdown for that user
 * and exam ends at once.
 */
package com.fenlerix.myctu.exam.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenlerix.myctu.exam.TcaApplication;
import com.fenlerix.myctu.exam.entity.ExamList;

/**
 * 考试计时：每场考试的开始时间（毫秒）保存在 "test_time" 中，键为 "<userid>_<examid>"
 */
public class TestTimeUtlis {

    private static final String PREFER_NAME = "test_time";

    private static SharedPreferences getPreferences() {
        return TcaApplication.getApplication().getSharedPreferences(
                PREFER_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 保存开始时间（当前时间，毫秒）
     */
    public static void savaStartTime(String key) {
        getPreferences().edit().putLong(key, System.currentTimeMillis()).commit();
    }

    /**
     * 开始时间（毫秒），没有保存过时为0
     */
    public static long getStartTime(String key) {
        return getPreferences().getLong(key, 0);
    }

    /**
     * 剩余时间（毫秒）：总时长减去开始以来已用的时间。没有开始时间时为总时长，
     * 时间已到时为0或负数。
     */
    public static long getRemainTime(String key, long sumTime) {
        long startTime = getStartTime(key);
        // Zero is the getLong default, so a key never saved reports the full duration.
        if (startTime == 0) {
            return sumTime;
        }
        // Example: sumTime 3,600,000 with a start 1,000,000 ms ago gives 2,600,000 ms left.
        return sumTime - (System.currentTimeMillis() - startTime);
    }

    /**
     * 设置考试时间结束：开始时间往前移整个考试时长，之后 getRemainTime 不再大于0
     */
    public void setExamTimeOver(ExamList exam) {
        // Built as current user id, underscore, exam id, the same key form the other methods must
        // be given.
        String key = TcaApplication.getApplication().getCurrentId() + "_" + exam.getExamid();
        // effecttime is treated as minutes, e.g. 90 becomes 90*60*1000 = 5,400,000 ms; the long
        // literals keep the product in long arithmetic.
        long sumTime = exam.getEffecttime() * 60L * 1000L;
        getPreferences().edit().putLong(key, System.currentTimeMillis() - sumTime).commit();
    }
}
