/*
 * Exercises the shared options menu and the home's popups through Robolectric activities and the
 * app's shared preferences. home launches without the interstitial and lets requests end.
 * updatePopup and rating find a dialog shown by one particular opening by comparing the shown
 * dialogs before and after it. The tests change the currency, language, sharing and legal pages
 * through menu items, then check what the app stores in prefs and what it starts next. The popup
 * tests back-date stored times in prefs to step past the waiting periods between showings.
 */
package com.dorsatix.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorsatix.android.activities.DialogActivity;
import com.dorsatix.android.activities.EtablissementActivity;
import com.dorsatix.android.activities.HomePhoneActivity;
import com.dorsatix.android.activities.HomeTabletActivity;
import com.dorsatix.android.activities.LangActivity;
import com.dorsatix.android.activities.ListRegionsActivity;
import com.dorsatix.android.activities.SplashScreenActivity;
import com.dorsatix.android.activities.WebViewActivity;
import com.dorsatix.android.application.RCGlobal;
import com.dorsatix.android.bean.Version;
import com.dorsatix.android.fragments.LangFragment;
import com.dorsatix.android.utils.AsyncTaskVersionRequest;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The shared menu (currency, language, share, legal pages) and the popups of the home. */
public class MenuTest extends AppTestCase {

    /**
     * Rows of the phone language list in order; the stored language number is the position plus
     * one, so English at position 1 is stored as 2.
     */
    private static final List<String> LANGUAGES = Arrays.asList("fr - Français", "en - English", "de - Deutsch",
            "es - Español", "it - Italiano", "pt - Português", "ru - Русский");

    private static SharedPreferences prefs() {
        return RCGlobal.getInstance().getPrefs();
    }

    /** Launches the app to the home (without interstitial) and lets its requests end. */
    private static <T extends Activity> T home(Class<T> home) throws Exception {
        noAd();
        T activity = launch(home);
        idle();
        return activity;
    }

    /**
     * Clicks a dialog button and settles, so the button's effects are done before the next
     * assertion.
     */
    private static void confirm(AlertDialog dialog, int button) throws Exception {
        dialog.getButton(button).performClick();
        settle();
    }

