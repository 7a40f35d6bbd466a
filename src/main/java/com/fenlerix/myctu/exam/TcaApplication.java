/*
 * Application subclass for the exam app. On creation it stores itself as the process-wide
 * instance, logs the heap class, creates the crash handler and sets the base library's debug flag
 * from BuildConfig. getHttpUrl gives the base class the gateway, resource, session and login
 * addresses, plus the app id and key from TcaConfig. Static fields hold exam-flow flags, a list of
 * ExamList items and a lazily created LocalBroadcastManager shared across screens. They live as
 * long as the process, and logoutClearData does not reset them.
 */
package com.fenlerix.myctu.exam;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.content.LocalBroadcastManager;

import com.evlevio.myctu.mobilebase.sdk.MBApplication;
import com.evlevio.myctu.mobilebase.sdk.MBMoblieBase;
import com.evlevio.myctu.mobilebase.sdk.MUrl;
import com.evlevio.myctu.mobilebase.sdk.uitls.MBLogUtil;
import com.fenlerix.myctu.exam.entity.ExamList;
import com.fenlerix.myctu.exam.ui.MainActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Appplication 与系统一样主要用于统筹全局资源。
 *
 */

public class TcaApplication extends MBApplication {

    public static String notice = "";

    private static TcaApplication application;

    private static boolean isTestOver = false;

    private static boolean isSubmitAnswer = false;

    private static boolean isTestPage = false;

    private static List<ExamList> uselessList;

    private static LocalBroadcastManager LBCManager;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before tcaInit, so static helpers such as getVersionName and
        // getLocalBroadcastManager see the system-created instance.
        application = this;
        tcaInit();
        MBMoblieBase.setDebug(BuildConfig.DEBUG);
    }

    /**
     * tca 应用初始化
     */
    private void tcaInit() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // getMemoryClass returns the per-app heap limit in megabytes; the value is only logged.
        int memory = am.getMemoryClass();
        MBLogUtil.d("MBApplication", "应用大小memory:" + memory);
        /**
         * 异常拦截
         */
        TcaCrashHandler.getInstance();
    }

    @Override
    protected MUrl getHttpUrl() {
        MUrl mUrl = new MUrl(TcaConfig.GATEWAY_API, TcaConfig.RESOURCE_API,
                TcaConfig.ACCOUNT_SESSION_URL, TcaConfig.ACCOUNT_LOGIN);
        // The app id and key are attached after the four addresses are set.
        mUrl.app(TcaConfig.APP_ID, TcaConfig.APP_KEY);
        return mUrl;
    }

    /**
     * Returns the system-created instance once onCreate has run.
     */
    public static TcaApplication getApplication() {
        if (application == null) {
            application = new TcaApplication();
        }
        return application;
    }

    public void logout() {
        // Delegates to the base class, passing MainActivity as the screen to return to.
        onLogout(this, MainActivity.class);
    }

    @Override
    protected void logoutClearData() {

    }

    @Override
    public void destory() {
        super.destory();
    }

    public static void setTestOver(boolean isTestOver) {
        TcaApplication.isTestOver = isTestOver;
    }

    public static boolean getTestOver() {
        return isTestOver;
    }

    public static boolean isSubmitAnswer() {
        return isSubmitAnswer;
    }

    public static void setSubmitAnswer(boolean isSubmitAnswer) {
        TcaApplication.isSubmitAnswer = isSubmitAnswer;
    }

    public static boolean isTestPage() {
        return isTestPage;
    }

    public static void setTestPage(boolean isTestPage) {
        TcaApplication.isTestPage = isTestPage;
    }

    /**
     * 获取当前应用版本号
     *
     * @return
     */
    public static String getVersionName() {
        // Stays null when the package lookup fails, so callers can receive null.
        String versionName = null;
        try {
            // Reads the static field directly, which depends on onCreate having run.
            PackageInfo info = application
                    .getPackageManager().getPackageInfo(
                            getApplication().getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }

    public static List<ExamList> getUselessList() {
        // Created lazily, so after setUselessList(null) the next get returns a new empty list.
        if (uselessList == null) {
            uselessList = new ArrayList<ExamList>();
        }
        return uselessList;
    }

    public static void setUselessList(List<ExamList> uselessList) {
        TcaApplication.uselessList = uselessList;
    }

    public static LocalBroadcastManager getLocalBroadcastManager() {
        if (LBCManager == null) {
            // Created on first use with the application instance and then reused.
            LBCManager = LocalBroadcastManager.getInstance(getApplication());
        }
        return LBCManager;
    }

}
