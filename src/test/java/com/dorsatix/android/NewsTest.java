/*
 * Drives the app under Robolectric to check the news, their videos, the interstitial and the
 * update of the establishments. Each test starts an activity with the AppTestCase helpers, then
 * feeds canned server answers straight into a fragment's requestSuccess or an activity's
 * onLoadFinished. It reads the outcome back from views, from the RCGlobal singleton and its
 * preferences, and from the update file on external storage. Every step shares RCGlobal, so the
 * order inside a test matters: the news must be loaded before they are read, and restart()
 * separates the phases that must reload their state from disk.
 */
package com.dorsatix.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.VideoView;

import com.dorsatix.android.activities.ActualiteActivity;
import com.dorsatix.android.activities.ActualitesActivity;
import com.dorsatix.android.activities.HomePhoneActivity;
import com.dorsatix.android.activities.HomeTabletActivity;
import com.dorsatix.android.activities.InterstitialActivity;
import com.dorsatix.android.activities.SplashScreenActivity;
import com.dorsatix.android.activities.VideoActivity;
import com.dorsatix.android.application.RCGlobal;
import com.dorsatix.android.bean.Etablissement;
import com.dorsatix.android.fragments.ActualiteFragment;
import com.dorsatix.android.fragments.HomePhoneFragment;
import com.dorsatix.android.fragments.HomeWorldwideFragment;
import com.dorsatix.android.utils.AsyncTaskUpdateRequest;
import com.dorsatix.android.utils.JSONUtils;
import com.dorsatix.android.webservices.RCLoader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** News, their videos, the interstitial and the background update of the establishments. */
public class NewsTest extends AppTestCase {

    /**
     * Short accessor for the RCGlobal singleton, which every test reads and writes. The state it
     * returns is shared across activities and, between restart() calls, across launches.
     */
    private static RCGlobal g() {
        return RCGlobal.getInstance();
    }

    /** Launches the app to the home, an interstitial having been shown just now (so none comes). */
    private static <T extends Activity> T home(Class<T> home) throws Exception {
        // Marks an interstitial as just shown before the launch, so that the next activity the
        // tests pick up with startNext is the one they open themselves and not the ad.
        noAd();
        T activity = launch(home);
        // Returns only once RCGlobal holds the news list, so callers can open the news screens
        // right away instead of racing the loader.
        waitFor(() -> g().getActualites() != null);
        return activity;
    }

    /**
     * Finds the news ListView under the given root, which may be a whole window or one pane of the
     * tablet layout.
     */
    private static ListView rows(View root) {
        ListView list = (ListView) root.findViewById(R.id.fragment_list_actualites_list);
        // Under Robolectric a ListView creates no child rows by itself. populateItems builds them,
        // so getChildAt and texts() see real rows.
        shadowOf(list).populateItems();
        return list;
    }

    @Test
    public void newsListAndItemOnPhone() throws Exception {
        // The list shows two rows of two texts each, date and title. Clicking position 1 opens the
        // second news item, the January one, in its own activity.
        HomePhoneActivity home = home(HomePhoneActivity.class);
        // An error object in place of the news list leaves the news as they were.
        ((HomePhoneFragment) home.getSupportFragmentManager().findFragmentById(R.id.home_fragment))
                .requestSuccess(4, "{\"error\":\"indisponible\"}");
        RoboMenu menu = new RoboMenu(home);
        home.onCreateOptionsMenu(menu);
        // The news menu item is only checked after the error answer, which shows that the error
        // reply did not clear the news loaded earlier.
        assertTrue(menu.findItem(R.id.menu_actualites).isVisible());

        shadowOf(home).clickMenuItem(R.id.menu_actualites);
        // The news menu entry is expected to open ActualitesActivity directly, with no
        // interstitial in between, because home() suppressed it.
        ActualitesActivity news = startNext(home, ActualitesActivity.class);
        ListView list = rows(news.getWindow().getDecorView());
        assertEquals(Arrays.asList("février 2015", "Ouverture au Canada", "janvier 2015", "Nouvelle carte d'hiver"),
                texts(list));

        list.performItemClick(list.getChildAt(1), 1, 1);
        ActualiteActivity item = startNext(news, ActualiteActivity.class);
        assertEquals(Arrays.asList("janvier 2015", "Nouvelle carte d'hiver",
                "Truffe, gibier et desserts de saison dans toutes les maisons."),
                texts(item.findViewById(R.id.actualite_fragment)));
    }

