/*
 * Checks start-up against the data the app loads: the launcher and VIEW intents through the splash
 * screen, the suggestion rows of the content provider, where around me is offered by country, and
 * how language ids map to codes and locales. Each test uses the AppTestCase helpers for launching,
 * waiting and locating. RCGlobal is the shared state that the splash fills and the tests read or
 * change. The expected names and counts are tied to the loaded data, so a change there changes
 * these values.
 */
package com.dorsatix.android;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v7.app.ActionBar;
import android.view.View;

import com.dorsatix.android.activities.EtablissementActivity;
import com.dorsatix.android.activities.HomePhoneActivity;
import com.dorsatix.android.activities.HomeTabletActivity;
import com.dorsatix.android.activities.PhoneListEtablissementsActivity;
import com.dorsatix.android.activities.SplashScreenActivity;
import com.dorsatix.android.application.RCGlobal;
import com.dorsatix.android.bean.Currency;
import com.dorsatix.android.provider.EtablissementContentProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Start-up, deep links and search suggestions, the location rule and the language ids. */
public class StartupTest extends AppTestCase {

    @Test
    public void launcherOpensPhoneHome() throws Exception {
        HomePhoneActivity home = launch(HomePhoneActivity.class);
        assertTrue(texts(home.findViewById(R.id.home_fragment)).containsAll(Arrays.asList(
                "Rechercher par destination", "Rechercher par nom")));
        // the splash parsed the local data, one file after another
        RCGlobal global = RCGlobal.getInstance();
        assertEquals("Manoir du Fleuve", global.getEtablissementsMap().get("105").getNomL());
        assertEquals(2, global.getRegions().size());
        assertEquals(4, global.getCountryMap().size());
        assertEquals(4, global.getCallCenters().size());
        // the rates are asked for when none are held, an empty list included, and not again once held
        waitFor(() -> global.getCurrencies() != null);
        global.setCurrencies(new ArrayList<Currency>());
        Intent start = new Intent(Intent.ACTION_MAIN).setClass(RuntimeEnvironment.getApplication(), SplashScreenActivity.class);
        Robolectric.buildActivity(SplashScreenActivity.class, start).setup();
        // This wait passes only once the new splash start has filled the list again.
        waitFor(() -> !global.getCurrencies().isEmpty());
        List<Currency> held = global.getCurrencies();
        Robolectric.buildActivity(SplashScreenActivity.class, start).setup();
        idle();
        // assertSame compares by identity: a third start with rates held must leave the very same
        // list object, not an equal copy.
        assertSame(held, global.getCurrencies());
    }

    @Test
    @Config(qualifiers = TABLET)
    public void launcherOpensTabletHomeOnWorldwide() throws Exception {
        HomeTabletActivity home = launch(HomeTabletActivity.class);
        ActionBar.Tab tab = home.getSupportActionBar().getSelectedTab();
        assertEquals("Dans le monde", tab.getText());
        // The Worldwide fragment is found by its tag. Passing the text list as the failure message
        // makes a mismatch print every text that was seen.
        List<String> shown = texts(home.getSupportFragmentManager().findFragmentByTag("WORLDWIDE").getView());
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Europe", "Amérique du Nord")));
    }

    @Test
    public void viewIntentOpensEstablishment() throws Exception {
        // The intent data is a bare establishment id, the same form the suggestions put in their
        // intent-data column. The splash must pass it on as the ID_ETABLISSEMENT extra.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("103"))
                .setClass(RuntimeEnvironment.getApplication(), SplashScreenActivity.class);
        EtablissementActivity etab = startNext(
                Robolectric.buildActivity(SplashScreenActivity.class, view).setup().get(), EtablissementActivity.class);
        assertEquals("103", etab.getIntent().getStringExtra("ID_ETABLISSEMENT"));
        assertTrue(texts(etab.findViewById(R.id.main_container)).contains("Grand Hôtel du Lac Exemple"));
    }