    /** The update popup (layout_dialog) shown since the given count of shown dialogs, or null. */
    private static Dialog updatePopup(int since) {
        // Dialogs shown before since are skipped, so an older popup that is still showing is not
        // returned; the ignore button marks the update layout.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (Dialog dialog : shown.subList(since, shown.size())) {
            if (dialog.isShowing() && dialog.findViewById(R.id.btn_ignore) != null) {
                return dialog;
            }
        }
        return null;
    }

    /** Launches the app and returns the update popup its home shows, or null. */
    private static Dialog launchForPopup() throws Exception {
        // Counts the dialogs already shown, so only a popup from this launch is returned.
        int since = ShadowDialog.getShownDialogs().size();
        home(HomePhoneActivity.class);
        return updatePopup(since);
    }

    /**
     * A view link with the id 103 goes through the splash screen to that establishment's sheet.
     * Choosing USD in the currency dialog closes it, converts every price of the open sheet and
     * stores the code and rate.
     */
    @Test
    public void currencyChoiceConvertsTheOpenSheet() throws Exception {
        noAd();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("103"))
                .setClass(RuntimeEnvironment.getApplication(), SplashScreenActivity.class);
        EtablissementActivity sheet = startNext(Robolectric.buildActivity(SplashScreenActivity.class, link)
                .setup().get(), EtablissementActivity.class);
        TextView hostel = (TextView) sheet.getWindow().getDecorView().findViewWithTag("TAG_HOSTEL");
        TextView rest = (TextView) sheet.getWindow().getDecorView().findViewWithTag("TAG_REST");
        // EUR is the starting choice: 390 / 0.94 = 414.9, shown as 415, and 990 / 0.94 = 1053.2,
        // shown as 1053.
        assertTrue(hostel.getText().toString().startsWith("Chambres 390-990 CHF (415-1053 EUR)"));

        shadowOf(sheet).clickMenuItem(R.id.menu_currency);
        settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = (ListView) dialog.findViewById(R.id.dialog_currency_list_view);
        shadowOf(list).populateItems();
        // The codes come alphabetically, and position 2, EUR, is the one checked.
        assertEquals(Arrays.asList("CAD", "CHF", "EUR", "GBP", "RUB", "USD"), texts(list));
        assertTrue(((CheckedTextView) list.getChildAt(2)).isChecked());

        // Position 5 is USD.
        list.performItemClick(list.getChildAt(5), 5, 5);
        settle();
        assertFalse(dialog.isShowing());
        // Each CHF amount is divided by 0.94, multiplied by 1.085 and rounded: 990 gives 1142.7,
        // shown as 1143; 1200 gives 1385.1 and 2500 gives 2885.6, shown as 1385 and 2886; 45 gives
        // 51.9, shown as 52.
        assertEquals("Chambres 390-990 CHF (450-1143 USD)\nSuites 1200-2500 CHF (1385-2886 USD)\n"
                + "Petit-déjeuner : buffet 45 CHF (52 USD)", hostel.getText().toString());
        // 95 gives 109.6, shown as 110, and 160 gives 184.7, shown as 185.
        assertEquals("Menus 95-160 CHF (110-185 USD)", rest.getText().toString());
        assertEquals("USD", prefs().getString("PREFS_CURRENCY_CODE", null));
        // The rate is stored as the string it came with, all four decimals kept.
        assertEquals("1.0850", prefs().getString("PREFS_CURRENCY_TAUX", null));
    }

    /**
     * Picking English on the phone asks for confirmation, stores language 2, drops the loaded
     * establishments and news and finishes the screen. It then restarts through the splash screen
     * with a cleared task, and the restarted app shows English data and words.
     */
    @Test
    public void languageChoiceRestartsTheAppInIt() throws Exception {
        HomePhoneActivity home = home(HomePhoneActivity.class);
        shadowOf(home).clickMenuItem(R.id.menu_lang);
        LangActivity lang = startNext(home, LangActivity.class);
        ListView list = (ListView) lang.findViewById(R.id.fragment_lang_list);
        shadowOf(list).populateItems();
        assertEquals(LANGUAGES, texts(list));

        // Child 1 is English.
        list.getChildAt(1).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(lang.getString(R.string.lang_confirm), shadowOf(dialog).getMessage());
        confirm(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, prefs().getInt("PREFS_DEFINED_LANGUAGE", 0));
        // The data is emptied, so the restarted app reads it again in the new language.
        assertNull(RCGlobal.getInstance().getEtablissements());
        assertNull(RCGlobal.getInstance().getActualites());
        assertTrue(lang.isFinishing());

        SplashScreenActivity splash = startNext(lang, SplashScreenActivity.class);
        // FLAG_ACTIVITY_CLEAR_TASK removes the old activities, so no screen in the previous
        // language stays in the back stack.
        assertTrue((splash.getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        home = startNext(splash, HomePhoneActivity.class);
        idle();
        // the data of the language's own files, and the update from the server in that language
        assertEquals("Facing the Alps", RCGlobal.getInstance().getEtablissementsMap().get("103").getAccroche());
        assertEquals("Hotel and restaurant", RCGlobal.getInstance().getEtablissementsMap().get("107").getSousTitre());
        assertEquals("A luxury chalet facing the glaciers.", RCGlobal.getInstance().getEtablissementsMap().get("107").getDescriptif());
        // the screens' words: home, menu, list, sheet and booking
        assertShown(home, "News", "Search by destination", "Search by name");
        // RoboMenu lets the options menu be built and read outside any real action bar.
        RoboMenu menu = new RoboMenu(home);
        home.onCreateOptionsMenu(menu);
        assertEquals("Language", menu.findItem(R.id.menu_lang).getTitle().toString());
        tap(home, "Search by destination");
        assertShown(startNext(home, ListRegionsActivity.class), "Search by destination", "Europe", "North America");
        // The sheet is built directly for establishment 101 to check its words without going
        // through the list.
        EtablissementActivity sheet = Robolectric.buildActivity(EtablissementActivity.class,
                new Intent(home, EtablissementActivity.class).putExtra("ID_ETABLISSEMENT", "101")).setup().get();
        assertShown(sheet, "Hotel and restaurant", "Book", "E-mail", "Directions", "Share", "Favorite");
        sheet.findViewById(R.id.action_reserve).performClick();
        assertEquals("Book", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    /**
     * On a tablet the language list opens as an overlay fragment inside the home. Choosing German
     * there stores language 3 and restarts through the splash screen. The restarted home shows
     * German tabs, lists and sheet.
     */
    @Test
    @Config(qualifiers = TABLET)
    public void languageOverlayOnTablet() throws Exception {
        HomeTabletActivity home = home(HomeTabletActivity.class);
        shadowOf(home).clickMenuItem(R.id.menu_lang);
        settle();
        assertTrue(home.getOverallFragment() instanceof LangFragment);
        ListView list = (ListView) home.getOverallFragment().getView().findViewById(R.id.fragment_lang_list);
        shadowOf(list).populateItems();
        // Each tablet row yields two texts, its code then its label, so the first four texts cover
        // French and English.
        assertEquals(Arrays.asList("FR", LANGUAGES.get(0), "EN", LANGUAGES.get(1)), texts(list).subList(0, 4));
        // performClick returns false when the view has no click listener, so the row of the
        // current language cannot be chosen.
        assertFalse(list.getChildAt(0).performClick()); // the current language

        // Child 2 is the third row, German, stored as 3.
        list.getChildAt(2).performClick();
        confirm(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(3, prefs().getInt("PREFS_DEFINED_LANGUAGE", 0));
        Intent restart = shadowOf(home).getNextStartedActivity();
        assertEquals(SplashScreenActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(home.isFinishing());

        // The splash screen is built from the very restart intent the overlay started, so its
        // flags and extras are the ones checked above.
        home = startNext(Robolectric.buildActivity(SplashScreenActivity.class, restart).setup().get(), HomeTabletActivity.class);
        idle();
        assertEquals("Hotel und Restaurant", RCGlobal.getInstance().getEtablissementsMap().get("107").getSousTitre());
        assertEquals("Weltweit", home.getSupportActionBar().getTabAt(0).getText());
        assertShown(home, "Europa", "Nordamerika", "Meine Favoriten", "Mein Verlauf");
        tap(home, "Europa");
        tap(home, "Schweiz");
        assertShown(home, "Nur verfügbare Zimmer", "Grand Hôtel du Lac Exemple", "Hotel und Restaurant");
        tap(home, "Hôtel des Alpes");
        tap(home, "Hôtel des Alpes");
        EtablissementActivity sheet = Robolectric.buildActivity(EtablissementActivity.class,
                new Intent(home, EtablissementActivity.class).putExtra("ID_ETABLISSEMENT", opened(home))).setup().get();
        assertShown(sheet, "Hotel und Restaurant", "Luxuschalet mit Blick auf die Gletscher.", "Buchen", "Online buchen",
                "Telefonisch buchen", "Mitglied seit 2008");
    }

    /**
     * The recommend item starts a chooser wrapping a plain-text ACTION_SEND that carries the share
     * message.
     */
    @Test
    public void sharingTheApp() throws Exception {
        HomePhoneActivity home = home(HomePhoneActivity.class);
        shadowOf(home).clickMenuItem(R.id.menu_recommend);
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Partager", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Découvrez l'application Dorsatix : http://www.hotels.example",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * With language 2 stored, each menu item opens the web screen on its page URL with lang=en and
     * sets an English title.
     */
    @Test
    public void legalNoticeAndCredits() throws Exception {
        prefs().edit().putInt("PREFS_DEFINED_LANGUAGE", 2).commit();
        HomePhoneActivity home = home(HomePhoneActivity.class);
        String[][] pages = { { "legal", "Legal information" }, { "credits", "Credits" } };
        for (String[] page : pages) {
            shadowOf(home).clickMenuItem(page[0].equals("legal") ? R.id.menu_legal : R.id.menu_credits);
            WebViewActivity web = startNext(home, WebViewActivity.class);
            // The lang parameter follows the stored language, not the device's.
            String url = "http://www.hotels.example/spip.php?page=ipad_iphone_" + page[0] + "&lang=en";
            assertEquals(url, web.getIntent().getStringExtra("WEB_URL"));
            assertEquals(url, shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
            // The title the screen set (the base screen hides action bar titles).
            web.getSupportActionBar().setDisplayShowTitleEnabled(true);
            assertEquals(page[1], web.getSupportActionBar().getTitle());
        }
        // Restored (as after a rotation) with the device in French: still in the app's language.
        RuntimeEnvironment.setQualifiers("fr");
        // setup(new Bundle()) passes a saved state, so the activity takes its restore path.
        WebViewActivity restored = Robolectric.buildActivity(WebViewActivity.class, new Intent().putExtra("WEB_URL",
                "http://www.hotels.example/spip.php?page=ipad_iphone_credits&lang=en")).setup(new Bundle()).get();
        restored.getSupportActionBar().setDisplayShowTitleEnabled(true);
        assertEquals("Credits", restored.getSupportActionBar().getTitle());
    }

    /**
     * The update popup offers download, later and ignore, and each choice decides whether the next
     * launches show it again.
     */
    @Test
    public void updatePopupAndItsButtons() throws Exception {
        Dialog popup = launchForPopup();
        assertEquals(Arrays.asList("Mise à jour disponible", "Nouvelle version : 9.9.9", "Corrections et nouvelle carte.",
                "Mettre à jour", "Plus tard", "Ignorer"), texts(popup.getWindow().getDecorView()));
        popup.findViewById(R.id.btn_download).performClick();
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Download opens the store page of the app's package and closes the popup.
        assertEquals("market://details?id=com.dorsatix.android", store.getDataString());
        assertEquals(1, prefs().getLong("PREFS_POPUP_UPDATE", -1));
        assertFalse(popup.isShowing());

        launchForPopup().findViewById(R.id.btn_later).performClick();
        // Right after later was chosen, the next launch shows no popup.
        assertNull(launchForPopup());
        // Moving the stored time six days back is enough for the popup to show again, and ignore
        // then stores the server's version.
        prefs().edit().putLong("PREFS_POPUP_UPDATE", System.currentTimeMillis() - 6 * 86400000L).commit();
        launchForPopup().findViewById(R.id.btn_ignore).performClick();
        assertEquals("9.9.9", prefs().getString("PREFS_POPUP_UPDATE_VERSION", null));

        restart();
        // The ignored version stays ignored after restart(); only a stored version older than the
        // server's, 9.9.8 here, brings the popup back.
        assertNull(launchForPopup());
        prefs().edit().putString("PREFS_POPUP_UPDATE_VERSION", "9.9.8").commit();
        assertNotNull(launchForPopup());

        // The release notes opened from the application, outside any activity.
        DialogActivity.openMe(RuntimeEnvironment.getApplication(),
                new Gson().fromJson("{\"version\":\"9.9.9\",\"release_notes\":\"Corrections.\"}", Version.class));
        // openMe is given the application context, so the notes intent carries
        // FLAG_ACTIVITY_NEW_TASK, which Android requires for a start from outside an activity.
        Intent notes = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("9.9.9", notes.getStringExtra("intent_version_number"));
        assertTrue((notes.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    /**
     * The rating popup appears on the fourth opening of the home, and its buttons then decide
     * later showings. Later waits about ten days, while no thanks and rate stop the popup.
     */
    @Test
    public void ratingPopupAndItsButtons() throws Exception {
        HomePhoneActivity home = home(HomePhoneActivity.class);
        assertNull(rating());
        assertNull(rating());
        // home() was the first opening and the two rating() calls above were the second and third.
        AlertDialog dialog = rating(); // the fourth opening of the home
        assertEquals("Notez Dorsatix", shadowOf(dialog).getTitle());
        confirm(dialog, DialogInterface.BUTTON_NEUTRAL); // later
        assertNull(rating()); // not within ten days

        // "later" was chosen eleven days ago
        long elevenDaysAgo = System.currentTimeMillis() - 11 * 86400000L;
        // Back-dating the stored date by eleven days passes the ten-day wait, so the next opening
        // shows the popup.
        prefs().edit().putLong("PREFS_NOTATION_POPUP_DATE", elevenDaysAgo).commit();
        confirm(rating(), DialogInterface.BUTTON_NEGATIVE); // no thanks
        assertNull(rating());

        prefs().edit().putLong("PREFS_NOTATION_POPUP_DATE", elevenDaysAgo).commit();
        confirm(rating(), DialogInterface.BUTTON_POSITIVE); // rate
        assertEquals("market://details?id=com.dorsatix.android",
                shadowOf(home).getNextStartedActivity().getDataString());
        assertNull(rating()); // rated: not asked again
    }

    /** Opens the home again and returns the rating popup it shows, or null. */
    private static AlertDialog rating() {
        // Compares the latest dialog before and after building a new home; a new dialog that is
        // showing is the popup, anything else gives null.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        Robolectric.buildActivity(HomePhoneActivity.class).setup();
        AlertDialog after = ShadowAlertDialog.getLatestAlertDialog();
        return after != before && after.isShowing() ? after : null;
    }

    /** AsyncTaskVersionRequest: the popup comes only when the server's version (9.9.9) is newer. */
    @Test
    public void versionComparison() throws Exception {
        HomePhoneActivity home = home(HomePhoneActivity.class);
        List<String> popups = new ArrayList<String>();
        // Version parts are compared as numbers: 9.9.10 and 9.10 count as newer than the server's
        // 9.9.9 because 10 > 9, and 9.9.9 is equal. A text comparison would rank 9.9.10 below
        // 9.9.9, so only 1.0 and 9.9.8 get the popup.
        for (String installed : new String[] { "1.0", "9.9.8", "9.9.9", "9.9.10", "9.10" }) {
            // since is taken for each version, so a round sees only its own popup, which is
            // dismissed before the next round.
            int since = ShadowDialog.getShownDialogs().size();
            new AsyncTaskVersionRequest(home, installed, home)
                    .execute("http://api.hotels.example/YOUR_API_KEY/version/android/en.json");
            idle();
            if (updatePopup(since) != null) {
                popups.add(installed);
                updatePopup(since).dismiss();
            }
        }
        assertEquals(Arrays.asList("1.0", "9.9.8"), popups);

        // An answer that is a list, not an object, is no version.
        AsyncTaskVersionRequest list = new AsyncTaskVersionRequest(home, "1.0", home);
        list.execute("http://api.hotels.example/YOUR_API_KEY/currencies.json");
        // get() gives the task's result, which is null when the answer is a JSON list.
        assertNull(list.get());
    }
}
