/*
 * Signs in from a native form instead of a web page: username and password go to
 * MBBaseApi.getTicketAsync, and the returned ticket is stored as the account. nativeSso shows a
 * progress dialog, saves the account on ticket success and then asks the manager to refresh the
 * session key. The dialog is closed on either failure, and on refresh success, before the
 * toLoginSuccessActivity hook runs. Subclasses supply the form, call nativeSso and override that
 * hook.
 */
package com.evlevio.myctu.mobilebase.account.authenticator;

import android.accounts.AccountAuthenticatorActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.evlevio.myctu.mobilebase.account.MyctuAccountManager;
import com.evlevio.myctu.mobilebase.sdk.api.MBBaseApi;
import com.evlevio.myctu.mobilebase.sdk.message.TNativeSsoMessageCallback;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONObject;

public class AuthenticatorNativeActivity extends AccountAuthenticatorActivity {
  /** 上下文 */
  protected Context context;

  /** 加载对话框 */
  protected ProgressDialog dialog;

  /** 账号管理器 */
  protected MyctuAccountManager mMyctuAccountManager;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mMyctuAccountManager = new MyctuAccountManager(this);
    context = this;
  }

  /**
   * Static, so one value set through setCOOKIES_URL serves every later login.
   */
  private static String COOKIES_URL = "";

  public static void setCOOKIES_URL(String cOOKIES_URL) {
    COOKIES_URL = cOOKIES_URL;
  }

  /**
   * 保存登录信息
   * 
   * @param username 网大用户名
   * @param password 网大密码
   * @param userid userid
   * @param sessionkey sessionkey
   * @param cookies Cookies
   * @param cookiesUrl Cookies携带域名
   */
  private void addMyctuAccount(String username, String password, String userid, String sessionkey, String cookies, String cookiesUrl) {
    try {
      // A failed removal is logged and the new account is still added.
      mMyctuAccountManager.removeMyAccount();
    } catch (Exception e) {
      e.printStackTrace();
    }
    // The username serves both as the account name and as the stored login name.
    boolean isSuccess = mMyctuAccountManager.addAccount(username, userid, sessionkey, username, password, cookies, cookiesUrl);
    if (isSuccess) {
      Bundle result = mMyctuAccountManager.newAccountName(username);
      setAccountAuthenticatorResult(result);
    }
    // Credentials are saved here directly; the web flow gets them from its page script instead.
    mMyctuAccountManager.saveAccountUsernameWithPassword(username, password);
    mMyctuAccountManager.saveAccountEntity(userid, username, sessionkey, cookies, cookiesUrl);
  }

  /**
   * 登录跳转页面
   */
  protected void toLoginSuccessActivity() {

  }

  protected void showProgressDialog() {
    // The dialog is cancelable, so back dismisses it while the request keeps running.
    dialog = ProgressDialog.show(context, null, "登录中...", false, true);
  }

  protected void closeProgressDialog() {
    if (dialog != null) {
      dialog.dismiss();
    }
  }

  protected void nativeSso(String time, final String userName, final String password) {
    showProgressDialog();

    MBBaseApi.getTicketAsync(this, time, userName, password, new TNativeSsoMessageCallback() {
      @Override
      public void onSuccess(JSONObject result) {
        String userid = result.optString("userid");
        JSONObject receipt = result.optJSONObject("receipt");
        String name = receipt.optString("name");
        String value = receipt.optString("value");
        // The literal "sessionkey" is stored first; the key returned by refreshSessionKey then
        // replaces it through setAccountSessionKey.
        String sessionkey = "sessionkey";
        // A receipt with name "n" and value "v" gives the cookie "n=v".
        String cookies = name + "=" + value;
        addMyctuAccount(userName, password, userid, sessionkey, cookies, COOKIES_URL);

        mMyctuAccountManager.refreshSessionKey(new AsyncHttpResponseHandler() {
          @Override
          public void onFailure(Throwable error, String errString) {
            closeProgressDialog();
            Toast.makeText(context, "获取Cookie认证失败：" + error.toString(), Toast.LENGTH_SHORT).show();
          }

          @Override
          public void onSuccess(String sessionkey) {
            MyctuAccountManager.getInstance(context).setAccountSessionKey(sessionkey);
            closeProgressDialog();
            toLoginSuccessActivity();
          }
        });
      }

      @Override
      public void onFailure(int errCode, Throwable errMsg) {
        // Every ticket failure is reported as a wrong username or password.
        closeProgressDialog();
        Toast.makeText(context, "用户名、密码输入有误", Toast.LENGTH_SHORT).show();
      }
    });

  }
}