    @Test
    public void searchSuggestionsMatchNameCityOrCountry() throws Exception {
        // The path is the provider authority, then the standard suggestion path, then the query
        // text. The limit goes as a query parameter.
        Uri uri = Uri.parse("content://" + EtablissementContentProvider.AUTHORITY + "/"
                + SearchManager.SUGGEST_URI_PATH_QUERY + "/Suisse?limit=50");
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null);
        List<String> rows = new ArrayList<String>();
        // Each row is joined with "|", so one list comparison checks name, city, id and action,
        // and the order of the rows.
        while (c.moveToNext()) {
            rows.add(c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)) + "|"
                    + c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_2)) + "|"
                    + c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA)) + "|"
                    + c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_ACTION)));
        }
        // Both Swiss establishments match on their country, so both come back, 103 before 107.
        assertEquals(Arrays.asList("Grand Hôtel du Lac Exemple|Montreux|103|" + Intent.ACTION_VIEW,
                "Hôtel des Alpes|Zermatt|107|" + Intent.ACTION_VIEW), rows);
    }

    @Test
    public void phoneAroundMeOnlyWhereLocalisationAllowed() throws Exception {
        locate("US", true);
        View aroundMe = Robolectric.buildActivity(HomePhoneActivity.class).setup().get()
                .findViewById(R.id.fragment_home_around_me);
        // For a US user the around-me entry is already GONE right after setup.
        assertEquals(View.GONE, aroundMe.getVisibility());
        // the fix is looked up, and a list of a US user shows no map button
        waitFor(() -> RCGlobal.getInstance().getAddress() != null);
        assertEquals("US", RCGlobal.getInstance().getAddress().getCountryCode());
        // List type 1 with region 21 opens the list of a region. The map button staying GONE shows
        // that the country rule also reaches the list screen.
        Intent region = new Intent(RuntimeEnvironment.getApplication(), PhoneListEtablissementsActivity.class)
                .putExtra("TYPE_LIST_ETABLISSEMENTS", 1).putExtra("EXTRA_REGION", RCGlobal.getInstance().findRegionAndSubRegionById("21"));
        assertEquals(View.GONE, Robolectric.buildActivity(PhoneListEtablissementsActivity.class, region).setup().get()
                .findViewById(R.id.fragment_list_etab_map_button).getVisibility());

        restart(); // a new start of the app, in France
        locate("FR", true);
        aroundMe = Robolectric.buildActivity(HomePhoneActivity.class).setup().get()
                .findViewById(R.id.fragment_home_around_me);
        assertEquals(View.VISIBLE, aroundMe.getVisibility());
    }

    @Test
    @Config(qualifiers = TABLET)
    public void tabletAroundMeOnlyWhereLocalisationAllowed() throws Exception {
        locate("US", true);
        // aroundMeOnTablet reports in a fixed order, tab then footer, so one string comparison
        // checks both places.
        assertEquals("[]", aroundMeOnTablet().toString());

        restart();
        locate("FR", true);
        assertEquals("[tab, footer]", aroundMeOnTablet().toString());
    }

    @Test
    public void languageIdsAndLocales() throws Exception {
        RCGlobal global = RCGlobal.getInstance();
        // With no language saved, the id is 1 and the locale is France.
        assertEquals(1, (int) global.getCurrentLanguageId());
        assertEquals(Locale.FRANCE, global.getLocale());
        // The ids skip 5, so from the fifth language on the list position and the id differ. For
        // example, index 4 gives id 6, code it and Locale.ITALY.
        int[] ids = {1, 2, 3, 4, 6, 7, 8};
        String[] codes = {"fr", "en", "de", "es", "it", "pt", "ru"};
        Locale[] locales = {Locale.FRANCE, Locale.US, Locale.GERMANY, new Locale("es", "ES"), Locale.ITALY,
                new Locale("pt", "PT"), new Locale("ru", "RU")};
        for (int i = 0; i < ids.length; i++) {
            String language = global.getLanguages().get(i);
            global.saveCurrentLanguage(language);
            assertEquals(language, ids[i], (int) global.getCurrentLanguageId());
            assertEquals(codes[i], global.getCurrentLanguageString());
            assertEquals(locales[i], global.getLocale());
        }
        // The ids 0, 5 and 9 are written straight under the preference key the language is read
        // from. Each unknown id falls back to fr and France.
        for (int unknown : new int[] {0, 5, 9}) {
            global.getPrefs().edit().putInt("PREFS_DEFINED_LANGUAGE", unknown).commit();
            assertEquals("fr", global.getCurrentLanguageString());
            assertEquals(Locale.FRANCE, global.getLocale());
        }
    }

    /** Where the tablet home offers around me: its tab, the Worldwide footer entry. */
    private static List<String> aroundMeOnTablet() throws Exception {
        // settle() runs after setup, so the tabs and the Worldwide fragment's view exist before
        // they are read.
        HomeTabletActivity home = Robolectric.buildActivity(HomeTabletActivity.class).setup().get();
        settle();
        List<String> found = new ArrayList<String>();
        ActionBar bar = home.getSupportActionBar();
        for (int i = 0; i < bar.getTabCount(); i++) {
            // Tabs are matched by label, because the around-me tab may be absent and its index is
            // not fixed.
            if ("Autour de moi".equals(bar.getTabAt(i).getText())) {
                found.add("tab");
            }
        }
        View footer = home.getSupportFragmentManager().findFragmentByTag("WORLDWIDE").getView()
                .findViewById(R.id.fragment_home_around_me);
        // A footer that is missing from the layout counts the same as a hidden one: not offered.
        if (footer != null && footer.getVisibility() == View.VISIBLE) {
            found.add("footer");
        }
        return found;
    }
}