    @Test
    @Config(qualifiers = TABLET)
    public void newsTabOnTablet() throws Exception {
        // On a tablet the news sit in the last action-bar tab, with the list on the left and the
        // selected item on the right.
        HomeTabletActivity home = home(HomeTabletActivity.class);
        ActionBar bar = home.getSupportActionBar();
        // The NEWS tab may be added after launch, so the test polls the tag of the last tab before
        // it selects that tab.
        waitFor(() -> "NEWS".equals(bar.getTabAt(bar.getTabCount() - 1).getTag()));
        ((HomeWorldwideFragment) home.getSupportFragmentManager().findFragmentByTag("WORLDWIDE"))
                .requestSuccess(4, "{\"error\":\"indisponible\"}"); // the news stay
        bar.selectTab(bar.getTabAt(bar.getTabCount() - 1));
        settle();

        // The tab's fragment is found by the same tag as the tab, and the two panes are looked up
        // inside its view.
        View tab = home.getSupportFragmentManager().findFragmentByTag("NEWS").getView();
        ListView list = rows(tab.findViewById(R.id.home_left_fragment));
        View right = tab.findViewById(R.id.home_right_fragment);
        assertEquals(Arrays.asList("février 2015", "Ouverture au Canada", "janvier 2015", "Nouvelle carte d'hiver"),
                texts(list));
        // Before any click the right pane shows the first news item, including its "Vidéo" button
        // label.
        assertEquals(Arrays.asList("février 2015", "Ouverture au Canada", "Vidéo",
                "Le Manoir du Fleuve accueille ses premiers hôtes à Québec."), texts(right));

        // Clicking row 1 only refreshes the right pane. The assertNull below confirms that no
        // ActualiteActivity is started on a tablet.
        list.performItemClick(list.getChildAt(1), 1, 1);
        settle();
        assertEquals(Arrays.asList("janvier 2015", "Nouvelle carte d'hiver",
                "Truffe, gibier et desserts de saison dans toutes les maisons."), texts(right));
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void newsVideo() throws Exception {
        HomePhoneActivity home = home(HomePhoneActivity.class);
        // A tap on the home's info block opens the first news item, the one that carries a video.
        home.findViewById(R.id.fragment_home_infos_layout).performClick();
        ActualiteActivity item = startNext(home, ActualiteActivity.class);

        item.findViewById(R.id.fragment_actualite_video_button).performClick();
        // The video button hands the stream URL to VideoActivity as the EXTRA_URL extra. That
        // activity loads the same URL into its VideoView, so both places are compared with one
        // string.
        VideoActivity video = startNext(item, VideoActivity.class);
        String stream = "http://media.hotelgroup.example/video/news-42/master.m3u8";
        assertEquals(stream, video.getIntent().getStringExtra("EXTRA_URL"));
        assertEquals(stream, shadowOf((VideoView) video.findViewById(R.id.activity_video_view)).getVideoURIString());

        // A lookup answered with an error object, or with a list, shows the data error.
        ActualiteFragment f = (ActualiteFragment) item.getSupportFragmentManager().findFragmentById(R.id.actualite_fragment);
        // The loop covers both malformed replies: an object holding only an error, and a JSON
        // array where an object is expected.
        for (String reply : new String[] { "{\"error\":\"introuvable\"}", "[]" }) {
            // The toast shadow keeps the latest toast of the whole run, so it is cleared each
            // round. Otherwise the second check could pass on the first reply's toast.
            ShadowToast.reset();
            f.requestSuccess(6, reply);
            assertEquals(item.getString(R.string.error_with_data), ShadowToast.getTextOfLatestToast());
        }
        // No reply in the loop may start an activity: the data error stays a toast.
        assertNull(shadowOf(item).getNextStartedActivity());
    }

    @Test
    public void interstitialOnFirstLaunch() throws Exception {
        // Unlike home(), no noAd() runs here. With no stored interstitial date the first launch
        // must start InterstitialActivity.
        HomePhoneActivity home = launch(HomePhoneActivity.class);
        // The time is taken after launch has returned. A stored date at least this late shows that
        // the interstitial date is written once the home is up, not earlier.
        long before = System.currentTimeMillis();
        InterstitialActivity ad = startNext(home, InterstitialActivity.class);
        assertTrue(g().getPrefs().getLong("DATE_LAST_INTERSTITIAL", 0) >= before);
        ImageView image = (ImageView) ad.findViewById(R.id.activity_interstitial_image);
        // The image loads asynchronously, so it is only clicked once its drawable is set.
        waitFor(() -> image.getDrawable() != null);

        image.performClick();
        // Clicking the image opens the offer URL with ACTION_VIEW, outside the app. The close
        // button then finishes the interstitial.
        Intent offer = shadowOf(ad).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, offer.getAction());
        assertEquals("http://www.hotelgroup.example/offres/hiver", offer.getDataString());
        ad.findViewById(R.id.activity_interstitial_close).performClick();
        assertTrue(ad.isFinishing());
    }

