/*
 * Robolectric tests of the mobile SDK against the PlatformServer that setUp obtains from
 * Host.boot(). They cover gateway calls through MBMoblieBase, the URLs and bodies built by
 * MBHttpRequestFactory, reply parsing and session keys. They also cover the stored account in
 * MyctuAccountManager, the system account authenticator, certificate sign-in and the login-status
 * checks. Asynchronous results land in the Call, Ticket and Response holders or in one-element
 * arrays, and Host.waitUntil polls until they are set. Users are referred to by the ids the server
 * knows, such as "10001".
 */
package com.evlevio.myctu.mobilebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.preference.PreferenceActivity;
import android.webkit.CookieManager;

import com.evlevio.myctu.mobilebase.account.AccountPerferencesActivity;
import com.evlevio.myctu.mobilebase.account.MBAccountData;
import com.evlevio.myctu.mobilebase.account.MBSharedPrefrenceWithAccount;
import com.evlevio.myctu.mobilebase.account.MyctuAccountManager;
import com.evlevio.myctu.mobilebase.account.app.CertificateActivity;
import com.evlevio.myctu.mobilebase.account.authenticator.AuthenticationService;
import com.evlevio.myctu.mobilebase.account.authenticator.AuthenticatorAccountActivity;
import com.evlevio.myctu.mobilebase.account.authenticator.AuthenticatorActivity;
import com.evlevio.myctu.mobilebase.sdk.MBApplication;
import com.evlevio.myctu.mobilebase.sdk.MBConfig;
import com.evlevio.myctu.mobilebase.sdk.MBMoblieBase;
import com.evlevio.myctu.mobilebase.sdk.api.MBBaseApi;
import com.evlevio.myctu.mobilebase.sdk.api.MBHttpPostRequest;
import com.evlevio.myctu.mobilebase.sdk.api.MBHttpRequestFactory;
import com.evlevio.myctu.mobilebase.sdk.api.MBMessageHandle;
import com.evlevio.myctu.mobilebase.sdk.message.MBMessageReply;
import com.evlevio.myctu.mobilebase.sdk.message.MBMessageBodyPayload;
import com.evlevio.myctu.mobilebase.sdk.message.TMessageCallback;
import com.evlevio.myctu.mobilebase.sdk.message.TNativeSsoMessageCallback;
import com.fenlerix.myctu.exam.Host;
import com.fenlerix.myctu.exam.ui.MainActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigInteger;
import java.security.MessageDigest;

import stubs.server.PlatformServer;
import stubs.server.SignInPage;

/** The SDK core: gateway calls, session keys, account store, system account, login status. */
@RunWith(RobolectricTestRunner.class)
public class SdkCoreTest {
    /**
     * Replaced before each test; tests use it to issue session keys and sign users out on the
     * server side.
     */
    private PlatformServer server;
    private Application app;

