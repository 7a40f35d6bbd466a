/*
 * Launches LoadingActivity through Host.launchApp and follows where it goes. It may open web
 * sign-in at once, wait for a network, show a maintenance alert, or offer a newer version that is
 * downloaded and handed to the installer. Before each test the server is booted with its seed
 * state, and a test changes it before launching. Results are read from the application's
 * started-activity queue, the latest toast and the latest alert. The two helpers at the end run
 * the main looper until these appear.
 */
package com.fenlerix.myctu.exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evlevio.myctu.mobilebase.sdk.version.download.MVMDownloadDialog;
import com.fenlerix.myctu.exam.ui.LoadingActivity;
import com.fenlerix.myctu.exam.ui.LoginWebActivity;
import com.fenlerix.myctu.exam.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import stubs.server.PlatformServer;

/** LoadingActivity's network check, maintenance notice and version check. */
@RunWith(RobolectricTestRunner.class)
public class LaunchGateTest {
    /**
     * Set in setUp so each test can switch maintenance or the latest version on before launching.
     */
    private PlatformServer server;

    @Before
    public void setUp() {
        server = Host.boot();
    }

    @Test
    public void noNewerVersionOpensWebSignInWithMainAsSuccessScreen() {
        LoadingActivity loading = Host.launchApp();
        Intent next = nextStarted();
        assertEquals(LoginWebActivity.class.getName(), next.getComponent().getClassName());
        // The sign-in intent carries MainActivity's class as the screen to open after a successful
        // sign-in.
        assertEquals(MainActivity.class, next.getSerializableExtra("login_success_action_key"));
        assertTrue(loading.isFinishing());
    }

    @Test
    public void withoutNetworkWaitsForTheConnectivityBroadcast() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The real network info is kept so it can be put back once the no-network case has been
        // checked.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        LoadingActivity loading = Host.launchApp();
        assertEquals("没有网络，请检查网络设置...", ShadowToast.getTextOfLatestToast());
        // Two seconds of looper time pass with nothing started: without a network the launch only
        // waits.
        Host.run(2000);
        assertNull(shadowOf(loading).getNextStartedActivity());

        shadowOf(cm).setActiveNetworkInfo(network);
        // The launch goes on once LoadingActivity receives the connectivity broadcast, sent here
        // by hand after the network is restored.
        loading.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(LoginWebActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("网络连接成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void maintenanceNoticeIsAModalAlertThatClosesTheApp() {
        server.setMaintain(true);
        LoadingActivity loading = Host.launchApp();
        AlertDialog alert = latestAlert();
        // The alert cannot be cancelled. Its button finishes the activity and opens no sign-in
        // screen.
        assertFalse(shadowOf(alert).isCancelable());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.run(1000);
        assertTrue(loading.isFinishing());
        assertNull(shadowOf(loading).getNextStartedActivity());
    }

    @Test
    public void newerVersionIsDownloadedAndHandedToTheInstaller() {
        // Version 203 is expected in the alert title as "2.0.3".
        server.setLatestVersion(203);
        Host.launchApp();
        AlertDialog alert = latestAlert();
        assertEquals("发现新版本2.0.3", shadowOf(alert).getTitle().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Accepting the update shows MVMDownloadDialog while the file downloads.
        Host.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof MVMDownloadDialog);
        Dialog download = ShadowDialog.getLatestDialog();

        Intent install = nextStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install intent points at the downloaded file, which must be 40 × 1024 = 40960 bytes
        // long.
        assertEquals(40 * 1024, new File(install.getData().getPath()).length());
        // By the time the installer is started, the download dialog is closed and the completion
        // toast has been shown.
        assertFalse(download.isShowing());
        assertEquals("下载完成", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancellingTheNewerVersionGoesOnToSignIn() {
        server.setLatestVersion(203);
        Host.launchApp();
        // Declining the update goes on to web sign-in, the same as when there is no newer version.
        latestAlert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(LoginWebActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    private static AlertDialog latestAlert() {
        // Waits for an alert that is also showing, since an alert already dismissed would still be
        // the latest one.
        Host.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static Intent nextStarted() {
        final Intent[] started = new Intent[1];
        // Reads the application's queue, so starts from any activity are seen.
        // getNextStartedActivity removes what it returns, so the holder keeps the first non-null
        // intent.
        Host.waitUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity()) != null);
        return started[0];
    }
}
