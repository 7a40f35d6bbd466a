/*
 * Forwards messages to MBLogUtil at info or error level under the fixed tag "tag".
 */
package com.fenlerix.myctu.exam.utils;

import com.evlevio.myctu.mobilebase.sdk.uitls.MBLogUtil;

public class MyLog
{
    public static void log(String logs)
    {
        MBLogUtil.i("tag", logs);

    }

    public static void e(String logs)
    {
        MBLogUtil.e("tag", logs);

    }
}
