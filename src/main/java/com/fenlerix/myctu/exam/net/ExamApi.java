/*
 * Wraps each exam service call as a positional Object array sent through BaseApi to provider 40016
 * under a fixed service name, and delivers the reply to the given callback. Most arrays start with
 * the current user id from TcaApplication and the device id from Tools. The element order is the
 * order in which the arguments are sent, so it must stay as it is. The signup calls differ by
 * putting examid before the user id.
 */
package com.fenlerix.myctu.exam.net;

import android.content.Context;

import com.evlevio.myctu.mobilebase.sdk.message.MBMessageReply;
import com.fenlerix.myctu.exam.TcaApplication;
import com.fenlerix.myctu.exam.entity.Answer;
import com.fenlerix.myctu.exam.utils.Tools;

import java.util.List;

/**
 * 考试接口API
 * 
 */
public class ExamApi {
    
        
    /**
     * 从网络获取考试列表.
     * 
     * @param context
     * @param messageCallback
     */
    public static void getExamItems(Context context,
            MBMessageReply.MessageCallback messageCallback) {
        Object[] obj = new Object[] {TcaApplication.getApplication().getCurrentId(),Tools.getDeviceId(context)};
        BaseApi.baseHttpService(context, obj, 40016,
                "mexam.appservice.myexam.getmyexamlist", messageCallback);
    }
    
    /**
     * 从网络获取考试列表.
     * 
     * @param context
     * @param messageCallback
     */
    public static void getExamItemsNew(Context context,
            MBMessageReply.MessageCallback messageCallback) {
        // Sends the same two values as getExamItems; only the service name differs.
        Object[] obj = new Object[] {TcaApplication.getApplication().getCurrentId(),Tools.getDeviceId(context)};
        BaseApi.baseHttpService(context, obj, 40016,
                "mexam.appservice.myexam.getmyexamlistnew", messageCallback);
    }
    
    /**
     * 根据考试id,试卷id 获取考试信息. 
     * @param context
     * @param examid
     * @param paperid
     * @param messageCallback
     */
    public static void registerExam(Context context,String examid,String paperid,MBMessageReply.MessageCallback messageCallback){
        // After the user, device, exam and paper ids, sends the app version name, a fixed "0" and
        // the phone IP, in that order.
        Object[] obj = new Object[] {TcaApplication.getApplication().getCurrentId(),Tools.getDeviceId(context),examid,paperid,Tools.getVersionName(context),"0",Tools.getPhoneIp()};
        BaseApi.baseHttpService(context, obj, 40016,
                "mexam.appservice.registerexam.startexam", messageCallback);
    }
    
    /**
     * 上传考试答案.
     * @param context
     * @param examid
     * @param paperid
     * @param objectmark
     * @param items
     * @param callback
     */
    public static void upanswer(Context context,String examid,String paperid,String objectmark,List<Answer> items,MBMessageReply.MessageCallback callback){
        // The answers are sent twice: as a JSONArray built by Gson, which is null when items is
        // null, and as a digest string from Tools.getMD5StringForAnswers computed over the same
        // list.
        Object[] obj = new Object[] {TcaApplication.getApplication().getCurrentId(),Tools.getDeviceId(context),examid,paperid,objectmark,ParserHelper.objConvertToMJObJ(items),Tools.getMD5StringForAnswers(items)};
        BaseApi.baseHttpService(context,obj, 40016,
                "mexam.appservie.answerhandler.upanswer", callback);
    }
    
    /**
     * 获取报名列表.
     * @param context
     * @param callback
     */
    public static void getSignupList(Context context,MBMessageReply.MessageCallback callback){
        Object[] obj = new Object[] {TcaApplication.getApplication().getCurrentId()};
        BaseApi.baseHttpService(context,obj, 40016,
                "mexam.appservice.myexam.getsignuplist", callback);
    }
    
    /**
     * 报名.
     * @param context
     * @param examid
     * @param callback
     */
    public static void signUp(Context context,String examid,MBMessageReply.MessageCallback callback){
        // Here examid comes first and the user id second, the reverse of the order in the other
        // calls.
        Object[] obj = new Object[] {examid,TcaApplication.getApplication().getCurrentId()};
        BaseApi.baseHttpService(context,obj, 40016,
                "mexam.appservice.myexam.signup", callback);
    }
    
    /**
     * 报名.
     * @param context
     * @param examid
     * @param callback
     */
    public static void signUpNew(Context context,String examid,MBMessageReply.MessageCallback callback){
        Object[] obj = new Object[] {examid,TcaApplication.getApplication().getCurrentId()};
        // Takes the same arguments as signUp but sends them to a service name outside the
        // mexam.appservice namespace.
        BaseApi.baseHttpService(context,obj, 40016,
                "exam.app.service.signupexam", callback);
    }
    
    /**
     * PC考试状态
     * @param context
     * @param examid
     * @param examLib
     * @param callback
     */
    public static void getPCExamStatus(Context context,String examid,String examLib,MBMessageReply.MessageCallback callback){
        // examLib is passed as a string in third place, after the user id and examid, and no
        // device id is sent.
        Object[] obj = new Object[] {TcaApplication.getApplication().getCurrentId(),examid,examLib};
        BaseApi.baseHttpService(context,obj, 40016,
                "mexam.appservice.myexam.getexamplatform", callback);
    }

}
