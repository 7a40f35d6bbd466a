/*
 * Robolectric tests of three sign-in paths: the web sign-in page in LoginWebActivity, the native
 * LoginActivity form, and the NativeLoginBrowserActivity that the form's links open. Each test
 * boots Host in setUp and then drives activities through it. Results are read back from
 * AccountManager, MyctuAccountManager, MBSharedPrefrenceWithAccount, shadow toasts and the shadow
 * WebView. Some tests rely on state left by an earlier step in the same test, such as an account
 * stored by a first sign-in before the app is launched again. nextStarted and findWebView are
 * shared helpers, and PostShadow captures the posted form body for one test.
 */
package com.fenlerix.myctu.exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.evlevio.myctu.mobilebase.account.MBAccountData;
import com.evlevio.myctu.mobilebase.account.MBSharedPrefrenceWithAccount;
import com.evlevio.myctu.mobilebase.account.MyctuAccountManager;
import com.fenlerix.myctu.exam.ui.LoginActivity;
import com.fenlerix.myctu.exam.ui.LoginWebActivity;
import com.fenlerix.myctu.exam.ui.MainActivity;
import com.fenlerix.myctu.exam.ui.NativeLoginBrowserActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import stubs.server.SignInPage;

/** Web sign-in, native sign-in, the in-app browser of the native sign-in. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private Application app;

    @Before
    public void setUp() {
        Host.boot();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void webSignInAddsTheAccountAndOpensMain() {
        Activity main = Host.signIn("zhangsan", "123456");
        assertTrue(main instanceof MainActivity);
        // Exactly one account of the SDK's account type is expected, named by the login name
        // rather than the user id.
        Account[] accounts = AccountManager.get(app).getAccountsByType(MBAccountData.ACCOUNT_TYPE);
        assertEquals(1, accounts.length);
        assertEquals("zhangsan", accounts[0].name);
        MyctuAccountManager manager = MyctuAccountManager.getInstance(app);
        assertEquals("10001", manager.getAccountId());
        assertEquals("123456", manager.getAccount().password);
        // 32 is the length of the keys PlatformServer issues: a UUID's 36 characters less its 4
        // dashes.
        assertEquals(32, MBSharedPrefrenceWithAccount.getSessionkey(app).length());
    }

    @Test
    public void webSignInBridge() {
        Host.launchApp();
        LoginWebActivity login = Host.next();
        ShadowWebView web = shadowOf(findWebView(login.getWindow().getDecorView()));
        // The object registered under "mobiletojs" is expected to be the activity itself, hence
        // the cast to LoginWebActivity.
        LoginWebActivity bridge = (LoginWebActivity) web.getJavascriptInterface("mobiletojs");
        bridge.saveLogin("lisi", "abc123");
        assertEquals("lisi", bridge.getUsername());
        assertEquals("telecom", bridge.getDomain());
        assertEquals("http://gateway.example/external-session/YOUR_APP_ID", bridge.getService());
        assertEquals("https://sso.example/cas/login", bridge.getLoginAction());
        WebView view = findWebView(login.getWindow().getDecorView());
        // Appending &loginError=pwd to the last loaded address makes the page report a wrong
        // password; the saved password is then expected to survive.
        web.getWebViewClient().onPageStarted(view, web.getLastLoadedUrl() + "&loginError=pwd", null);
        assertEquals("abc123", bridge.getPassword());
        assertEquals("密码错误", bridge.getErrorMsg());
        // The error message is expected only on the first read; the second read gives "".
        assertEquals("", bridge.getErrorMsg());
        // Any other address starting, whether another CAS host or an unrelated page, is expected
        // to clear the saved password.
        web.getWebViewClient().onPageStarted(view, "http://sso.portal.example/cas/login", null);
        assertEquals("", bridge.getPassword());
        web.getWebViewClient().onPageStarted(view, "https://www.example.com/help", null);
        assertEquals("", bridge.getPassword());
    }

    @Test
    @Config(shadows = PostShadow.class)
    public void webSignInPostsTheSavedPasswordFormEncoded() throws Exception {
        // The password holds &, +, = and %, each of which form encoding must escape, so a raw body
        // would split or decode into a different value.
        MyctuAccountManager.getInstance(app).addAccount("lisi", "10002", "k", "lisi", "a1&b2+c3=d4%", "", "");
        Host.launchApp();
        Host.next();
        Map<String, String> form = new HashMap<>();
        // Parses the body as a server would: fields split on &, each split only at its first =
        // (limit 2), and the value URL-decoded.
        for (String field : new String(PostShadow.posted).split("&")) {
            String[] kv = field.split("=", 2);
            form.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
        }
        assertEquals("a1&b2+c3=d4%", form.get("password"));
    }

    /** Keeps the form that WebView.postUrl posts (Robolectric's WebView keeps none). */
    @Implements(WebView.class)
    public static class PostShadow extends ShadowWebView {
        /**
         * Static, so the test can read the body without reaching the shadow instance Robolectric
         * made for the activity's WebView.
         */
        static byte[] posted;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            posted = postData;
        }
    }

    @Test
    public void webSignInPostsTheSavedAccountAndAWrongPasswordRemovesIt() {
        Host.signIn("zhangsan", "123456");
        Host.launchApp();
        LoginWebActivity login = Host.next();
        WebView view = findWebView(login.getWindow().getDecorView());
        // With an account already saved, the page is expected to post the form rather than load a
        // URL, so no URL is recorded and the WebView stays hidden.
        assertNull(shadowOf(view).getLastLoadedUrl());
        assertEquals(View.GONE, view.getVisibility());

        // A wrong password must show the page again, remove the saved account, and leave the user
        // on this activity with nothing started.
        assertFalse(SignInPage.signIn(login, "zhangsan", "654321"));
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(0, AccountManager.get(app).getAccountsByType(MBAccountData.ACCOUNT_TYPE).length);
        assertFalse(login.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());

        assertTrue(SignInPage.signIn(login, "zhangsan", "123456"));
        assertTrue(Host.next() instanceof MainActivity);
    }

    @Test
    public void nativeSignIn() {
        LoginActivity login = openNativeSignIn("lisi", "abc123");
        EditText name = login.findViewById(R.id.edt_username), password = login.findViewById(R.id.edt_password);
        assertEquals("lisi", name.getText().toString());
        assertEquals("abc123", password.getText().toString());

        // An empty field is rejected before any request, so the toast is checked at once without
        // waiting.
        password.setText("");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("账号和密码不能为空", ShadowToast.getTextOfLatestToast());

        password.setText("abc12");
        login.findViewById(R.id.btn_login).performClick();
        // The server's answer arrives asynchronously, so the test polls until the toast appears.
        Host.waitUntil(() -> "用户名、密码输入有误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, AccountManager.get(app).getAccountsByType(MBAccountData.ACCOUNT_TYPE).length);

        password.setText("abc123");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(login.isFinishing());
        MyctuAccountManager manager = MyctuAccountManager.getInstance(app);
        assertEquals("10002", manager.getAccountId());
        assertEquals("abc123", manager.getPassword());
        assertEquals(32, MBSharedPrefrenceWithAccount.getSessionkey(app).length());
        // The cookie comes from the CASTGC receipt that PlatformServer's native sign-in returns,
        // whose value starts with TGT-.
        assertTrue(MBSharedPrefrenceWithAccount.getCookies(app).startsWith("CASTGC=TGT-"));
    }

    @Test
    public void nativeSignInLinksOpenTheBrowser() {
        LoginActivity login = openNativeSignIn("lisi", "abc123");
        login.findViewById(R.id.login_signin).performClick();
        assertEquals("https://sso.portal.example/cas/valid/mobile", nextStarted().getStringExtra("intent_web_url"));
        login.findViewById(R.id.login_forgetpsd).performClick();
        assertEquals("https://sso.portal.example/cas/find/pwd", nextStarted().getStringExtra("intent_web_url"));
    }

    @Test
    public void browserSyncsCookiesShowsProgressWalksBackAndClosesOnSignInUrl() {
        // The saved cookie string holds two pairs; only CASTGC is expected in the WebView's cookie
        // store.
        MyctuAccountManager.getInstance(app).saveAccountEntity("10002", "lisi", "k",
                "CASTGC=TGT-9; service=http://gateway.example/", "");
        LoginActivity login = openNativeSignIn("lisi", "abc123");
        login.findViewById(R.id.login_signin).performClick();
        NativeLoginBrowserActivity browser = Host.launch(nextStarted());
        WebView view = browser.findViewById(R.id.web_webview);
        ShadowWebView web = shadowOf(view);
        String url = "https://sso.portal.example/cas/valid/mobile";
        assertEquals(url, web.getLastLoadedUrl());
        assertEquals("CASTGC=TGT-9", CookieManager.getInstance().getCookie(url));

        WebViewClient client = web.getWebViewClient();
        String next = "https://sso.portal.example/cas/valid/step2";
        // false lets the WebView load the page itself; the cookie must already be set for the new
        // address.
        assertFalse(client.shouldOverrideUrlLoading(view, next));
        assertEquals("CASTGC=TGT-9", CookieManager.getInstance().getCookie(next));
        client.onPageStarted(view, next, null);
        assertEquals(View.VISIBLE, browser.findViewById(R.id.loading_progress).getVisibility());
        client.onPageFinished(view, next);
        assertEquals(View.GONE, browser.findViewById(R.id.loading_progress).getVisibility());

        // Two history entries make goBack possible, so the back key must step back once instead of
        // closing the browser.
        web.pushEntryToHistory(url);
        web.pushEntryToHistory(next);
        assertTrue(browser.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(browser.isFinishing());

        // Reaching a CAS login address is expected to be handled by the app and to close the
        // browser.
        assertTrue(client.shouldOverrideUrlLoading(view, "https://sso.login.example/cas/login"));
        assertTrue(browser.isFinishing());
    }

    /** As the SDK opens the native sign-in when no account is stored, with a saved login. */
    private LoginActivity openNativeSignIn(String username, String password) {
        // The saved login is what LoginActivity is expected to prefill in its two fields.
        MyctuAccountManager.getInstance(app).saveAccountUsernameWithPassword(username, password);
        MyctuAccountManager.getInstance(app).nativeSso(MainActivity.class, LoginActivity.class);
        return Host.next();
    }

    private Intent nextStarted() {
        // A one-element array carries the Intent out of the lambda, which can capture only
        // effectively final locals.
        final Intent[] started = new Intent[1];
        // getNextStartedActivity removes the Intent from Robolectric's queue, so the result is
        // kept inside the condition; a second call would return the next one.
        Host.waitUntil(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return started[0];
    }

    /**
     * Depth-first search of the view tree; returns the first WebView met in pre-order, or null
     * when there is none.
     */
    private static WebView findWebView(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        // The instanceof test in the loop condition ends the loop at once for leaf views, which
        // have no children to visit.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView w = findWebView(((ViewGroup) v).getChildAt(i));
            if (w != null) {
                return w;
            }
        }
        return null;
    }
}
