/*
 * Constants for the exam app: server endpoints, preference keys, exam status codes, the app id and
 * key, and API result codes. TcaApplication.getHttpUrl reads the gateway, resource, session and
 * login addresses, together with APP_ID and APP_KEY, to set up the base library's network layer.
 */
package com.fenlerix.myctu.exam;

public class TcaConfig {

    /*************************** 生产参数 start ********************************/
    public static final String MAINTAIN_URL = "http://m.example/maintain_notice.json";
    public static final String GATEWAY_API = "http://gateway.example/external-gateway/";
    public static final String RESOURCE_API = "http://resource.example/home";
    public static final String IMAGE_BASE_URL = "http://home.example/";

    public static final String ACCOUNT_SESSION_URL = "http://gateway.example/external-session/";
    public static final String ACCOUNT_LOGIN = "https://sso.example/cas/login";


    /*************************** 生产参数 end  ********************************/

    /**
     * SharedPreferences key
     */
    public static final String SHAREDPREFERENCES_KEY = "user_info";
    /**
     * Holds the same value as SHAREDPREFERENCES_KEY, so the two are interchangeable wherever they
     * are compared or used as names.
     */
    public static final String USER_INFO = "user_info";

    //无用的列表请求接口
    public static final String EXAM_other = "-1";

    //已开始未进入考试
    public static final String exam_staredNoEnter = "0";
    //考试中
    public static final String exam_examing = "1";
    //进入未提交
    public static final String exam_noSubmit = "2";
    //预考
    public static final String exam_preExam = "3";
    //复查中
    public static final String exam_reviewing = "4";
    //复查完成
    public static final String exam_reviewReDeinal = "5";
    //已结束
    public static final String exam_examed = "6";
    //未进入
    public static final String exam_noEnter = "7";

    /**
     * 培训院接口
     */

    public static final String TRAIN_NATIVE_LOGIN_URL = "https://circle.example/tca/tca/mobileLoginValidate";//登录
    public static final String TRAIN_NATIVE_REGISTER = "https://sso.example/cas/valid/mobile";//注册
    public static final String TRAIN_NATIVE_PASSWORD = "https://sso.example/cas/find/pwd";//密码

    /**
     * Charset name in the form accepted by Java's charset lookup, which ignores case.
     */
    public static final String ENCODEING = "utf-8";

    /**
     * A separate constant from APP_ID even though both hold the same value; changing one leaves
     * the other unchanged.
     */
    public static final String UPDATE_APP_ID = "YOUR_APP_ID";
    public static final String APP_ID = "YOUR_APP_ID";
    public static final int APP_ID_NUM = 0;
    public static final String APP_KEY = "YOUR_APP_KEY";

    public static final String INTENT_WEB_URL = "intent_web_url";

    /**
     * 考试码地址
     */
    public static final String SIGNUP_CODE_URL = "http://exam.example:80/exam/pc/signupInfomanager";

    /**
     * Result codes are derived by offset. CODE_SUCCESS is 10000 and CODE_OPERATION_FAILED is
     * 10001. CODE_SYSTEM_EXCEPTION (10002) and CODE_PAPERID_EXCEPTION (10003) are both offset from
     * 10001. The resubmit code continues the sequence as the string "10004", and API_MESSAGE_CODE
     * equals CODE_SUCCESS.
     */
    public static final int CODE_SUCCESS = 10000;
    /**
     * Changing CODE_SUCCESS shifts every code derived from it, while the string resubmit code and
     * the literal API_MESSAGE_CODE stay fixed.
     */
    public static final int CODE_OPERATION_FAILED = CODE_SUCCESS + 1;

    //系統異常
    public static final int CODE_SYSTEM_EXCEPTION = CODE_OPERATION_FAILED + 1;
    //返回參數錯誤
    public static final int CODE_PAPERID_EXCEPTION = CODE_OPERATION_FAILED + 2;
    //resumbit异常
    public static final String CODE_RESUBMIT_EXCEPTION = "10004";
    //通用接口返回CODE
    public static final int API_MESSAGE_CODE = 10000;
}
