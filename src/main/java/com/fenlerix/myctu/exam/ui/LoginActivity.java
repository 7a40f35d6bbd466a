/*
 * Native login screen that fills both fields from the stored account and checks connectivity
 * before acting on any button. The login button hands the trimmed credentials to the inherited
 * nativeSso. The other two buttons open NativeLoginBrowserActivity on a web page. The overridden
 * toLoginSuccessActivity then opens MainActivity and closes this screen.
 */
package com.fenlerix.myctu.exam.ui;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.evlevio.myctu.mobilebase.account.MyctuAccountManager;
import com.evlevio.myctu.mobilebase.account.authenticator.AuthenticatorNativeActivity;
import com.evlevio.myctu.mobilebase.sdk.uitls.NetworkUtil;
import com.fenlerix.myctu.exam.R;
import com.fenlerix.myctu.exam.utils.MyToast;

/**
 * @name 登录
 * @see 确定一个用户
 */

public class LoginActivity extends AuthenticatorNativeActivity implements OnClickListener {

    public static final String TAG="LoginActivity";

    private EditText nameEdt;
    private EditText psdEdt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, or Android throws, so this
        // runs ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setTranslucentStatus();
        setContentView(R.layout.ui_login);
        initView();
        initData();
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(){
        // FLAG_TRANSLUCENT_STATUS exists only from API 19, so older devices skip it; @TargetApi
        // only quiets the lint check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    public void initView(){
        nameEdt= (EditText) findViewById(R.id.edt_username);
        psdEdt= (EditText) findViewById(R.id.edt_password);
        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.login_signin).setOnClickListener(this);
        findViewById(R.id.login_forgetpsd).setOnClickListener(this);
    }

    public void initData(){
        // Prefilling from the stored account lets a returning user log in with a single tap.
        nameEdt.setText(MyctuAccountManager.getInstance(context).getUsername());
        psdEdt.setText(MyctuAccountManager.getInstance(context).getPassword());
    }

    @Override
    public void onClick(View v) {
        // The check guards every button, so the sign-up and forgot-password pages also need a
        // network.
        if (!NetworkUtil.isHasNetwork(LoginActivity.this)) {
            MyToast.getMyToast().show(context, "网络连接不稳定，请稍后重试");
        } else {
            switch (v.getId()) {
                case R.id.btn_login:
                    login();
                    break;
                case R.id.login_signin:
                    Intent signinIntent=new Intent(context, NativeLoginBrowserActivity.class);
                    // The page to open travels under the extra key intent_web_url; both web
                    // buttons differ only in this URL.
                    signinIntent.putExtra("intent_web_url", "https://sso.portal.example/cas/valid/mobile");
                    startActivity(signinIntent);
                    break;
                case R.id.login_forgetpsd:
                    Intent forgetPsdIntent = new Intent(context, NativeLoginBrowserActivity.class);
                    forgetPsdIntent.putExtra("intent_web_url", "https://sso.portal.example/cas/find/pwd");
                    startActivity(forgetPsdIntent);
                    break;
                default:
                    break;
            }
        }
    }

    private void login(){
        String username=nameEdt.getText().toString().trim();
        String password=psdEdt.getText().toString().trim();
        // Both values are already trimmed, so whitespace-only input counts as empty: "  " becomes
        // "" and only the toast appears.
        if(TextUtils.isEmpty(username.trim())||TextUtils.isEmpty(password.trim())){
            MyToast.getMyToast().show(context, "账号和密码不能为空");
        }else {
            nativeSso("https://circle.portal.example/tca/tca/mobileLoginValidate",username,password);
        }
    }

    @Override
    protected void toLoginSuccessActivity() {
        // The base behaviour runs first, then finish() removes this screen so Back from
        // MainActivity does not return to the login form.
        super.toLoginSuccessActivity();
        startActivity(new Intent(context, MainActivity.class));
        finish();
    }
}