    @Test
    public void backgroundUpdateOfTheEstablishments() throws Exception {
        HomePhoneActivity home = home(HomePhoneActivity.class);
        // idle() lets the background update request that the home started run to completion before
        // its merged result is checked.
        idle();
        // Changed on the server since the date asked: replaced; unchanged: kept as shipped.
        assertEquals("Menus 65-145 EUR, carte 90 EUR", g().getEtablissementsMap().get("101").getRestPrix());
        // 103 did not change on the server since the date asked, so its phone number is still the
        // one in the shipped data.
        assertEquals("+41 21 000 01 03", g().getEtablissementsMap().get("103").getNumTelephone());
        assertEquals(6, g().getEtablissements().size());

        // An error answer (404) is not written as an update.
        new AsyncTaskUpdateRequest(home).execute("http://api.service.example/YOUR_API_KEY/missing");
        // The 404 answer is not written to etabs_update.json. That file is where updates wait to
        // be merged, as updateMerge shows.
        idle();
        assertFalse(new File(Environment.getExternalStorageDirectory()
                + "/dorsatix/data/com.dorsatix.android/cache/json/etabs_update.json").exists());

        // The merged list is kept: the next start shows it before the home's new update arrives.
        restart();
        Intent intent = new Intent(Intent.ACTION_MAIN).setClass(RuntimeEnvironment.getApplication(), SplashScreenActivity.class);
        // A fresh splash is started in the same way as the launcher's MAIN intent. The check
        // passes once the splash has started its next activity.
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, intent).setup().get();
        waitFor(() -> shadowOf(splash).getNextStartedActivity() != null);
        // After a restart the merged price of 101 is already present, so it was read back from the
        // saved list and not from the shipped data.
        assertEquals("Menus 65-145 EUR, carte 90 EUR", g().getEtablissementsMap().get("101").getRestPrix());
        // PREFS_LAST_UPDATE holds the day of the last successful update as dd/MM/yyyy. Comparing
        // it with today's formatted date shows that an update ran.
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date()), g().getPrefs().getString("PREFS_LAST_UPDATE", null));

        // A saved list without the server's changes (shipped, less 107): the splash merges its own update before the home.
        restart();
        // getEtablissementsForced reloads the shipped list. 101's shorter price, checked next,
        // shows that the server change is not in it.
        List<Etablissement> saved = g().getEtablissementsForced();
        assertEquals("Menus 65-145 EUR", g().getEtablissementsMap().get("101").getRestPrix());
        // 107 is taken out of the saved list. The splash's merge has to bring it back from the
        // update, so the count is still 6.
        saved.remove(g().getEtablissementsMap().get("107"));
        JSONUtils.writeJsonEtabs(saved);
        restart();
        SplashScreenActivity next = Robolectric.buildActivity(SplashScreenActivity.class, intent).setup().get();
        waitFor(() -> shadowOf(next).getNextStartedActivity() != null);
        assertEquals("Menus 65-145 EUR, carte 90 EUR", g().getEtablissementsMap().get("101").getRestPrix());
        assertEquals("+1 418 000 0005", g().getEtablissementsMap().get("105").getNumTelephone());
        // 104 is in neither the shipped data nor the merged data, as establishmentsAreParsed also
        // checks.
        assertFalse(g().getEtablissementsMap().containsKey("104"));
        assertTrue(g().getEtablissements().contains(g().getEtablissementsMap().get("107")));
        assertEquals(6, g().getEtablissements().size());
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date()), g().getPrefs().getString("PREFS_LAST_UPDATE", null));

        // The update answered with a server error: the chain goes on, as without the server, and the splash closes.
        next.onLoadFinished(null, new RCLoader.RESTResponse(7, 500, "Internal Server Error"));
        waitFor(() -> shadowOf(next).getNextStartedActivity() != null);
        assertEquals(6, g().getEtablissements().size());
    }

    /** Interstitial answers (loader 9) as the home receives them: shown or not, by the rules. */
    @Test
    public void interstitialTimingRules() throws Exception {
        // Each ad() call returns whether that single answer started the interstitial. The expected
        // list reads as: shown, not shown, shown, then three times not shown.
        HomePhoneActivity home = home(HomePhoneActivity.class);
        HomePhoneFragment f = (HomePhoneFragment) home.getSupportFragmentManager().findFragmentById(R.id.home_fragment);
        // The home's own loaders are left to finish first, so that no real interstitial answer
        // arrives in the middle of the scripted ones.
        waitFor(() -> !home.getSupportLoaderManager().hasRunningLoaders());
        settle();
        List<Boolean> shown = new ArrayList<Boolean>();
        // One day in milliseconds. The intervals sent in the answers are in seconds: "86400" is
        // one day and "2592000" is thirty days. day / 24 is one hour.
        long day = 86400000L;
        shown.add(ad(f, true, "1", "0", -1, "86400")); // first launch
        // The just-launched flag is cleared once a launch answer has been handled, so the next
        // call sets it again itself.
        assertFalse(g().isJustLaunched());
        shown.add(ad(f, true, "0", "1", -1, "86400")); // a launch, shown on resume only
        shown.add(ad(f, false, "0", "1", 2 * day, "86400")); // resume, interval elapsed
        shown.add(ad(f, false, "0", "1", day / 24, "86400")); // resume, interval not elapsed
        shown.add(ad(f, false, "1", "0", -1, "86400")); // resume, shown on launch only
        shown.add(ad(f, false, "0", "1", day, "2592000")); // a 30-day interval, shown a day ago
        assertEquals(Arrays.asList(true, false, true, false, false, false), shown);
    }

    /**
     * Counter for unique image URLs. Being static, it keeps growing across every ad() call in the
     * class.
     */
    private static int ads;

    /** Gives the home an interstitial answer (a new image each); true if it then shows the interstitial. */
    private static boolean ad(HomePhoneFragment f, boolean launch, String onLaunch, String onResume, long ago,
            String interval) throws Exception {
        // Sets the launch-or-resume state and the time of the last interstitial that the home
        // judges by. A negative ago stores 0, meaning no interstitial was ever shown.
        g().setJustLaunched(launch);
        g().getPrefs().edit().putLong("DATE_LAST_INTERSTITIAL", ago < 0 ? 0 : System.currentTimeMillis() - ago)
                .commit();
        // Every answer names a new image through ++ads, so each call loads a distinct image. The
        // display flags and the interval are sent as strings.
        f.requestSuccess(9, "{\"image_url\":\"http://media.hotelgroup.example/ads/" + (++ads) + ".jpg\",\"url\":"
                + "\"http://x.example\",\"display_on_launch\":\"" + onLaunch + "\",\"display_on_resume\":\""
                + onResume + "\",\"interval_seconds\":\"" + interval + "\",\"display_seconds\":\"5\"}");
        System.gc(); // the runtime may collect garbage while the image loads
        Intent next = null;
        // At most six settle rounds are allowed for the image to load and the activity to start.
        // The loop stops at the first started activity.
        for (int i = 0; i < 6 && next == null; i++) {
            settle();
            next = shadowOf(f.getActivity()).getNextStartedActivity();
        }
        // Only an InterstitialActivity counts as shown. Any other started activity returns false.
        return next != null && InterstitialActivity.class.getName().equals(next.getComponent().getClassName());
    }

    /** JSONUtils.getEtablissementFromUpdate: several withdrawals, a change and additions in one file. */
    @Test
    public void updateMerge() throws Exception {
        // Starts from the shipped list, in the order 102, 101, 103, 107, 105, 106, with 102, 106
        // and 101 marked as favourites.
        g().getEtablissementsForced();
        for (String id : new String[] { "102", "106", "101" }) {
            g().saveFavorite(id);
        }
        File file = new File(Environment.getExternalStorageDirectory()
                + "/dorsatix/data/com.dorsatix.android/cache/json/etabs_update.json");
        file.getParentFile().mkdirs();
        FileWriter out = new FileWriter(file);
        // An RC_RETIRE of "-1" withdraws an entry and "0" keeps or adds it. 109 is withdrawn
        // without ever having been known.
        out.write("{\"102\":{\"RC_NOM_L\":\"Bistrot Exemple\",\"RC_RETIRE\":\"-1\"},"
                + "\"105\":{\"RC_NOM_L\":\"Manoir du Fleuve\",\"RC_RETIRE\":\"0\",\"RC_REST_PRIX\":\"Carte 99 CAD\"},"
                + "\"106\":{\"RC_NOM_L\":\"Villa Exemple\",\"RC_RETIRE\":\"-1\"},"
                + "\"108\":{\"RC_NOM_L\":\"Nouvel Hôtel\",\"RC_RETIRE\":\"0\"},"
                + "\"109\":{\"RC_NOM_L\":\"Hôtel Retiré\",\"RC_RETIRE\":\"-1\"}}");
        out.close();

        JSONUtils.getEtablissementFromUpdate();
        List<String> ids = new ArrayList<String>();
        for (Etablissement e : g().getEtablissements()) {
            ids.add(e.getIdEtab());
        }
        // 102 and 106 are removed, and 101, 103 and 107 keep their shipped order. The changed 105
        // moves behind them, then the new 108 follows, and the unknown withdrawn 109 is never
        // added.
        assertEquals(Arrays.asList("101", "103", "107", "105", "108"), ids);
        assertEquals("Carte 99 CAD", g().getEtablissementsMap().get("105").getRestPrix());
        assertEquals(new java.util.HashSet<String>(ids), g().getEtablissementsMap().keySet());
        // Withdrawn establishments leave the favourites as well, so of 102, 106 and 101 only 101
        // remains.
        assertEquals(Arrays.asList("101"), g().getFavorites());
        // The update file is deleted after the merge, so the same update is never applied twice.
        assertFalse(file.exists());
    }
}
