/*
 * Formats countdown seconds and millisecond timestamps as display text.
 */
package com.fenlerix.myctu.exam.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class StringFormatUtils {

    /**
     * 倒计时显示：秒数转为 "mm:ss"，满一小时为 "HH:mm:ss"，0 为 "00:00"
     */
    public static String formatTime(long time) {
        // 3725 seconds give hour 1, minute 2, second 5, so "01:02:05"; 125 seconds give "02:05".
        long hour = time / 3600;
        long minute = time % 3600 / 60;
        long second = time % 60;
        if (hour > 0) {
            return String.format("%02d:%02d:%02d", hour, minute, second);
        }
        return String.format("%02d:%02d", minute, second);
    }

    /**
     * 毫秒时间转为 "yyyy-MM-dd HH:mm"，没有时间（0或负数）时返回 defaultText
     */
    public static String formatTime(long time, String defaultText) {
        if (time <= 0) {
            return defaultText;
        }
        // A new formatter is built on each call, and the date is shown in the device's default
        // time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return format.format(new Date(time));
    }
}
