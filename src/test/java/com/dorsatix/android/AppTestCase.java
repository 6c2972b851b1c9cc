/*
 * Shared base of the Robolectric tests: it starts the stub data server once per class and clears
 * the app's singleton after each test. Its helpers turn the main looper until background work
 * lands. Navigation helpers go through startNext, which picks up the intent an activity started
 * and builds the next activity from it. locate and CountryGeocoder fake the user's position and
 * country. find, tap, texts and assertShown read and drive the view tree by the text it shows,
 * leaving out views that are not visible.
 */
package com.dorsatix.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dorsatix.android.activities.EtablissementActivity;
import com.dorsatix.android.activities.SplashScreenActivity;
import com.dorsatix.android.application.RCGlobal;
import com.dorsatix.stub.DataServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the data server of stubs/ runs, background work runs on real threads, and the main
 * looper is turned until what a test waits for has happened.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestCase.CountryGeocoder.class)
public abstract class AppTestCase {

    public static final String TABLET = "fr-sw800dp-w1280dp-h800dp-xlarge-land";

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once before each test class, so all tests of a class share one server.
        DataServer.start();
    }

    /** RCGlobal is the app's process-wide singleton; each test starts a new process. */
    @After
    public void resetGlobal() throws Exception {
        // Clearing the private static field by reflection makes the next getInstance build a new
        // object instead of reusing the previous test's state.
        Field instance = RCGlobal.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** A new process: the app's singleton is made again from the saved preferences. */
    public void restart() throws Exception {
        resetGlobal();
        RuntimeEnvironment.getApplication().onCreate();
    }

    /** Turns the main looper until the condition holds, or fails after ten seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // 400 rounds with a 25 ms sleep give about ten seconds. The looper is idled before each
        // check, so results posted to the main thread are seen by the condition.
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
        // A fixed pause of about half a second (20 × 25 ms) with the looper idled each round;
        // unlike waitFor it checks nothing and never fails.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    /** Lets the background tasks (AsyncTask) run out, and their answers reach the main thread. */
    public static void idle() throws Exception {
        final ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Two rounds: results delivered to the main thread in the first round can start new tasks,
        // and the second round waits for those.
        for (int i = 0; i < 2; i++) {
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    // Done when no pool thread is busy and nothing is queued.
                    return pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
                }
            });
            settle();
        }
    }

    /** An interstitial was shown just now, so none comes in the way of the activity a test waits for. */
    public static void noAd() {
        // commit writes at once, so the preference read on the next call already holds the new
        // time.
        RCGlobal.getInstance().getPrefs().edit().putLong("DATE_LAST_INTERSTITIAL", System.currentTimeMillis()).commit();
    }

    /** Starts the activity of an intent that another activity started, as the system would. */
    public static <T extends Activity> T startNext(Activity from, Class<T> expected) throws Exception {
        final Activity source = from;
        // A one-element array lets the anonymous Callable hand back the intent it found.
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // getNextStartedActivity consumes the intent, so it is kept here and not fetched
                // again.
                next[0] = shadowOf(source).getNextStartedActivity();
                return next[0] != null;
            }
        });
        assertNotNull(next[0]);
        // Class names are compared, so a wrong activity fails with the name of the one that was
        // really started.
        if (!expected.getName().equals(next[0].getComponent().getClassName())) {
            fail("started " + next[0].getComponent().getClassName());
        }
        // setup takes the new activity through create, start and resume, then settle lets its
        // first loads run.
        T activity = Robolectric.buildActivity(expected, next[0]).setup().get();
        settle();
        return activity;
    }

    /** The launcher intent to the splash screen; returns the activity the user lands on. */
    public static <T extends Activity> T launch(Class<T> expected) throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashScreenActivity.class);
        // The splash is only the starting point; the activity returned is the one the splash
        // starts next, and it must be of the expected class.
        return startNext(Robolectric.buildActivity(SplashScreenActivity.class, intent).setup().get(), expected);
    }

    /** The geocoder places the user in a country; at 0,0 (the sea, no fix yet) it finds no address. */
    @Implements(Geocoder.class)
    public static class CountryGeocoder {
        /**
         * Static and shared across tests: locate sets it, and it keeps its last value.
         */
        static String country;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            // Exactly 0,0 gives an empty list. Any other point gives one address in the set
            // country; for example, 45.76,4.83 with country FR gives one address with code FR.
            if (latitude == 0 && longitude == 0) {
                return new ArrayList<Address>();
            }
            Address address = new Address(Locale.FRANCE);
            address.setCountryCode(country);
            return Arrays.asList(address);
        }
    }

    /** The user is in a country; with a fix, GPS knows they are in Lyon. Today's ad was already shown. */
    public static LocationManager locate(String country, boolean fix) {
        CountryGeocoder.country = country;
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // Without a fix, GPS has no last known location at all.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix ? lyon(LocationManager.GPS_PROVIDER) : null);
        noAd();
        return lm;
    }

    public static Location lyon(String provider) {
        Location location = new Location(provider);
        location.setLatitude(45.76);
        location.setLongitude(4.83);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /**
     * Opens an establishment's sheet by a deep link (splash, then the sheet), once the rates are loaded. The ad
     * was shown a moment ago, so no interstitial comes between the sheet and what it starts.
     */
    public static EtablissementActivity open(String id) throws Exception {
        noAd();
        // The link's data is only the id, for example 101.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(id))
                .setClass(RuntimeEnvironment.getApplication(), SplashScreenActivity.class);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, link).setup().get();
        // The currency rates must be loaded before the sheet is awaited; waitFor fails after ten
        // seconds if they never arrive.
        waitFor(() -> RCGlobal.getInstance().getCurrencies() != null);
        return startNext(splash, EtablissementActivity.class);
    }

    /** The id of the establishment whose sheet the activity opened. */
    public static String opened(Activity from) {
        // Consumes the next started intent and fails unless it opens a sheet.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(EtablissementActivity.class.getName(), next.getComponent().getClassName());
        return next.getStringExtra("ID_ETABLISSEMENT");
    }

    /** The text view under a view that shows the text, or null. */
    public static TextView find(View view, String text) {
        // Depth-first in child order, so the first matching view is returned; the whole text must
        // match.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the text shown: the clickable view holding it, else the list row holding it. */
    public static void tap(Activity activity, String text) throws Exception {
        View view = find(activity.getWindow().getDecorView(), text);
        // The text must be shown, otherwise view is null here. Climbs until a view handles clicks
        // or its parent is a list, whichever comes first.
        while (!view.hasOnClickListeners() && !(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        if (view.hasOnClickListeners()) {
            view.performClick();
        } else {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            // Row taps go through the list so its item listener gets the row's position; the id
            // passed is 0.
            list.performItemClick(view, list.getPositionForView(view), 0);
        }
        settle();
    }

    /** Fails unless each text is shown after the one before it. */
    public static void assertShown(Activity activity, String... expected) {
        // Only the content area is read, not the action bar. With shown [A, B, C, B] and expected
        // B, B: at becomes 1, then the search starts at index 2, finds B at offset 1, and at
        // becomes 3.
        List<String> shown = texts(activity.findViewById(android.R.id.content));
        int at = -1;
        for (String text : expected) {
            int next = shown.subList(at + 1, shown.size()).indexOf(text);
            assertTrue(text + " not after " + (at < 0 ? "start" : shown.get(at)) + " in " + shown, next >= 0);
            at += next + 1;
        }
    }

    /** Every text shown in an activity. */
    public static List<String> shown(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** Every text shown under a view. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // An invisible or gone view hides its whole subtree, even children that are visible
        // themselves.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Pre-order: a view's own text comes before its children's, so the list follows tree
        // order.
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
