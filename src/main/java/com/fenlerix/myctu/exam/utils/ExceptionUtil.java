/*
 * Prints the throwable's stack trace; the Context argument is not used.
 */
package com.fenlerix.myctu.exam.utils;

import android.content.Context;

public class ExceptionUtil
{

    public static void print(Context mContext, Throwable ex)
    {
        ex.printStackTrace();
    }
}
