/*
 * Requests pages of the score list through BaseApi, sending the current user id, the page size and
 * the page number, as strings, to provider 40016.
 */
package com.fenlerix.myctu.exam.net;

import android.content.Context;

import com.evlevio.myctu.mobilebase.sdk.message.MBMessageReply;
import com.fenlerix.myctu.exam.TcaApplication;

/**
 * 成绩接口类
 * 
 * 
 */
public class ScoreApi {

    /**
     * 从网络获取成绩列表
     * 
     * @param context
     * @param pagesize
     * @param pagenum
     * @param messageCallback
     */
    public static void loadscore(Context context, String pagesize,
            String pagenum, MBMessageReply.MessageCallback messageCallback) {
        // Page size and page number are passed on exactly as the caller gives them, with no check
        // for empty or non-numeric text.
        Object[] obj = new Object[] { TcaApplication.getApplication().getCurrentId(),pagesize, pagenum };
        BaseApi.baseHttpService(context, obj, 40016,
                "mexam.appservice.myresult.queryscore", messageCallback);
    }
    
    
    /**
     * 获取成绩列表
     * @param context
     * @param pagesize
     * @param pagenum
     * @param messageCallback
     */
    public static void loadscoreNew(Context context, String pagesize,
            String pagenum, MBMessageReply.MessageCallback messageCallback) {
        // Sends the same arguments in the same order as loadscore; only the service name differs.
        Object[] obj = new Object[] { TcaApplication.getApplication().getCurrentId(),pagesize, pagenum };
        BaseApi.baseHttpService(context, obj, 40016,
                "mexam.appservice.myresult.queryscorenew", messageCallback);
    }
    
    
    
}
