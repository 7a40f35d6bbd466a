package com.fenlerix.myctu.exam;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TabHost;

import com.fenlerix.myctu.exam.ui.LoadingActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTabHost;

import java.util.function.BooleanSupplier;

import stubs.server.PlatformServer;
import stubs.server.SignInPage;

/**
 * The host's part under Robolectric, as a phone would play it: the device, starting what the app
 * asks for, running the main looper while the app waits on the server stand-in.
 */
public final class Host {
    public static final String DEVICE_ID = "device-01";

    private Host() {
    }

    /** Starts the server stand-in with its seed state and gives the device its id. */
    public static PlatformServer boot() {
        PlatformServer server = PlatformServer.start();
        server.reset();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, DEVICE_ID);
        return server;
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper for a while, for what the app waits on with a delay. */
    public static void run(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    /** Creates, starts and resumes the activity the intent names. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) {
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the app to start an activity, and starts it. */
    public static <T extends Activity> T next() {
        final Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity()) != null);
        return launch(started[0]);
    }

    /** Launches the app from its launcher activity. */
    public static LoadingActivity launchApp() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), LoadingActivity.class.getName());
        return launch(intent);
    }

    /** From the launcher through the sign-in page to the screen the app opens next. */
    public static <T extends Activity> T signIn(String loginname, String password) {
        launchApp();
        Activity login = next();
        if (!SignInPage.signIn(login, loginname, password)) {
            throw new AssertionError("sign-in refused");
        }
        return next();
    }

    /**
     * TabHost as Android has it: choosing the tab already chosen tells no listener (Robolectric's
     * shadow tells it again, which loops with MainActivity's listener until the stack overflows).
     */
    @Implements(TabHost.class)
    public static class TabHostShadow extends ShadowTabHost {
        @Implementation
        @Override
        protected void setCurrentTab(int index) {
            if (index != getCurrentTab()) super.setCurrentTab(index);
        }

        @Implementation
        @Override
        protected void setCurrentTabByTag(String tag) {
            if (getSpecByTag(tag) != getCurrentTabSpec()) super.setCurrentTabByTag(tag);
        }
    }
}
