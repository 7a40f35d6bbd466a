/*
 * Checked exception for SDK errors. Two of its constructors treat the message differently from a
 * plain Exception.
 */
package com.evlevio.myctu.mobilebase.sdk.exception;

import com.evlevio.myctu.mobilebase.sdk.uitls.MBLogUtil;

public class MyctuException extends Exception {
    private final static String TAG = "MyctuException";

    private static final long serialVersionUID = -6882730788130956899L;

    public MyctuException()
    {
        super();
    }

    public MyctuException(String detailMessage)
    {
        // No separator is added, so a detail of "timeout" gives the message
        // "MyctuExceptiontimeout".
        super("MyctuException" +detailMessage);
    }

    public MyctuException(Throwable throwable)
    {
        super(throwable);
    }

    public MyctuException(String detailMessage, Throwable throwable)
    {
        super(detailMessage, throwable);
       
           // Logs when the exception is built, so an instance made this way is logged even if it
           // is never thrown.
           MBLogUtil.e(TAG, detailMessage,throwable);
        
    }
}
