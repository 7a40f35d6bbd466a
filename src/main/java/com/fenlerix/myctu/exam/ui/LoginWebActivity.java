/*
 * WebView single sign-on screen that doubles as an AccountAuthenticatorActivity. onCreate reads
 * the stored account and the optional success-target class, then builds a spinner under a hidden
 * WebView. It either posts the stored credentials or loads the login page. The WebViewClient
 * gathers cookies on every finished page. When the service URL finishes with a remoteuserid
 * cookie, it saves the account, sets the authenticator result and closes. The page reaches this
 * object through the JavaScript name mobiletojs, which it uses to read saved credentials and
 * errors and to report what the user typed.
 */
package com.fenlerix.myctu.exam.ui;

import android.accounts.AccountAuthenticatorActivity;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evlevio.myctu.mobilebase.account.MBAccountData;
import com.evlevio.myctu.mobilebase.account.MyctuAccountEntity;
import com.evlevio.myctu.mobilebase.account.MyctuAccountManager;
import com.evlevio.myctu.mobilebase.sdk.MBConfig;
import com.evlevio.myctu.mobilebase.sdk.MBDefaultData;
import com.evlevio.myctu.mobilebase.sdk.common.MWebViewClientWithHttps;
import com.evlevio.myctu.mobilebase.sdk.uitls.MBLogUtil;
import com.evlevio.myctu.mobilebase.sdk.uitls.NetworkUtil;
import com.evlevio.myctu.mobilebase.sdk.uitls.Utils;
import com.fenlerix.myctu.exam.utils.MyToast;

import java.io.Serializable;

import org.apache.http.util.EncodingUtils;

public class LoginWebActivity extends AccountAuthenticatorActivity {

    public final String TAG = "LoginWebActivity";

    public static final String PARAM_USERNAME = "username";
    public static final String PARAM_PASSWORD = "password";
    public static final String PARAM_AUTHTOKEN_TYPE = "authtokenType";
    public static final String PARAM_CONFIRMCREDENTIALS = "confirmCredentials";

    @Override
    public void onCreate(Bundle icicle) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(icicle);

        // mMyctuAccount may be null when no account is stored; every later use checks for that.
        mMyctuAccountManager = new MyctuAccountManager(this);
        mMyctuAccount = mMyctuAccountManager.getAccount();
        MBLogUtil.d("-----","系统账号中的实体类:" + mMyctuAccount);

