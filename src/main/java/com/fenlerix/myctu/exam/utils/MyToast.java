/*
 * One shared instance reuses a single Toast, so a new message replaces the current text instead of
 * stacking toasts. The Toast is built with the Context of the first call, and contexts passed
 * later are only used for text updates.
 */
package com.fenlerix.myctu.exam.utils;

import android.content.Context;
import android.widget.Toast;

public class MyToast
{

    private static MyToast instance;
    private Toast toast = null;

    public static MyToast getMyToast()
    {
        if (instance == null)
        {
            instance = new MyToast();
        }
        return instance;
    }

    public void show(Context mContext, String message)
    {
        if (toast == null)
        {
            toast = Toast.makeText(mContext, message, Toast.LENGTH_SHORT);
        }
        else
        {
            toast.setText(message);
        }
        toast.show();
    }

    public void noNetwork(Context mContext)
    {
        // Shows the fixed no-network message through the same shared Toast as show.
        if (toast == null)
        {
            toast = Toast.makeText(mContext, "没有网络，请检查网络设置...", Toast.LENGTH_SHORT);
        }
        else
        {
            toast.setText("没有网络，请检查网络设置...");
        }
        toast.show();
    }
}
