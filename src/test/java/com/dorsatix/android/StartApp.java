/*
 * Drives one launch from end to end: it polls the splash activity until that activity starts
 * another, builds that next activity from the same intent, and lets the main looper settle. It
 * then walks the decor view for visible text and draws the view into a bitmap. The splash must
 * start something within the polling window. If it never does, next stays null and reading its
 * component throws.
 */
package com.dorsatix.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorsatix.android.activities.SplashScreenActivity;
import com.dorsatix.stub.DataServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host, Robolectric, as a user does: the launcher intent to the splash screen, with the
 * data server of stubs/ running. Prints the screen the user lands on and saves it as target/start-*.png.
 * Run with: mvn test -Dtest=StartApp [-Dtablet]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        boolean tablet = System.getProperty("tablet") != null;
        if (tablet) {
            // The qualifiers are set before any activity is built, so the tablet configuration
            // applies to the splash and to what follows.
            RuntimeEnvironment.setQualifiers("sw800dp-w1280dp-h800dp-xlarge-land");
        }
        DataServer.start();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashScreenActivity.class);
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();
        Intent next = null;
        // Runs up to 600 rounds of 50 ms, about 30 seconds. Each round idles the main looper and
        // then really sleeps, so work on other threads can post back. The loop ends at the first
        // started activity.
        for (int i = 0; i < 600 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(splash).getNextStartedActivity();
            Thread.sleep(50);
        }
        // The next activity is built by class name from the captured intent, so it receives the
        // intent's extras.
        Activity home = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().get();
        // A fixed 60 rounds, about 3 seconds, let the home activity's own loading settle before
        // the screen is read.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        View root = home.getWindow().getDecorView();
        System.out.println("Landed on " + home.getClass().getSimpleName());
        printTexts(root);
        // Relies on setup() having laid out the decor view, because a zero width or height makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-" + (tablet ? "tablet" : "phone") + ".png");
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    /**
     * Walks the tree depth first and prints each non-empty text. A view that is not VISIBLE is
     * skipped together with its whole subtree, so text under a hidden parent is never printed.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
