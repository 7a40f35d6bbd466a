/*
 * Robolectric tests of the SDK's service helpers. They cover attachment and raw HTTP uploads to
 * the resource server, signed image and thumbnail addresses, the APK download dialogs and the
 * MBAlert and MVMAlert builders. They also cover MBApplication's current id, cookie copying,
 * logout and exit. Tests that use the network call Host.boot() themselves and read uploaded bytes
 * back from the returned server by resource id. Asynchronous replies are collected in lists
 * through callback and handler, and Host.waitUntil polls their size.
 */
package com.evlevio.myctu.mobilebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.TextView;

import com.evlevio.myctu.mobilebase.account.MBAccountData;
import com.evlevio.myctu.mobilebase.account.MyctuAccountManager;
import com.evlevio.myctu.mobilebase.account.authenticator.AuthenticatorActivity;
import com.evlevio.myctu.mobilebase.account.authenticator.AuthenticatorNativeActivity;
import com.evlevio.myctu.mobilebase.sdk.api.MBBaseApi;
import com.evlevio.myctu.mobilebase.sdk.MBApplication;
import com.evlevio.myctu.mobilebase.sdk.MBConfig;
import com.evlevio.myctu.mobilebase.sdk.MBMoblieBase;
import com.evlevio.myctu.mobilebase.sdk.ResourceApi.MBImageApi;
import com.evlevio.myctu.mobilebase.sdk.download.MDLDownloadDialog;
import com.evlevio.myctu.mobilebase.sdk.download.MDLDownloadDialogNoCancel;
import com.evlevio.myctu.mobilebase.sdk.helper.MBAlert;
import com.evlevio.myctu.mobilebase.sdk.helper.MBHttpHelper;
import com.evlevio.myctu.mobilebase.sdk.message.MBMessageReply;
import com.evlevio.myctu.mobilebase.sdk.version.util.MVMAlert;
import com.fenlerix.myctu.exam.Host;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubs.server.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class SdkServicesTest {
    /**
     * The server serves this file as 40 KiB, the size downloadDialogs checks.
     */
    private static final String APK = PlatformServer.APK_URL + "exam-202.apk";

    /** A file upload through MBMoblieBase (into MBBaseApi) and the raw HTTP helpers. */
    @Test
    public void uploadsAndRawHttp() throws Exception {
        PlatformServer server = Host.boot();
        MBApplication app = (MBApplication) RuntimeEnvironment.getApplication();
        // A stored account is needed so the upload records 10001 as creator.
        MyctuAccountManager.getInstance(app).addAccount("zhangsan", "10001", "", "zhangsan", "123456", "", "");
        File file = new File(app.getFilesDir(), "note.txt");
        Files.write(file.toPath(), "答卷附件".getBytes(StandardCharsets.UTF_8));
        List<Object> replies = new ArrayList<>();
        // The reply payload describes the stored resource; its bytes are then fetched from the
        // server by resource_id.
        new MBMoblieBase().uploadAttachmentAsync(app, file.getPath(), 2, callback(replies));
        Host.waitUntil(() -> replies.size() == 1);
        JSONObject resource = (JSONObject) ((MBMessageReply) replies.get(0)).getPayload();
        assertEquals("10001", resource.getString("creator"));
        assertEquals("note.txt", resource.getString("file_name"));
        assertEquals("答卷附件", new String(server.resource(resource.getString("resource_id")), StandardCharsets.UTF_8));
        // A wrong endpoint makes the callback add MBBaseApi.ERROR_EXCEPTION as an Integer.
        new MBBaseApi().uploadAttachmentAsync(MBConfig.RESOURCE_URL + "/nothing", MBConfig.APP_ID, file.getPath(), 2,
                "10001", "telecom", callback(replies));
        Host.waitUntil(() -> replies.size() == 2);
        assertEquals(MBBaseApi.ERROR_EXCEPTION, replies.get(1));

        List<String> raw = new ArrayList<>();
        // The bitmap is uploaded as head.jpg. The bytes checked below are the JPEG start marker FF
        // D8 and the final byte D9.
        MBHttpHelper.postHeadBitmap1(app, MBConfig.RESOURCE_URL, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), handler(raw));
        Host.waitUntil(() -> raw.size() == 1);
        JSONObject head = new JSONObject(raw.get(0)).getJSONObject("body").getJSONObject("payload");
        assertEquals("head.jpg", head.getString("file_name"));
        byte[] jpeg = server.resource(head.getString("resource_id"));
        assertTrue(jpeg[0] == (byte) 0xFF && jpeg[1] == (byte) 0xD8 && jpeg[jpeg.length - 1] == (byte) 0xD9);
        MBHttpHelper.postString(app, MBConfig.RESOURCE_URL, "{\"a\":1}", handler(raw));
        Host.waitUntil(() -> raw.size() == 2);
        String posted = new JSONObject(raw.get(1)).getJSONObject("body").getJSONObject("payload").getString("resource_id");
        assertEquals("{\"a\":1}", new String(server.resource(posted), StandardCharsets.UTF_8));
        // The synchronous postString returns the reply text; getString returns null for a missing
        // address.
        String reply = MBHttpHelper.postString(MBConfig.RESOURCE_URL, "[1,2]");
        String id = new JSONObject(reply).getJSONObject("body").getJSONObject("payload").getString("resource_id");
        assertEquals("[1,2]", new String(server.resource(id), StandardCharsets.UTF_8));
        assertNull(MBHttpHelper.getString(MBConfig.RESOURCE_URL + "/nothing"));
    }

    /** Signed addresses the resource server accepts; the thumbnail width steps and height cap. */
    @Test
    public void signedResourceUrls() throws Exception {
        Host.boot();
        // The address embeds the user id, and the server refuses the same path under another user.
        String url = MBImageApi.getImageUrl("r1", "10001");
        assertTrue(url.startsWith(MBConfig.RESOURCE_URL + "/download/telecom/10001/"));
        assertTrue(MBHttpHelper.getString(url).contains("PNG"));
        assertNull(MBHttpHelper.getString(url.replace("/10001/", "/10002/")));
        String thumb = MBImageApi.getThrumbImageUrlFormat("r1", "10001", 800, 600);
        // 800x600 becomes 500x375; the ratio is kept, 600*500/800 = 375.
        assertTrue(thumb.contains("resolution=500x375"));
        assertNotNull(MBHttpHelper.getString(thumb));
        assertNull(MBHttpHelper.getString(thumb.replace("resource_id=r1", "resource_id=r2")));
        // A tall image has its height capped at 4000 and its width scaled with it: 100*4000/100000
        // = 4.
        assertTrue(MBImageApi.getThrumbImageUrlFormat("r1", "10001", 100, 100000).contains("resolution=4x4000"));
        // Width 0 gives 100 with the height unchanged.
        assertTrue(MBImageApi.getThrumbImageUrlFormat("r1", "10001", 0, 80).contains("resolution=100x80"));
        // Width steps: 400 gives 300, and 300 gives 100.
        assertEquals(300, MBImageApi.formatWidth(400));
        assertEquals(100, MBImageApi.formatWidth(300));
        // An empty resource id gives an empty address.
        assertEquals("", MBImageApi.getThrumbImageUrlFormat("", "10001", 800, 600));
    }

    /** The download dialog with its progress, the file renamed into place, a bad address, cancel. */
    @Test
    public void downloadDialogs() throws Exception {
        PlatformServer server = Host.boot();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Downloads go to the ".temp" file first and are renamed to the target when complete.
        File dir = activity.getFilesDir(), apk = new File(dir, "a.apk"), temp = new File(dir, "a.apk.temp");
        List<String> done = new ArrayList<>();
        // The listener receives the final path on completion.
        MDLDownloadDialog.create(activity).setOnCompleteListener(done::add).show(APK, apk.getPath(), "更新");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("更新", shadowOf(dialog).getTitle().toString());
        Host.waitUntil(() -> done.size() == 1);
        assertEquals(apk.getPath(), done.get(0));
        assertEquals(40 * 1024, apk.length());
        assertFalse(temp.exists() || dialog.isShowing());
        // The dialog shows percent and size; texts joins its non-button texts with "|".
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("100%|40.00K/40.00K"));
        assertEquals("下载完成", ShadowToast.getTextOfLatestToast());

        File bad = new File(dir, "b.apk");
        // The server fails this download; the toast shows and neither the file nor its .temp
        // remains.
        MDLDownloadDialogNoCancel.getInstance(activity).show(PlatformServer.APK_URL + "exam-1.apk", bad.getPath());
        Host.waitUntil(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(bad.exists() || new File(dir, "b.apk.temp").exists());
        // An empty address fails at once and leaves no dialog showing, for both dialog kinds.
        MDLDownloadDialog.create(activity).show("", bad.getPath());
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        MDLDownloadDialogNoCancel.getInstance(activity).show("", bad.getPath());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        File other = new File(dir, "c.apk");
        // The no-cancel dialog still completes a normal download into another file.
        MDLDownloadDialogNoCancel.getInstance(activity).setOnCompleteListener(done::add).show(APK, other.getPath());
        Host.waitUntil(() -> done.size() == 2 && other.length() == 40 * 1024);

        // Cancel while the server has not answered yet (its lock held here): nothing may be left.
        List<Thread> worker = new ArrayList<>();
        // AsyncTask work runs on a real thread kept in worker, so the test can wait for it to end.
        ShadowPausedAsyncTask.overrideExecutor(r -> {
            worker.add(new Thread(r));
            worker.get(0).start();
        });
        File cancelled = new File(dir, "d.apk");
        // Holding the server's monitor blocks its "platform-server" thread. Waiting for BLOCKED
        // means the download is mid-request when cancel is pressed.
        synchronized (server) {
            MDLDownloadDialog.create(activity).show(APK, cancelled.getPath());
            Host.waitUntil(() -> Thread.getAllStackTraces().keySet().stream()
                    .anyMatch(t -> t.getName().equals("platform-server") && t.getState() == Thread.State.BLOCKED));
            // The positive button of this dialog cancels the download.
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Host.run(10);
            assertEquals("取消下载", ShadowToast.getTextOfLatestToast());
        }
        // After the lock is released the worker finishes; neither the .temp file nor the target
        // may exist then.
        Host.waitUntil(() -> !worker.get(0).isAlive());
        assertFalse(new File(dir, "d.apk.temp").exists() || cancelled.exists());
    }

    /** One-, two- and three-button alerts of MBAlert and MVMAlert; none for a finishing activity. */
    @Test
    public void alerts() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Integer> clicks = new ArrayList<>();
        DialogInterface.OnClickListener l = (d, which) -> clicks.add(which);
        // The same checks run for MBAlert and then MVMAlert.
        for (int kind = 0; kind < 2; kind++) {
            AlertDialog one = kind == 0 ? MBAlert.showAlert(activity, "标题", "内容", "确定", l)
                    : MVMAlert.showAlert(activity, "标题", "内容", "确定", l);
            assertEquals("内容", shadowOf(one).getMessage().toString());
            one.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AlertDialog two = kind == 0 ? MBAlert.showAlert(activity, "t", "m", "确定", l, "取消", l)
                    : MVMAlert.showAlert(activity, "t", "m", "确定", l, "取消", l);
            two.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            AlertDialog three = kind == 0 ? MBAlert.showAlert(activity, "t", "m", "确定", l, "稍后", l, "取消", l)
                    : MVMAlert.showAlert(activity, "t", "m", "确定", l, "稍后", l, "取消", l);
            assertEquals("稍后", three.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
            three.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        }
        Host.run(100);
        // DialogInterface button codes: -1 positive, -2 negative, -3 neutral, one of each per
        // builder.
        assertEquals(List.of(-1, -2, -3, -1, -2, -3), clicks);
        Dialog last = ShadowDialog.getLatestDialog();
        // Once the activity is finishing these builders return null and show nothing, so the
        // latest dialog stays the same one.
        activity.finish();
        assertNull(MBAlert.showAlert(activity, "t", "m", "确定", l));
        assertNull(MBAlert.showAlert(activity, "t", "m", "确定", l, "取消", l));
        assertNull(MVMAlert.showAlert(activity, "t", "m", "确定", l, "稍后", l, "取消", l));
        assertSame(last, ShadowDialog.getLatestDialog());
    }

    /** The current id from the stored account, its cookies on a URL, log-out and exit. */
    @Test
    public void applicationHelpers() {
        Host.boot();
        MBApplication app = (MBApplication) RuntimeEnvironment.getApplication();
        // The cookie string holds three pairs for the account's URL.
        MyctuAccountManager.getInstance(app).addAccount("zhangsan", "10001", "k1", "zhangsan", "123456",
                "remoteuserid=10001;session_key=k1;service=http://m.example/", "http://m.example/");
        assertEquals("10001", app.getCurrentId());
        // The remoteuserid and session_key pairs are copied to the other URL, but service is not.
        MBApplication.syncCookieToUrl(app, "http://exam.example/");
        String cookies = CookieManager.getInstance().getCookie("http://exam.example/");
        assertTrue(cookies.contains("remoteuserid=10001") && cookies.contains("session_key=k1"));
        assertFalse(cookies.contains("service"));

        Activity a = tracked(app), b = tracked(app);
        // Every tracked activity is finished and the account cleared. The sign-in page opens
        // carrying the class to start after login.
        app.onLogout(a, Activity.class);
        assertTrue(a.isFinishing() && b.isFinishing());
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(AuthenticatorActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(Activity.class, login.getSerializableExtra(MBAccountData.KEY_LOGIN_SUCCESS_ACTION));
        assertFalse(MyctuAccountManager.getInstance(app).isHasAccount());
        assertEquals("", app.getCurrentId());

        Activity c = tracked(app);
        // The string form carries the task action extra and sends the ACTION_UPNS_LOGOUT
        // broadcast.
        app.onLogout(c, "exam.main");
        assertTrue(c.isFinishing());
        assertEquals("exam.main", shadowOf(app).getNextStartedActivity().getStringExtra(MBAccountData.KEY_LOGIN_SUCCESS_TASK_ACTION));
        assertEquals(MBConfig.ACTION.ACTION_UPNS_LOGOUT, shadowOf(app).getBroadcastIntents().get(0).getAction());
        Activity d = tracked(app);
        // Native logout starts the given native sign-in activity.
        app.onNativeLogout(d, AuthenticatorNativeActivity.class);
        assertTrue(d.isFinishing());
        assertEquals(AuthenticatorNativeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        Activity e = tracked(app);
        // onExit finishes the activities tracked since the last logout.
        app.onExit();
        assertTrue(e.isFinishing());
    }

    private static Activity tracked(MBApplication app) {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // Registers the activity in the application's list, which logout and exit finish.
        app.addActivity(a);
        return a;
    }

    private static MBMessageReply.MessageCallback callback(List<Object> replies) {
        return new MBMessageReply.MessageCallback() {
            @Override public void onMessage(MBMessageReply reply) { replies.add(reply); }
            // Failures are recorded as the Integer code so tests can compare them with error
            // constants.
            @Override public void onFailure(int code, Throwable t) { replies.add(code); }
        };
    }

    private static AsyncHttpResponseHandler handler(List<String> replies) {
        return new AsyncHttpResponseHandler() {
            @Override public void onSuccess(String response) { replies.add(response); }
            // Every HTTP failure fails the test, showing the response content.
            @Override public void onFailure(Throwable t, String content) { throw new AssertionError(content, t); }
        };
    }

    private static String texts(View v) {
        // Buttons are skipped, and an empty TextView gives "" so it is left out of the join.
        if (v instanceof TextView && !(v instanceof android.widget.Button)) {
            return ((TextView) v).getText().length() == 0 ? "" : ((TextView) v).getText().toString();
        }
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                String t = texts(((ViewGroup) v).getChildAt(i));
                // Non-empty texts are joined depth-first with "|", e.g. "100%" and "40.00K/40.00K"
                // give "100%|40.00K/40.00K".
                if (!t.isEmpty()) b.append(b.length() > 0 ? "|" : "").append(t);
            }
        }
        return b.toString();
    }
}
