/*
 * Walks the app from its launcher activity through each activity it starts, in the order the app
 * starts them, until the main screen is reached, and records every screen on the way. start() owns
 * the loop: it shows the current activity, signs in when the web login screen is up, waits for the
 * next started intent and launches it. show() prints the visible texts of the window's view tree,
 * renders the tree into a PNG and numbers the file with the screens counter, so the files sort in
 * visit order.
 */
package com.fenlerix.myctu.exam;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlerix.myctu.exam.ui.LoginWebActivity;
import com.fenlerix.myctu.exam.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stubs.server.SignInPage;

/**
 * The start: runs the app in its host, Robolectric, from the manifest's launcher activity, with the
 * server stand-in; prints each screen's texts and saves a screenshot of each under target/screens.
 * Run with: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
    /**
     * Counts captured screens across the whole run; show() pre-increments it, so the first file is
     * "1-<Activity>.png", the second "2-…", and so on.
     */
    private int screens;

    @Test
    public void start() throws Exception {
        Host.boot();
        Activity activity = Host.launchApp();
        while (true) {
            show(activity);
            if (activity instanceof MainActivity) {
                // The main screen is the loop's only exit: it is captured once on arrival and
                // again after 3000 ms of host time.
                Host.run(3000);
                show(activity);
                return;
            }
            if (activity instanceof LoginWebActivity) {
                SignInPage.signIn(activity, "zhangsan", "123456");
            }
            // A one-element array lets the lambda store the intent it polls for, because a lambda
            // can only capture effectively final locals; the condition both fetches and tests it.
            final Intent[] started = new Intent[1];
            Host.waitUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication())
                    .getNextStartedActivity()) != null);
            activity = Host.launch(started[0]);
        }
    }

    private void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName());
        printTexts(root);
        // The decor view's current size is reused; createBitmap needs a positive width and height,
        // so the window must already have a size.
        int width = root.getWidth(), height = root.getHeight();
        // Measuring and laying out with EXACTLY specs at that size makes the tree ready to draw
        // without changing its size.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // An ARGB_8888 bitmap starts transparent, so a white fill keeps unpainted areas white in
        // the PNG.
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, (++screens) + "-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   screenshot " + file);
    }

    private static void printTexts(View view) {
        // An invisible or gone view is skipped together with all of its children, so hidden texts
        // never print.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only non-empty TextViews print; Buttons and EditTexts count too, since they are
        // TextViews.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