        // context must be set before getLoginSuccessAction, because clearCookies reads
        // SharedPreferences through it.
        context = this;
        // initDate may call finish(), yet initView still runs afterwards; finish() only schedules
        // the close.
        getLoginSuccessAction(getIntent());
        initDate();
        initView();

    }

    protected Context getContext() {
        return this;
    }

    protected void setLogingSuccessAction(Class loginSuccessAction) {
        this.login_success_action = loginSuccessAction;
    }


    /**
     * Only a Serializable that really is a Class becomes the success target, and the task action
     * is read only in that case. The method then copies any stored account cookies and wipes the
     * saved "cookies" preference when there are none.
     */
    private void getLoginSuccessAction(Intent intent) {
        if (null != intent) {
            Serializable object = intent.getSerializableExtra(MBAccountData.KEY_LOGIN_SUCCESS_ACTION);
            if (null != object && object instanceof Class) {
                login_success_action = (Class) object;
                login_success_task_action = intent.getStringExtra(MBAccountData.KEY_LOGIN_SUCCESS_TASK_ACTION);
            }
        }

        if(mMyctuAccount!=null){
            AccountManagerCookies=mMyctuAccount.cookies;
        }


        if (TextUtils.isEmpty(AccountManagerCookies)) {
            clearCookies();
        }

        // An "isExit" extra empties the cached cookies after the preference check, so the
        // preference stays but the cookies are not reused.
        String s = intent.getStringExtra("isExit");
        if (s != null && s.equals("isExit")) {
            AccountManagerCookies = "";
        }


    }


    private void clearCookies() {
        SharedPreferences sharePrefs = context.getSharedPreferences("myctu_mobilebase", Context.MODE_PRIVATE);

        SharedPreferences.Editor edit = sharePrefs.edit();
        edit.remove("cookies");
        // commit() writes synchronously, so the removal is on disk before the page loads.
        edit.commit();
        MBLogUtil.d("MBSharedPrefrence", "清除本地cookies");

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        getLoginSuccessAction(intent);
    }


    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface", "NewApi"})
    private void initView() {
        // The FrameLayout stacks the WebView over the loading row, so hiding the WebView with GONE
        // reveals "加载中...".
        FrameLayout layout = new FrameLayout(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        LinearLayout loadingLayout = new LinearLayout(this);
        loadingLayout.setOrientation(LinearLayout.HORIZONTAL);
        ProgressBar progressbar = new ProgressBar(this, null, android.R.attr.progressBarStyleSmallInverse);
        loadingLayout.addView(progressbar);
        loadingView = new TextView(this);
        loadingView.setText(" 加载中...");
        loadingView.setTextSize(20);
        loadingView.setTextColor(Color.GRAY);
        loadingView.setGravity(Gravity.CENTER);
        loadingLayout.addView(loadingView);
        loadingLayout.setGravity(Gravity.CENTER);
        layout.addView(loadingLayout, params);

        loginView = new WebView(this);
        layout.addView(loginView, params);

        setContentView(layout);


        // Clearing form data and SSL choices keeps entries and certificate decisions from an
        // earlier session out of this login.
        loginView.clearFormData();
        loginView.clearSslPreferences();

        // Images stay blocked until onPageFinished lifts the block, which speeds up the first
        // render.
        loginView.getSettings().setBlockNetworkImage(true);
        loginView.getSettings().setJavaScriptEnabled(true);
        loginView.getSettings().setSavePassword(false);

        //Android5.0（21）webview加载的页面中有http和https的元素，https的页面不显示http的元素
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            loginView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            // Third-party cookies are accepted because the SSO host and the service host differ.
            CookieManager.getInstance().setAcceptThirdPartyCookies(loginView, true);
        }


        // Offline, the cache is used first so a previously seen login page can still appear.
        if (NetworkUtil.isHasNetwork(context)) {
            loginView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            loginView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        // Exposes every @JavascriptInterface method of this activity to the page as
        // window.mobiletojs.
        loginView.addJavascriptInterface(this, "mobiletojs");
        loginView.setWebViewClient(new MWebViewClientWithHttps(this) {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Stored in a volatile field because getPassword reads it from the WebView's
                // JavaScript thread.
                currentPageUrl = url;
                // A loginError query value replaces errMsg; a page without it keeps the previous
                // message for getErrorMsg.
                String error = Utils.getUrlParams("loginError", url);
                if (!TextUtils.isEmpty(error)) errMsg = error;
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                MBLogUtil.d(TAG, "----------------shouldOverrideUrlLoading:" + url);
                boolean isOverrideUrl;
                if (!NetworkUtil.isHasNetwork(context)) {
                    MyToast.getMyToast().show(context, "网络连接不稳定，请稍后重试");
                    // Returning true stops the WebView from loading the URL while offline.
                    isOverrideUrl = true;
                } else {
                    isOverrideUrl = super.shouldOverrideUrlLoading(view, url);
                }

                return isOverrideUrl;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                MBLogUtil.d(TAG, "----------------onPageFinished:" + url);

                // 添加,需要间Cookie管理器打开
                CookieSyncManager.createInstance(context);
                CookieManager cookieManager = CookieManager.getInstance();

                // Cookies from every finished page, redirects included, are appended with ";" for
                // the life of the activity, so the saved string can repeat names.
                String CookieStr = cookieManager.getCookie(url);

                if (!TextUtils.isEmpty(CookieStr)) {
                    cookiesBuilder.append(CookieStr + ";");
                }

                MBLogUtil.d(TAG, "登录页加载完成返回Cookies:" + CookieStr);
                // 这里当请求内容跳转到SERVICE_URL的页面,
                if (url.equals(SERVICE_URL)) {
                    showLoginView();
                }

                String accountId = null;
                String accountName = null;
                String sessionKey = null;
                boolean hasUserId = false;

                if (CookieStr != null) {
                    hasUserId = CookieStr.contains("remoteuserid");
                }


                // An account is saved only when the service URL itself finishes with remoteuserid.
                // If the id or session_key turns out blank there, the activity neither saves nor
                // clears anything.
                if (hasUserId
                        && url.equals(SERVICE_URL)) {
                    accountId = Utils.getValueByName(CookieStr, "remoteuserid");
                    accountName = Utils.getValueByName(CookieStr, "remoteuser");
                    sessionKey = Utils.getValueByName(CookieStr, "session_key");
                    if (!TextUtils.isEmpty(accountId.trim())
                            && !TextUtils.isEmpty(sessionKey.trim())) {

                        addMyctuAccount(accountName, accountId, sessionKey,
                                cookiesBuilder.toString(),
                                COOKIES_URL);
                        // RESULT_OK reaches the caller only on this path; finish() follows
                        // addMyctuAccount, which may already have started the success activity.
                        setResult(RESULT_OK);
                        finish();

                    }
                } else {
                    showLoginView();
                    // A page whose cookies show a remoteuserid keeps the stored accounts even when
                    // it is not the service URL.
                    if (!hasUserId) {
                        //没有Userid时才清除数据库中的账号
                        MyctuAccountManager.getInstance(LoginWebActivity.this).removeAllMyAccount();
                    }
                }

                loginView.getSettings().setBlockNetworkImage(false);

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                MBLogUtil.d(TAG, "----------------onReceivedError:" + failingUrl);
                //if error is netWork , can't login
                if (!NetworkUtil.isHasNetwork(context)) {
                    MyToast.getMyToast().show(context, "网络连接不稳定，请稍后重试");
                    if (loginView != null) {
                        // INVISIBLE keeps the WebView's space, unlike GONE in hideLoginView.
                        loginView.setVisibility(View.INVISIBLE);
                    }
                } else if (errorCode == ERROR_REDIRECT_LOOP) {
                    hideLoginView();
                    autoSubmit();
                    view.reload();
                } else {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    showLoginView();
                }
            }

            @Override
            public void onReceivedSslError(WebView view,SslErrorHandler handler,SslError error){
                // Any certificate error aborts the load instead of continuing.
                handler.cancel();
            }

        });

        // The page loads hidden behind the spinner; only onPageFinished, getErrorMsg or an error
        // path shows it again.
        autoSubmit();
        hideLoginView();
    }


    /**
     * 调用登录WebView的自动登录
     */
    protected void autoSubmit() {
        // All cookies are dropped first so an old session cannot skip the login form. This also
        // discards anything loadingWebLoginView restored.
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeAllCookie();
        cookieManager.removeSessionCookie();

        if (mMyctuAccount != null
                && !TextUtils.isEmpty(mMyctuAccount.username)
                && !TextUtils.isEmpty(mMyctuAccount.password)) {
            username = mMyctuAccount.username;
            password = mMyctuAccount.password;
            // Uri.encode percent-encodes the values, e.g. "a b&c" becomes "a%20b%26c", so they
            // cannot break the form body.
            String postData = "username=" + Uri.encode(username) + "&password=" + Uri.encode(password);
            postData = postData.concat("&selID=0&domain=telecom&service=" + SERVICE_URL + "&renew=false&gateway=&lt=&remember=true");
            loginView.postUrl(login_url,
                    EncodingUtils.getBytes(postData , "BASE64"));
            MBLogUtil.e(TAG, "--aotuSubmit（）免登陆 username=" + username);
        } else {
            // Without a complete stored username and password, the login page is simply fetched
            // and shown to the user.
            loginView.loadUrl(login_url);
        }

    }

    /**
     * Restores the stored cookies into the WebView instead of posting credentials. The stored
     * string is split on ";", so "a=1; b=2" sets "a=1" and "b=2" on login_url. A domain cookie is
     * set first.
     */
    protected void loadingWebLoginView() {
        CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        if (TextUtils.isEmpty(AccountManagerCookies)) {
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
        } else {
            cookieManager.setCookie(login_url, "domain=" + getLoginDomain(login_url));
            String[] cookes = AccountManagerCookies.split(";");

            for (String value : cookes) {

                cookieManager.setCookie(login_url, value.trim());
            }

        }
        cookieSyncManager.sync();
        loginView.loadUrl(login_url);
    }

    /**
     * 单独用于转换cookies_url,http://ids.example.com:8080/test转为ids.example.com
     * @param login_url
     * @return
     */
    protected String getLoginDomain(String login_url) {
        String domain;
        try {
            domain = login_url.split("://")[1];
            if(domain.contains(":")){
                domain = domain.split(":")[0];
            }else{
                domain = domain.split("/")[0];
            }

        }catch (Exception e){
            domain = "sso.portal.example";
        }
        MBLogUtil.i(TAG,"----cookies中设置域名："+domain);
        return domain;
    }


    protected void hideLoginView() {
        if (loginView != null) {
            MBLogUtil.d(TAG, "隐藏登录界面,显示验证中");
            loginView.setVisibility(View.GONE);
        }
    }

    protected void showLoginView() {
        if (loginView != null) {
            MBLogUtil.d(TAG, "显示登录界面");
            loginView.setVisibility(View.VISIBLE);
        }
    }


    protected void onPageFinishedLogin(String url) {
        MBLogUtil.d(TAG, "onPageFinishedLogin:time:" + System.currentTimeMillis());
    }


    /**
     * autoFormSubmit uses this test so its script runs only on the login page.
     */
    private boolean isContainLoginUrl(String url) {
        return url != null && url.contains("myctu_sso_mobile.html");
    }


    private String getUrl(String urlParam) {
        return getNetUrl();
    }

    /**
     * getDomain and getService serve both the page through JavaScript and this query string.
     */
    private String getNetUrl() {
        return MBConfig.getACCOUNT_LOADING(context) + "?" +
                String.format("domain=%s&service=%s&renew=false&gateway=false&error_str=%s",
                        getDomain(), getService(), "can not find cas certificate, must redirect to cas server");
    }


    @Override
    public void onBackPressed() {
        // No result bundle is set on this path, so the AccountAuthenticatorActivity reports the
        // request as canceled when it finishes.
        finish();
    }

    protected void initDate(){
        // An existing account closes the screen unless a success target was passed in. Being
        // offline only warns, and the page still tries to load.
        if (mMyctuAccountManager.isHasAccount() && login_success_action ==null) {
            MyToast.getMyToast().show(this,"当前网大账号已经存在");
            this.finish();
        } else if(!NetworkUtil.isHasNetwork(this)){
            MyToast.getMyToast().show(this,"网络不可用，请检查网络");
        }
    }

    protected void setUsernameWithPassowrd(String username, String password) {
        // Both values are escaped, so a name like O'Neil becomes O\'Neil and cannot end the
        // JavaScript string early.
        String url = "javascript:setUsername('" + escapeJs(username) + "','" + escapeJs(password) + "')";
        MBLogUtil.e(TAG, "setUsernameWithPassowrd username=" + username);
        loginView.loadUrl(url);
    }

    // 转义后放入js单引号字符串中
    private static String escapeJs(String value) {
        // A null result is concatenated into the script as the text null.
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first so the ones added for quotes and line breaks are not
        // doubled again; it's becomes it\'s.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * 提交表单自动登陆
     */
    protected void autoFormSubmit() {
        String url = "javascript:autoSubmit()";
        MBLogUtil.d(TAG, "autoFormSubmit:url:" + url);
        if (isContainLoginUrl(loginView.getUrl())) {
            loginView.loadUrl(url);
        }
        MBLogUtil.e("autoFormSubmit", url);
    }


    /**
     * username and password come from saveLogin or autoSubmit, so they may be null when neither
     * ran. The authenticator result is set only when addAccount reports a new account, but the
     * entity is saved and the success target launched in every case.
     */
    private void addMyctuAccount(String accountName, String accountId, String sessionkey, String cookies, String url) {
         MBLogUtil.e(TAG, "------addMyctuAccount（）保存系统账号，username=" + username);

        boolean addAccountExplicitly = mMyctuAccountManager.addAccount(accountName, accountId, sessionkey, username, password,cookies,url);
        if (addAccountExplicitly) {
            // Pass the new account back to the account manager
            Bundle bundle = mMyctuAccountManager.newAccountName(accountName);
            setAccountAuthenticatorResult(bundle);
        }
        mMyctuAccountManager.saveAccountEntity(accountId, accountName, sessionkey,cookies,url);
        toLoginSuccessActivity();

    }

    private void toLoginSuccessActivity() {
        if (login_success_action != null) {
            Intent intent = new Intent(LoginWebActivity.this, login_success_action);
            startActivity(intent);
            // Clearing the target keeps a second call from launching the activity again.
            login_success_action = null;

        }
    }


    private WebView loginView;
    /**
     * volatile because page callbacks write it on the UI thread while getPassword reads it on the
     * JavaScript thread.
     */
    private volatile String currentPageUrl;
    private Class login_success_action;
    private String login_success_task_action;
    MyctuAccountEntity mMyctuAccount;
    protected MyctuAccountManager mMyctuAccountManager;

    String errMsg = "";
    /**
     * Cookies accumulate here for the life of the activity and become the saved cookie string.
     */
    StringBuilder cookiesBuilder = new StringBuilder("");
    String SERVICE_URL = "http://gateway.portal.example/external-session/40007";

    /**
     * Built once when the field is initialized, after SERVICE_URL; later changes to SERVICE_URL do
     * not alter it.
     */
    String login_url = "https://sso.portal.example/cas/login?domain=telecom"+"&service="+SERVICE_URL;

    /**
     * An empty value means no stored cookies; loadingWebLoginView then wipes the WebView cookies
     * instead of restoring them.
     */
    String AccountManagerCookies = "";
    String username;
    String password;

    TextView loadingView;
    public static final String ACCOUNTMANAGER_COOKIES = "AccountManager_cookies";

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void saveLogin(String username, String password) {
        MBLogUtil.e(TAG, "------saveLogin（）:username=" + username);
        mMyctuAccountManager.saveAccountUsernameWithPassword(username,password);
        this.username = username;
        this.password = password;
    }


    /**
     * 由js(登录页)调用用于获取保存的账号
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    public String getUsername() {
        return mMyctuAccountManager.getUsername().trim();
    }

    /**
     * 由js(登录页)调用用于获取保存的密码
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    public String getPassword() {
        // The volatile field is read once, so every check and the decision use the same URL. An
        // http page, or one on a host other than login_url's, receives "".
        String pageUrl = currentPageUrl;
        if (pageUrl == null || !"https".equalsIgnoreCase(Uri.parse(pageUrl).getScheme())
                || !Uri.parse(login_url).getHost().equalsIgnoreCase(Uri.parse(pageUrl).getHost())) {
            return "";
        }
        return mMyctuAccountManager.getPassword().trim();
    }

    /**
     * 返回 网大页面所需要的service参数
     * @return string service的值
     */
    @JavascriptInterface
    public String getService() {
        // The same value goes into getNetUrl's service parameter.
        MBLogUtil.e(TAG, MBConfig.getServiceSession(context));
        return MBConfig.getServiceSession(context);
    }

    /**
     * 提供给登录页面的登录Action
     *
     * @return 返回登录页面的url
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    public String getLoginAction() {
        return MBConfig.getACCOUNT_LOADING(context);
    }

    /**
     * 域名
     *
     * @return 固定返回 telecom
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    public String getDomain() {
        return MBDefaultData.DOMAIN;
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public String getErrorMsg() {
        // The codes "pwd" and "user" map to readable messages; any other text passes through
        // unchanged. Resetting errMsg means each error is returned only once, and a non-empty
        // result reveals the hidden WebView.
        String result = errMsg;
        if (errMsg != null & errMsg.equals("pwd")) {
            result = "密码错误";
        }
        if (errMsg != null & errMsg.equals("user")) {
            result = "用户不存在";
        }

        errMsg = "";

        if (!TextUtils.isEmpty(result)) {
            // 有错误信息则显示登录页
            showLoginView();
        }
        return result;
    }


    /**
     * COOKIES_URL is static, so a value set here applies to every instance and is saved with each
     * new account; it defaults to "".
     */
    public static void setCOOKIES_URL(String cOOKIES_URL) {
        COOKIES_URL = cOOKIES_URL;
    }

    Context context;
    private static String COOKIES_URL = "";

}
