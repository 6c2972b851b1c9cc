package com.dorsatix.android;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorsatix.android.activities.SplashScreenActivity;
import com.dorsatix.android.application.RCGlobal;
import com.dorsatix.stub.DataServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the data server of stubs/ runs, background work runs on real threads, and the main
 * looper is turned until what a test waits for has happened.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    public static final String TABLET = "sw800dp-w1280dp-h800dp-xlarge-land";

    @BeforeClass
    public static void startServer() throws Exception {
        DataServer.start();
    }

    /** RCGlobal is the app's process-wide singleton; each test starts a new process. */
    @After
    public void resetGlobal() throws Exception {
        Field instance = RCGlobal.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Turns the main looper until the condition holds, or fails after ten seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(25);
        }
        fail("timed out");
    }

    /** Lets running requests and tasks finish. */
    public static void settle() throws Exception {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    /** Lets the background tasks (AsyncTask) run out, and their answers reach the main thread. */
    public static void idle() throws Exception {
        final ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int i = 0; i < 2; i++) {
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
                }
            });
            settle();
        }
    }

    /** An interstitial was shown just now, so none comes in the way of the activity a test waits for. */
    public static void noAd() {
        RCGlobal.getInstance().getPrefs().edit().putLong("DATE_LAST_INTERSTITIAL", System.currentTimeMillis()).commit();
    }

    /** Starts the activity of an intent that another activity started, as the system would. */
    public static <T extends Activity> T startNext(Activity from, Class<T> expected) throws Exception {
        final Activity source = from;
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                next[0] = shadowOf(source).getNextStartedActivity();
                return next[0] != null;
            }
        });
        assertNotNull(next[0]);
        if (!expected.getName().equals(next[0].getComponent().getClassName())) {
            fail("started " + next[0].getComponent().getClassName());
        }
        T activity = Robolectric.buildActivity(expected, next[0]).setup().get();
        settle();
        return activity;
    }

    /** The launcher intent to the splash screen; returns the activity the user lands on. */
    public static <T extends Activity> T launch(Class<T> expected) throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashScreenActivity.class);
        return startNext(Robolectric.buildActivity(SplashScreenActivity.class, intent).setup().get(), expected);
    }

    /** Every text shown under a view. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
