/*
 * Signs a user in through a WebView login page and stores the resulting session as an Android
 * account. onCreate creates the account manager and reads the optional post-login activity from
 * the intent. It then checks for an existing account and builds the view, which wipes all cookies
 * and the stored account before loading the login URL. The WebView client collects cookies on
 * every finished page; once the cookie string holds a non-blank remoteuserid and session_key, the
 * account is saved and the activity finishes. Page JavaScript reaches this activity through the
 * "mobiletojs" bridge, and currentPageUrl, set on each page start, decides whether saved
 * credentials are handed out.
 */
package com.evlevio.myctu.mobilebase.account.authenticator;

import android.accounts.AccountAuthenticatorActivity;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evlevio.myctu.mobilebase.account.MBAccountData;
import com.evlevio.myctu.mobilebase.account.MyctuAccountEntity;
import com.evlevio.myctu.mobilebase.account.MyctuAccountManager;
import com.evlevio.myctu.mobilebase.sdk.MBConfig;
import com.evlevio.myctu.mobilebase.sdk.MBDefaultData;
import com.evlevio.myctu.mobilebase.sdk.common.MWebViewClientWithHttps;
import com.evlevio.myctu.mobilebase.sdk.uitls.MBLogUtil;
import com.evlevio.myctu.mobilebase.sdk.uitls.NetworkUtil;
import com.evlevio.myctu.mobilebase.sdk.uitls.Utils;

import java.io.Serializable;

public class AuthenticatorActivity extends AccountAuthenticatorActivity {
  private static final String TAG = "AuthenticatorActivity";
  /**
   * PARAM_USERNAME:用户名key
   */
  public final static String PARAM_USERNAME = "username";
  /**
   * PARAM_PASSWORD:密码key
   */
  public final static String PARAM_PASSWORD = "password";

  public static final String PARAM_AUTHTOKEN_TYPE = "authtokenType";
  public static final String PARAM_CONFIRMCREDENTIALS = "confirmCredentials";

  /**
   * Filled only by the JS bridge method saveLogin and passed to addAccount when the session
   * cookies arrive; both stay null if the page never calls saveLogin.
   */
  String username;
  String password;

  /**
   * Holds the last non-empty loginError query value seen in a URL; getErrorMsg turns it into text
   * and clears it, so each error is reported once.
   */
  String errMsg = "";

  Context context;

  /** WebView用于加载Login Web页面 */
  private WebView loginView;
  /** 当前加载的页面地址，JS接口只向登录页提供保存的账号 */
  private volatile String currentPageUrl;

  /**
   * Activity started once after a successful login; while it is set, initDate keeps this screen
   * open even if an account already exists.
   */
  private Class login_success_action;

  /**
   * Read from the same intent as login_success_action, and only when that class extra is present.
   */
  private String login_success_task_action;

  MyctuAccountEntity mMyctuAccount;
  protected MyctuAccountManager mMyctuAccountManager;

  TextView loadingView;
  /**
   * Accumulates the cookie strings of finished pages, each followed by ';', skipping a string
   * already present; the whole text is stored with the account.
   */
  StringBuilder cookiesBuilder = new StringBuilder("");

  /**
   * Static, so the value given to setCOOKIES_URL applies to every later login of any instance; it
   * is stored as the account's cookie URL.
   */
  private static String COOKIES_URL = "";