    @Before
    public void setUp() {
        server = Host.boot();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void gatewayCallIsSignedAndSplitsSuccessFromFailure() throws Exception {
        // A key issued by the server for user 10001 is stored as the signed-in account, so the
        // gateway accepts the call.
        signedIn(server.issueSessionKey("10001"));
        Call ok = new Call();
        // Success reaches onSuccess; the payload is a JSONObject carrying the user's display name.
        MBMoblieBase.getCertificateInfo(app, "zhangsan", "telecom", ok);
        assertEquals("张三", ((JSONObject) ok.await().reply.getPayload()).getString("name"));

        Call refused = new Call();
        // An unknown login name is refused. Message code 10001 reaches onFailure as resultCode,
        // and the error text is "MyctuException请求错误：" followed by the server's description.
        MBMoblieBase.getCertificateInfo(app, "nobody", "telecom", refused);
        assertEquals(10001, refused.await().code);
        assertEquals("MyctuException请求错误：账号不存在", refused.error.getMessage());
    }

    @Test
    public void refusedSessionKeyIsReplacedAndTheFailureLogged() {
        // A key the server never issued, so the gateway refuses the call.
        signedIn("stale");
        Call call = new Call();
        MBMoblieBase.getCertificateInfo(app, "zhangsan", "telecom", call);
        // The refusal arrives as code 401, and the failure is logged under tag MBExceptionLog with
        // the service name.
        assertEquals(401, call.await().code);
        assertTrue(ShadowLog.getLogsForTag("MBExceptionLog").get(0).msg.contains("certificate.getCertificateInfo"));
        // The stored key is replaced asynchronously after the refusal, so the test polls until it
        // is no longer "stale".
        Host.waitUntil(() -> !"stale".equals(MBSharedPrefrenceWithAccount.getSessionkey(app)));

        Call again = new Call();
        MBMoblieBase.getCertificateInfo(app, "zhangsan", "telecom", again);
        // With the new key the same call succeeds with message code 10000.
        assertEquals(10000, again.await().reply.getMessageCode());
    }

    @Test
    public void gatewayUrlAndBodyRules() throws Exception {
        // The session key in the URL is taken from the stored account, here "key1".
        MyctuAccountManager.getInstance(app).setAccountSessionKey("key1");
        MBHttpPostRequest request = null;
        // With and without a trailing slash the gateway yields the same URL, so no doubled slash
        // appears.
        for (String gateway : new String[] {"http://gw.example/external-gateway", "http://gw.example/external-gateway/"}) {
            request = new MBHttpRequestFactory(app, gateway, "app1", "secret").createHttpPostRequest(6, "svc.name");
            // The layout is gateway/sessionKey/appId/version/service/snapshot/ followed by
            // md5(body#sessionKey#secret), e.g. md5 of "['a',1]#key1#secret".
            assertEquals("http://gw.example/external-gateway/key1/app1/6/svc.name/snapshot/"
                    + md5("['a',1]#key1#secret"), request.getUrl("['a',1]"));
        }
        // Bodies are nested arrays with single-quoted strings; null stays null, and a quote or
        // backslash inside a string gets a backslash, so a'b\c becomes 'a\'b\\c'.
        assertEquals("[['10001'],null,['a\\'b\\\\c']]",
                request.getBodyFromObjcet(new Object[] {new Object[] {"10001"}, null, new Object[] {"a'b\\c"}}));
        MBHttpRequestFactory factory = new MBHttpRequestFactory(app, "http://gw.example/external-gateway", "app1", "secret");
        // Creating a second request from the same factory must leave the first request's version
        // and service unchanged.
        MBHttpPostRequest first = factory.createHttpPostRequest(6, "svc.first");
        factory.createHttpPostRequest(7, "svc.second");
        assertTrue(first.getUrl("[]").contains("/6/svc.first/"));
    }

    @Test
    public void replyParsingAndTheCallbackSplit() throws Exception {
        // Raw JSON is parsed into a reply from header.message_code and body.payload.
        MBMessageReply ok = MBMessageHandle.getInstance().getMessage(
                "{\"header\":{\"message_code\":10000},\"body\":{\"payload\":{\"a\":1}}}");
        assertEquals(1, ((JSONObject) ok.getPayload()).getInt("a"));
        // Typed payload access leaves the JSON payload readable; getPayload() still returns it on
        // the next line.
        assertTrue(ok.getPayload(MBMessageBodyPayload.class) != null);
        assertEquals(1, ((JSONObject) ok.getPayload()).getInt("a"));
        // A response that cannot be mapped to the requested type gives null rather than an
        // exception.
        Integer misfit = ok.getResponse(Integer.class);
        assertNull(misfit);
        // Calling onMessage directly shows TMessageCallback's split: code 10000 goes to onSuccess
        // with the very same reply object.
        Call success = new Call();
        success.onMessage(ok);
        assertTrue(success.done && success.reply == ok);

        Call failure = new Call();
        // Another code goes to onFailure with that code, and the message is built from
        // header.description, here "x".
        failure.onMessage(MBMessageHandle.getInstance().getMessage(
                "{\"header\":{\"message_code\":10003,\"description\":\"x\"},\"body\":{\"payload\":null}}"));
        assertEquals(10003, failure.code);
        assertEquals("MyctuException请求错误：x", failure.error.getMessage());

        Call garbage = new Call();
        // A non-JSON body still yields a reply, which fails with code 10100.
        garbage.onMessage(MBMessageHandle.getInstance().getMessage("<html>502</html>"));
        assertEquals(10100, garbage.code);
    }

    @Test
    public void sessionKeys() {
        // The synchronous form returns a 32-character key for a known user, and null for an
        // unknown user or a wrong app key.
        String key = MBBaseApi.getSessionKey(MBConfig.GATEWAY_SERVER_URL, MBConfig.APP_ID, MBConfig.APP_KEY, "10001");
        assertEquals(32, key.length());
        assertNull(MBBaseApi.getSessionKey(MBConfig.GATEWAY_SERVER_URL, MBConfig.APP_ID, MBConfig.APP_KEY, "99999"));
        assertNull(MBBaseApi.getSessionKey(MBConfig.GATEWAY_SERVER_URL, MBConfig.APP_ID, "OTHER_KEY", "10001"));

        Call async = new Call();
        // The asynchronous form delivers the key as the header's message_id; a refused request
        // ends in onFailure with MBBaseApi.ERROR_EXCEPTION.
        new MBBaseApi().getSessionKeyAsync(MBConfig.GATEWAY_SERVER_URL, MBConfig.APP_ID, MBConfig.APP_KEY, "10002", async);
        assertEquals(32, async.await().reply.getHeader().getMessage_id().length());
        Call refused = new Call();
        new MBBaseApi().getSessionKeyAsync(MBConfig.GATEWAY_SERVER_URL, MBConfig.APP_ID, MBConfig.APP_KEY, "99999", refused);
        assertEquals(MBBaseApi.ERROR_EXCEPTION, refused.await().code);
    }

    @Test
    public void passwordsAreStoredDesEncrypted() {
        MyctuAccountManager manager = MyctuAccountManager.getInstance(app);
        // ASCII and non-ASCII passwords: the stored preference never contains the plaintext, yet
        // getPassword returns it restored.
        for (String[] login : new String[][] {{"zhangsan", "123456"}, {"王五", "p@ss 密码"}}) {
            manager.saveAccountUsernameWithPassword(login[0], login[1]);
            assertFalse(MBSharedPrefrenceWithAccount.getPassword(app).contains(login[1]));
            assertEquals(login[1], manager.getPassword());
        }
        // addAccount stores the password so getAccount().password returns it as given.
        manager.addAccount("wangwu", "10003", "k", "wangwu", "wang2024", "", "");
        assertEquals("wang2024", manager.getAccount().password);
    }

    @Test
    public void accountStore() {
        MyctuAccountManager manager = MyctuAccountManager.getInstance(app);
        // The test starts with no stored account.
        assertFalse(manager.isLogin());
        manager.addAccount("zhangsan", "10001", "k", "zhangsan", "123456", "CASTGC=1", "");
        assertTrue(manager.isLogin());
        assertEquals("10001", manager.getAccountId());

        // With an account present, sso starts the target activity directly and stores a
        // 32-character session key.
        manager.sso(MainActivity.class);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(32, MBSharedPrefrenceWithAccount.getSessionkey(app).length());

        // A gateway cookie set before logout; logout must remove it, the account and the stored
        // user id.
        CookieManager.getInstance().setCookie("http://gateway.example/", "remoteuserid=10001");
        manager.logout();
        Host.run(100);
        assertFalse(manager.isHasAccount());
        assertEquals("", MBSharedPrefrenceWithAccount.getUserId(app));
        assertNull(CookieManager.getInstance().getCookie("http://gateway.example/"));

        // Without an account, sso opens AuthenticatorActivity. Signing in there continues to
        // MainActivity and leaves exactly one system account.
        manager.sso(MainActivity.class);
        Intent login = nextStarted();
        assertEquals(AuthenticatorActivity.class.getName(), login.getComponent().getClassName());
        Activity page = Host.launch(login);
        assertTrue(SignInPage.signIn(page, "lisi", "abc123"));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("10002", manager.getAccountId());
        assertEquals(1, AccountManager.get(app).getAccountsByType(MBAccountData.ACCOUNT_TYPE).length);
    }

    @Test
    public void systemAccountAuthenticator() throws Exception {
        // The permission lets AccountManager calls pass. The service is bound and its binder
        // wrapped the way the system reaches an authenticator.
        shadowOf(app).grantPermissions(Manifest.permission.ACCOUNT_MANAGER);
        IAccountAuthenticator authenticator = IAccountAuthenticator.Stub.asInterface(
                Robolectric.setupService(AuthenticationService.class).onBind(new Intent()));
        Response added = new Response();
        // The first addAccount answers through the Response with an Intent for the sign-in page.
        authenticator.addAccount(added, MBAccountData.ACCOUNT_TYPE, null, null, new Bundle());
        Intent signIn = added.result.getParcelable(AccountManager.KEY_INTENT);
        assertEquals(AuthenticatorActivity.class.getName(), signIn.getComponent().getClassName());

        Activity page = Host.launch(signIn);
        // A wrong password leaves the page open; the right one finishes it and delivers the
        // account name to the original addAccount response.
        assertFalse(SignInPage.signIn(page, "zhangsan", "000000"));
        assertFalse(page.isFinishing());
        assertTrue(SignInPage.signIn(page, "zhangsan", "123456"));
        assertTrue(page.isFinishing());
        assertEquals("zhangsan", added.result.getString(AccountManager.KEY_ACCOUNT_NAME));
        Account account = AccountManager.get(app).getAccountsByType(MBAccountData.ACCOUNT_TYPE)[0];
        assertEquals("123456", MyctuAccountManager.getInstance(app).getAccount().password);

        Response again = new Response();
        // With an account now present, a second addAccount points to AuthenticatorAccountActivity,
        // which shows the "already exists" toast.
        authenticator.addAccount(again, MBAccountData.ACCOUNT_TYPE, null, null, new Bundle());
        Intent exists = again.result.getParcelable(AccountManager.KEY_INTENT);
        assertEquals(AuthenticatorAccountActivity.class.getName(), exists.getComponent().getClassName());
        Host.run(100);
        assertEquals("当前网大账号已经存在1", ShadowToast.getTextOfLatestToast());

        Response token = new Response();
        // For AUTHTOKEN_TYPE the token is the user id; another type yields an error message
        // instead.
        authenticator.getAuthToken(token, account, MBAccountData.AUTHTOKEN_TYPE, new Bundle());
        assertEquals("10001", token.result.getString(AccountManager.KEY_AUTHTOKEN));
        authenticator.getAuthToken(token, account, "other", new Bundle());
        assertEquals("invalid authTokenType", token.result.getString(AccountManager.KEY_ERROR_MESSAGE));

        Bundle password = new Bundle();
        password.putString(AccountManager.KEY_PASSWORD, "x");
        // confirmCredentials compares a given password with the stored one. With no password it
        // returns an Intent flagged confirmCredentials=true.
        authenticator.confirmCredentials(token, account, password);
        assertFalse(token.result.getBoolean(AccountManager.KEY_BOOLEAN_RESULT));
        password.putString(AccountManager.KEY_PASSWORD, "123456");
        authenticator.confirmCredentials(token, account, password);
        assertTrue(token.result.getBoolean(AccountManager.KEY_BOOLEAN_RESULT));
        authenticator.confirmCredentials(token, account, new Bundle());
        assertTrue(((Intent) token.result.getParcelable(AccountManager.KEY_INTENT)).getBooleanExtra("confirmCredentials", false));
        // updateCredentials returns a sign-in Intent filled in with the username and
        // confirmCredentials false.
        authenticator.updateCredentials(token, account, MBAccountData.AUTHTOKEN_TYPE, new Bundle());
        Intent update = token.result.getParcelable(AccountManager.KEY_INTENT);
        assertEquals("zhangsan", update.getStringExtra("username"));
        assertFalse(update.getBooleanExtra("confirmCredentials", true));
    }

    @Test
    public void certificateSignInAndAccountPreferences() {
        // Certificate sign-in with a third user finishes the page and makes that user the current
        // account.
        Activity page = Host.launch(new Intent(app, CertificateActivity.class));
        assertTrue(SignInPage.signIn(page, "wangwu", "wang2024"));
        assertTrue(page.isFinishing());
        assertEquals("10003", MyctuAccountManager.getInstance(app).getAccountId());

        // The preference screen exposes the contacts and auto-login keys.
        PreferenceActivity prefs = Robolectric.buildActivity(AccountPerferencesActivity.class).setup().get();
        assertEquals("pref_contacts", prefs.findPreference("pref_contacts").getKey());
        assertEquals("pref_isAutoLogin", prefs.findPreference("pref_isAutoLogin").getKey());
    }

    @Test
    public void loginAndLoginStatus() throws Exception {
        signedIn(server.issueSessionKey("10001"));
        // The user is signed out on the server first; MBMoblieBase.login then signs in again, and
        // the status checks below report true.
        server.signOut("10001");
        Call login = new Call();
        MBMoblieBase.login(app, "zhangsan", "123456", login);
        assertEquals("zhangsan", ((JSONObject) login.await().reply.getPayload()).getString("loginName"));
        Call wrong = new Call();
        // A wrong password fails with code 10001.
        MBMoblieBase.login(app, "zhangsan", "12345", wrong);
        assertEquals(10001, wrong.await().code);

        // A one-element array works as a slot the callback can write. It is reset to null before
        // each check so waitUntil waits for the new answer.
        Boolean[] status = new Boolean[1];
        MBMoblieBase.checkLoginStatus(app, callback(status));
        Host.waitUntil(() -> status[0] != null);
        assertTrue(status[0]);
        status[0] = null;
        MBMoblieBase.isLoginStatus1(app, MainActivity.class, callback(status));
        Host.waitUntil(() -> status[0] != null);
        assertTrue(status[0]);

        // After a server-side sign-out, isLoginStatus1 reports false and opens
        // AuthenticatorActivity with MainActivity as the class to start after login.
        server.signOut("10001");
        status[0] = null;
        MBMoblieBase.isLoginStatus1(app, MainActivity.class, callback(status));
        Host.waitUntil(() -> status[0] != null);
        assertFalse(status[0]);
        Intent login1 = nextStarted();
        assertEquals(AuthenticatorActivity.class.getName(), login1.getComponent().getClassName());
        assertEquals(MainActivity.class, login1.getSerializableExtra(MBAccountData.KEY_LOGIN_SUCCESS_ACTION));

        MyctuAccountManager.getInstance(app).addAccount("zhangsan", "10001", "k", "zhangsan", "123456", "", "");
        // With a stored key the server does not accept, isLoginStatusWithLogout opens the sign-in
        // page, shows the offline toast and removes the local account.
        MBMoblieBase.isLoginStatusWithLogout(app, MainActivity.class, (MBApplication) app);
        assertEquals(AuthenticatorActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("您登陆的账号已下线，请重新登录", ShadowToast.getTextOfLatestToast());
        assertFalse(MyctuAccountManager.getInstance(app).isHasAccount());
    }

    @Test
    public void failedStatusAndTicketCallsReachTheirCallbacks() {
        // With a refused key the status check must end in onFailure; onCallback would fail the
        // test.
        signedIn("stale");
        boolean[] failed = new boolean[1];
        MBMoblieBase.isLoginStatus1(app, MainActivity.class, new MBMoblieBase.OptrateCallback() {
            @Override
            public void onCallback(boolean isOK) {
                throw new AssertionError("no status for a refused call");
            }

            @Override
            public void onFailure() {
                failed[0] = true;
            }
        });
        Host.waitUntil(() -> failed[0]);

        Ticket noBody = new Ticket();
        // A ticket request to an address with no usable body fails with 10100. The synchronous
        // getTicket reports the same code before it returns, so no wait follows.
        MBBaseApi.getTicketAsync(app, "http://m.exam-portal.example/maintain_notice.json", "zhangsan", "123456", noBody);
        Host.waitUntil(() -> noBody.code == 10100);
        Ticket missing = new Ticket();
        MBBaseApi.getTicket(app, "http://m.exam-portal.example/nothing", "zhangsan", "123456", missing);
        assertEquals(10100, missing.code);
    }

    @Test
    public void signInBridgeServesTheSavedAccountToTheSignInPageOnly() {
        // The saved credentials are given to the page only while its WebView is on the account
        // loading URL; on any other URL both getters return "".
        MyctuAccountManager.getInstance(app).saveAccountUsernameWithPassword("zhangsan", "123456");
        AuthenticatorActivity page = Host.launch(new Intent(app, AuthenticatorActivity.class));
        // The WebView is the second child of the content root's first child, so this lookup
        // depends on the page's view layout.
        WebView web = (WebView) ((ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageStarted(web, MBConfig.getACCOUNT_LOADING(app) + "?domain=telecom", null);
        assertEquals("123456", page.getPassword());
        client.onPageStarted(web, "https://elsewhere.example/", null);
        assertEquals("", page.getPassword());
        assertEquals("", page.getUsername());

        // getService reads ACCOUNT_LOGIN when called and appends APP_ID, so changing the static
        // field changes its result.
        MBConfig.ACCOUNT_LOGIN = "http://gateway.example/other-session/";
        assertEquals("http://gateway.example/other-session/" + MBConfig.APP_ID, page.getService());
    }

    private void signedIn(String sessionKey) {
        // Stores user 10001 as the current account with the given session key.
        MyctuAccountManager.getInstance(app).saveAccountEntity("10001", "zhangsan", sessionKey, "", "");
    }

    private Intent nextStarted() {
        final Intent[] started = new Intent[1];
        // Each getNextStartedActivity call consumes one recorded start, so the assignment keeps
        // the one found for the caller.
        Host.waitUntil(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return started[0];
    }

    private static MBMoblieBase.OptrateCallback callback(Boolean[] status) {
        return new MBMoblieBase.OptrateCallback() {
            @Override
            public void onCallback(boolean isOK) {
                status[0] = isOK;
            }

            @Override
            public void onFailure() {
                throw new AssertionError("login status failed");
            }
        };
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        // %032x keeps leading zeros, so a digest starting with 0x0a still gives 32 lowercase hex
        // digits.
        return String.format("%032x", new BigInteger(1, digest));
    }

    /** Records what a gateway call hands to its TMessageCallback. */
    static class Call extends TMessageCallback {
        MBMessageReply reply;
        int code;
        Throwable error;
        /**
         * Volatile because it may be set on a different thread from the one polling in await.
         */
        volatile boolean done;

        @Override
        public void onSuccess(MBMessageReply message) {
            reply = message;
            done = true;
        }

        @Override
        public void onFailure(int resultCode, Throwable t) {
            code = resultCode;
            error = t;
            done = true;
        }

        /**
         * Returns this so a call can be awaited and read in one expression.
         */
        Call await() {
            Host.waitUntil(() -> done);
            return this;
        }
    }

    /** Records what a native sign-in check hands to its callback. */
    static class Ticket implements TNativeSsoMessageCallback {
        /**
         * Volatile for the same reason as Call.done, since waitUntil polls it.
         */
        volatile int code;

        @Override
        public void onSuccess(JSONObject result) {
            // A ticket arriving here fails the test, as every use expects a failure.
            throw new AssertionError("no ticket expected");
        }

        @Override
        public void onFailure(int resultCode, Throwable t) {
            code = resultCode;
        }
    }

    /** The account manager's side of a call to the authenticator. */
    static class Response extends IAccountAuthenticatorResponse.Stub {
        Bundle result;

        @Override
        public void onResult(Bundle value) {
            result = value;
        }

        @Override
        public void onRequestContinued() {
        }

        @Override
        public void onError(int code, String message) {
            // Any authenticator error fails the test with the authenticator's message.
            throw new AssertionError(message);
        }
    }
}
