/*
 * Stand-in for the single-sign-on page (a sign-in service, not rebuilt) that LoginWebActivity and
 * AuthenticatorActivity show in their WebView. Under Robolectric the WebView loads nothing, so this
 * plays the page: it takes the service address from the sign-in URL the activity loaded, submits
 * the form by calling the page's bridge "mobiletojs" (saveLogin) as the page's script does, and
 * checks the account with PlatformServer. For a good account it sets the cookies remoteuserid,
 * remoteuser and session_key (a key the gateway accepts) on the service address and reports the
 * redirect there to the activity's WebViewClient. For a bad one it reports the sign-in page again
 * with loginError=user|pwd and asks the bridge for the message to show (getErrorMsg).
 */
package stubs.server;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowWebView;

public final class SignInPage {
    private SignInPage() { }

    /** Signs in on the activity's sign-in WebView; true when the account was accepted. */
    public static boolean signIn(Activity activity, String loginname, String password) {
        WebView web = findWebView(activity.getWindow().getDecorView());
        if (web == null) throw new IllegalStateException("no sign-in WebView in " + activity);
        ShadowWebView shadow = Shadows.shadowOf(web);
        Object bridge = shadow.getJavascriptInterface("mobiletojs");
        WebViewClient client = shadow.getWebViewClient();
        // LoginWebActivity may post the form (postUrl), which the shadow doesn't record
        String pageUrl = shadow.getLastLoadedUrl() != null ? shadow.getLastLoadedUrl() : (String) field(activity, "login_url");
        String service = Uri.parse(pageUrl).getQueryParameter("service");
        if (service == null) service = (String) call(bridge, "getService");

        call(bridge, "saveLogin", loginname, password);
        PlatformServer server = PlatformServer.start();
        String userId = server.checkAccount(loginname, password);
        if (userId == null) {
            String back = pageUrl + (pageUrl.contains("?") ? "&" : "?") + "loginError=" + (server.hasLogin(loginname) ? "pwd" : "user");
            load(web, client, back);
            call(bridge, "getErrorMsg");
            return false;
        }
        CookieManager cookies = CookieManager.getInstance();
        cookies.setAcceptCookie(true);
        cookies.setCookie(service, "remoteuserid=" + userId);
        cookies.setCookie(service, "remoteuser=" + loginname);
        cookies.setCookie(service, "session_key=" + server.issueSessionKey(userId));
        load(web, client, service);
        return true;
    }

    private static void load(WebView web, WebViewClient client, String url) {
        if (client.shouldOverrideUrlLoading(web, url)) return;
        client.onPageStarted(web, url, null);
        client.onPageFinished(web, url);
    }

    private static WebView findWebView(View v) {
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = findWebView(((ViewGroup) v).getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }

    private static Object call(Object target, String name, Object... args) {
        try {
            for (Method m : target.getClass().getMethods())
                if (m.getName().equals(name) && m.getParameterCount() == args.length) return m.invoke(target, args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(name, e);
        }
        throw new IllegalStateException("the page's bridge has no " + name);
    }

    private static Object field(Object target, String name) {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target);
            } catch (NoSuchFieldException next) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(name, e);
            }
        }
        return null;
    }
}