  @Override
  public void onCreate(Bundle icicle) {
    // A window feature must be requested before any content view is set.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    super.onCreate(icicle);
    mMyctuAccountManager = new MyctuAccountManager(this);
    mMyctuAccount = mMyctuAccountManager.getAccount();
    context = this;
    // The success action must be read before initDate, because initDate finishes the activity when
    // an account exists and no action was passed.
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
   * Overwrites the stored action only when the extra is a Class, so an intent without it,
   * including one delivered by onNewIntent, keeps the previous value.
   */
  private void getLoginSuccessAction(Intent intent) {
    if (intent != null) {
      Serializable object = intent.getSerializableExtra(MBAccountData.KEY_LOGIN_SUCCESS_ACTION);
      if (object != null && object instanceof Class) {
        this.login_success_action = (Class) object;
        this.login_success_task_action = intent.getStringExtra(MBAccountData.KEY_LOGIN_SUCCESS_TASK_ACTION);
      }
    }
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    getLoginSuccessAction(intent);
  }

  @SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
  private void initView() {
    // The loading row is added first and the WebView on top in the same FrameLayout, so the
    // "验证中..." row shows through only when the WebView is made invisible, as onReceivedError does
    // offline.
    FrameLayout containerLayout = new FrameLayout(this);
    FrameLayout.LayoutParams containerLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

    LinearLayout loadingLayout = new LinearLayout(this);
    loadingLayout.setOrientation(LinearLayout.HORIZONTAL);
    ProgressBar progressbar = new ProgressBar(this, null, android.R.attr.progressBarStyleSmallInverse);
    loadingLayout.addView(progressbar);
    loadingView = new TextView(this);
    loadingView.setText(" 验证中...");
    loadingView.setTextSize(20);
    loadingView.setGravity(Gravity.CENTER);
    loadingLayout.addView(loadingView);
    loadingLayout.setGravity(Gravity.CENTER);
    containerLayout.addView(loadingLayout, containerLayoutParams);

    loginView = new WebView(this);
    containerLayout.addView(loginView, containerLayoutParams);

    setContentView(containerLayout);
    loginView.clearFormData();
    loginView.clearSslPreferences();
    // Network images stay blocked until the first onPageFinished turns them back on.
    loginView.getSettings().setBlockNetworkImage(true);
    loginView.getSettings().setJavaScriptEnabled(true);
    loginView.getSettings().setSavePassword(false);
    if (NetworkUtil.isHasNetwork(context)) {
      loginView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
    }
    else {
      // Offline, cached pages are used instead of failing on the network.
      loginView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
    }
    // Exposes every @JavascriptInterface method of this activity to page scripts under the name
    // mobiletojs.
    loginView.addJavascriptInterface(this, "mobiletojs");

    loginView.setWebViewClient(new MWebViewClientWithHttps(this) {
      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Recorded at load start so isLoginPage judges the page now loading; bridge calls arrive
        // on another thread, hence the volatile field.
        currentPageUrl = url;
        super.onPageStarted(view, url, favicon);
      }

      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true cancels the navigation when offline; otherwise showLocalHtml returns
        // false and the WebView loads the URL itself.
        boolean isOver = false;
        if (!NetworkUtil.isHasNetwork(AuthenticatorActivity.this.context)) {
          Toast.makeText(AuthenticatorActivity.this.context, "网络连接不稳定，请稍后重试", Toast.LENGTH_SHORT).show();
          isOver = true;
        }
        else {
          MBLogUtil.d(TAG, "shouldOverrideUrlLoading:" + url);
          isOver = showLocalHtml(url, view);
        }
        return isOver;
      }

      @Override
      public void onPageFinished(WebView view, String url) {
        MBLogUtil.d(TAG, "onPageFinished:" + url);
        showLoginView();
        showLocalHtml(url, view);

        // Creating the sync manager instance is required on older Android releases before
        // CookieManager is used.
        CookieSyncManager.createInstance(AuthenticatorActivity.this.context);
        CookieManager cookieManager = CookieManager.getInstance();
        String CookieStr = cookieManager.getCookie(url);
        if (!TextUtils.isEmpty(CookieStr)) {
          // Drops the service session pair; with a session value "abc", "service=abc;x=1" becomes
          // "x=1". The pair is removed only when a ';' follows it directly.
          String newCookies = CookieStr.replace("service=" + MBConfig.getServiceSession(AuthenticatorActivity.this.context) + ";", "");
          // Repeated loads of the same page add their cookie string only once.
          if (cookiesBuilder.indexOf(newCookies + ";") < 0) {
            cookiesBuilder.append(newCookies + ";");
          }
        }
        MBLogUtil.d(TAG, "登录页加载完成返回Cookies:" + CookieStr);

        if (isContainLoginUrl(url)) {
          onPageFinishedLogin(url);
        }
        if (url.equals(MBConfig.getACCOUNT_LOADING(AuthenticatorActivity.this.context))) {
          hideLoginView();
        }

        boolean isLogin = false;
        String remoteuserid = "";
        if (CookieStr != null) {
          isLogin = CookieStr.contains("remoteuserid");//判断当前的Cookie中是否包含用户标识
        }
        if (isLogin) {
          remoteuserid = Utils.getValueByName(CookieStr, "remoteuserid");
          String name = Utils.getValueByName(CookieStr, "remoteuser");
          String sessionkey = Utils.getValueByName(CookieStr, "session_key");
          // Both the user id and the session key must be non-blank before an account is saved; the
          // remoteuser name may be empty.
          if (!TextUtils.isEmpty(remoteuserid.trim()) && !TextUtils.isEmpty(sessionkey.trim())) {
            addMyctuAccount(name, remoteuserid, sessionkey, cookiesBuilder.toString(), COOKIES_URL);
            AuthenticatorActivity.this.setResult(RESULT_OK);
            AuthenticatorActivity.this.finish();
          }
        }
        loginView.getSettings().setBlockNetworkImage(false);
      }

      @Override
      public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Offline, the WebView is hidden and the loading row behind it shows; online, the
        // superclass handles the error and the WebView stays visible.
        if (!NetworkUtil.isHasNetwork(AuthenticatorActivity.this.context)) {
          Toast.makeText(AuthenticatorActivity.this.context, "网络连接不稳定，请稍后重试", Toast.LENGTH_SHORT).show();
          if (loginView != null) {
            loginView.setVisibility(View.INVISIBLE);
          }
        }
        else {
          super.onReceivedError(view, errorCode, description, failingUrl);
          showLoginView();
        }
      }
    });
    loadingWebLoginView();
  }

  /**
   * 设置等待框提示信息
   * 
   * @param message
   */
  protected void setLoadingTextMessage(String message) {
    if (loadingView != null) {
      loadingView.setText(message);
    }
  }

  private boolean showLocalHtml(String url, WebView webView) {
    // The only effect is recording a non-empty loginError parameter; an empty one leaves the
    // earlier error in place. The method always returns false, so navigation proceeds.
    String error = Utils.getUrlParams("loginError", url);
    if (!TextUtils.isEmpty(error)) {
      errMsg = error;
    }
    MBLogUtil.d(TAG, "showLocalHtml: error:" + errMsg);
    MBLogUtil.d(TAG, "webUrl:" + webView.getUrl());
    url.startsWith(MBConfig.getACCOUNT_LOADING(context));
    Log.e("showLocalHtml",url);
    return false;
  }

  /**
   * showWebLoginView:(显示网大账号登录窗口).
   */
  protected void showWebLoginView() {
    // All cookies and the stored account are removed before the login page loads, so every login
    // starts with no session.
    CookieManager cookieManager = CookieManager.getInstance();
    cookieManager.setAcceptCookie(true);
    cookieManager.removeAllCookie();
    loginView.loadUrl(getUrl(""));
    MyctuAccountManager.getInstance(context).removeMyAccount();
  }

  /**
   * Empty hook, called when a finished URL equals the login address exactly.
   */
  protected void hideLoginView() {

  }

  /**
   * showLoginView:(显示登录界面).
   */
  protected void showLoginView() {
    if (loginView != null) {
      MBLogUtil.d(TAG, "显示登录界面");
      loginView.setVisibility(View.VISIBLE);
    }
  }

  /**
   * 加载WebView，装载登录页面
   */
  protected void loadingWebLoginView() {
    showWebLoginView();
  }

  /**
   * onPageFinishedLogin:(登录页面加载完成后调用).
   * 
   * @param url
   */
  protected void onPageFinishedLogin(String url) {
    MBLogUtil.d(TAG, "onPageFinishedLogin:time:" + System.currentTimeMillis());
  }

  private boolean isContainLoginUrl(String newurl) {
    // Detects the login page by a substring of the URL; null is never the login page.
    if (newurl == null) {
      return false;
    }
    return newurl.contains("myctu_sso_mobile.html");
  }

  /**
   * getUrl:(参数未使用，始终返回登录页面路径).
   */
  private String getUrl(String url) {

    return getNetUrl();
  }

  /**
   * getNetUrl:(获取加载的页面路径).
   * 
   * @return
   */
  private String getNetUrl() {
    // Uses the same getDomain and getService values that page scripts can read through the bridge.
    return MBConfig.getACCOUNT_LOADING(context) + "?" + String.format("domain=%s&service=%s&renew=false&gateway=false&error_str=%s", getDomain(), getService(), "can not find cas certificate, must redirect to cas server");
  }

  @Override
  public void onBackPressed() {
    // Finishes without setting a result, so the caller receives the default cancelled result.
    finish();
  }

  /**
   * initDate:(初始化数据).
   */
  protected void initDate() {
    // finish() does not stop onCreate, so initView still runs afterwards; offline, the user is
    // only warned and the login page is still loaded.
    if (mMyctuAccountManager.isHasAccount() && login_success_action == null) {
      Toast.makeText(this, "当前网大账号已经存在", Toast.LENGTH_SHORT).show();
      this.finish();
    }
    else if (!NetworkUtil.isHasNetwork(this)) {
      Toast.makeText(this, "网络不可用，请检查网络", Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * 保存登录信息
   */
  private void addMyctuAccount(String username, String userid, String sessionkey, String cookies, String cookiesUrl) {
    try {
      // Failure to remove the old account is logged and the new account is still added.
      MyctuAccountManager.getInstance(context).removeMyAccount();
    } catch (Exception e) {
      e.printStackTrace();
    }
    // The credentials are the ones recorded by saveLogin and may be null.
    boolean isSuccess = mMyctuAccountManager.addAccount(username, userid, sessionkey, this.username, this.password, cookies, cookiesUrl);
    if (isSuccess) {
      // The authenticator result is set only when the account was added; saveAccountEntity below
      // runs either way.
      Bundle result = mMyctuAccountManager.newAccountName(username);
      setAccountAuthenticatorResult(result);
    }
    mMyctuAccountManager.saveAccountEntity(userid, username, sessionkey, cookies, cookiesUrl);
    toLoginSuccessActivity();
    AuthenticatorActivity.this.finish();
  }

  /**
   * 登录完成后跳转窗口
   */
  private void toLoginSuccessActivity() {
    if (login_success_action != null) {
      Intent intent = new Intent(this, login_success_action);
      startActivity(intent);
      // Cleared so the success activity is launched at most once.
      login_success_action = null;
    }
  }

  // 提供给JS的接口

  @JavascriptInterface
  public void saveLogin(String usernameS, String passwordS) {
    // Stores whatever credentials the page sends; unlike the getters below, this does not check
    // which page is calling.
    mMyctuAccountManager.saveAccountUsernameWithPassword(usernameS, passwordS);
    username = usernameS;
    password = passwordS;
  }

  @JavascriptInterface
  public String getUsername() {
    // Saved credentials are handed only to a page that isLoginPage accepts; any other page gets
    // "".
    if (!isLoginPage()) {
      return "";
    }
    return mMyctuAccountManager.getUsername().trim();
  }

  @JavascriptInterface
  public String getPassword() {
    if (!isLoginPage()) {
      return "";
    }
    return mMyctuAccountManager.getPassword().trim();
  }

  /** 当前页面与登录页同协议、同主机 */
  private boolean isLoginPage() {
    // The volatile field is read once, so the null check and the parse use the same value.
    String pageUrl = currentPageUrl;
    if (pageUrl == null) {
      return false;
    }
    Uri page = Uri.parse(pageUrl);
    Uri login = Uri.parse(MBConfig.getACCOUNT_LOADING(context));
    return TextUtils.equals(page.getScheme(), login.getScheme()) && TextUtils.equals(page.getHost(), login.getHost());
  }

  @JavascriptInterface
  public String getService() {
    Log.e(TAG, MBConfig.getServiceSession(context));
    return MBConfig.getServiceSession(context);
  }

  @JavascriptInterface
  public String getLoginAction() {
    return MBConfig.getACCOUNT_LOADING(context);
  }

  @JavascriptInterface
  public String getDomain() {
    return MBDefaultData.DOMAIN;
  }

  @JavascriptInterface
  public String getErrorMsg() {
    // "pwd" and "user" become readable messages, and any other text passes through unchanged; the
    // field is then cleared, so a second call returns "".
    if (errMsg != null & errMsg.equals("pwd")) {
      errMsg = "密码错误";
    }
    else if (errMsg != null & errMsg.equals("user")) {
      errMsg = "用户不存在";
    }
    String erro = errMsg;
    errMsg = "";
    if (!TextUtils.isEmpty(erro)) {
      showLoginView();
    }
    return erro;
  }

  /**
   * setUsernameWithPassowrd:(调用页面的JS设置用户名和密码).
   * 
   * @param usernameS
   * @param passwordS
   */
  protected void setUsernameWithPassowrd(String usernameS, String passwordS) {
    // Both values are escaped before being placed inside single quotes, and the log line masks the
    // password.
    String url = "javascript:setUsername('" + escapeJs(usernameS) + "','" + escapeJs(passwordS) + "')";
    Log.e("setUsernameWithPassowrd", "javascript:setUsername('" + escapeJs(usernameS) + "',***)");
    loginView.loadUrl(url);
  }

  /** 转义JS单引号字符串中的特殊字符 */
  private static String escapeJs(String value) {
    if (value == null) {
      return null;
    }
    // Backslashes are doubled first so that those added for quotes are not doubled again; for
    // example, a'b becomes a\'b.
    return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
  }

  protected void autoFormSubmit() {
    String url = "javascript:autoSubmit()";
    MBLogUtil.d(TAG, "autoFormSubmit:url:" + url);
    // The script runs only while the WebView shows the login page.
    if (isContainLoginUrl(this.loginView.getUrl())) {
      loginView.loadUrl(url);
    }
    Log.e("autoFormSubmit", url);
  }

  public static void setCOOKIES_URL(String cOOKIES_URL) {
    COOKIES_URL = cOOKIES_URL;
  }
}
