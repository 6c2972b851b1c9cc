/*
 * Walks the browsing screens with the stub server's data: the phone home's three buttons and news
 * block, the continent and country grids, one region's list, and the tablet's two-level left pane.
 * Navigation is checked either through started intents, read with next so that an interstitial
 * advert in between is skipped, or through the texts the panes show. The Back test checks the
 * tablet's order: the overlay first, then the child fragment back stack, then the activity.
 */
package com.dorsatix.android;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorsatix.android.activities.ActualiteActivity;
import com.dorsatix.android.activities.EtablissementActivity;
import com.dorsatix.android.activities.HomePhoneActivity;
import com.dorsatix.android.activities.HomeTabletActivity;
import com.dorsatix.android.activities.ListRegionsActivity;
import com.dorsatix.android.activities.PhoneListEtablissementsActivity;
import com.dorsatix.android.adapter.RegionsAdapter;
import com.dorsatix.android.application.RCGlobal;
import com.dorsatix.android.bean.Actualite;
import com.dorsatix.android.bean.Region;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The phone home's buttons and news, browsing by destination on phone and tablet, and Back on the tablet. */
public class BrowseTest extends AppTestCase {

    @Test
    public void phoneHomeButtonsAndNews() throws Exception {
        // A French user with a GPS fix, and no advert due.
        locate("FR", true);
        HomePhoneActivity home = launch(HomePhoneActivity.class);
        final View news = home.findViewById(R.id.fragment_home_infos_layout);
        // Waits until the news block is shown before reading its texts.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return news.isShown();
            }
        });
        assertEquals(Arrays.asList("Actualités", "Ouverture au Canada", "Un nouveau manoir rejoint le guide"), texts(news));

        news.performClick();
        Intent next = next(home);
        assertEquals(ActualiteActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Ouverture au Canada", ((Actualite) next.getParcelableExtra("EXTRA_ACTUALITE")).getDesc().getTitre());

        View root = home.findViewById(R.id.home_fragment);
        String[] buttons = {"Autour de moi", "Rechercher par destination", "Rechercher par nom"};
        Class<?>[] opened = {PhoneListEtablissementsActivity.class, ListRegionsActivity.class,
                PhoneListEtablissementsActivity.class};
        // -1 is also getIntExtra's default, so the destination button passes as long as it sends
        // no other type.
        int[] types = {0, -1, 3};
        for (int i = 0; i < buttons.length; i++) {
            find(root, buttons[i]).performClick();
            // next consumes each click's intent, so the following click's intent is the next one
            // read.
            next = next(home);
            assertEquals(opened[i].getName(), next.getComponent().getClassName());
            assertEquals(buttons[i], types[i], next.getIntExtra("TYPE_LIST_ETABLISSEMENTS", -1));
        }
    }

    @Test
    public void phoneBrowsesContinentsThenCountries() throws Exception {
        // Built with no intent, the screen lists the continents under its title.
        ListRegionsActivity continents = Robolectric.buildActivity(ListRegionsActivity.class).setup().get();
        settle();
        assertEquals(Arrays.asList("Rechercher par destination", "Amérique du Nord", "Europe"),
                texts(continents.findViewById(R.id.list_regions_fragment)));

        find(continents.findViewById(R.id.fragment_list_regions_grid), "Europe").performClick();
        ListRegionsActivity countries = startNext(continents, ListRegionsActivity.class);
        assertEquals(Arrays.asList("Europe", "France", "Suisse"), texts(countries.findViewById(R.id.list_regions_fragment)));

        find(countries.findViewById(R.id.fragment_list_regions_grid), "Suisse").performClick();
        Intent next = next(countries);
        assertEquals(PhoneListEtablissementsActivity.class.getName(), next.getComponent().getClassName());
        // Type 1 together with the region; Suisse has id 12.
        assertEquals(1, next.getIntExtra("TYPE_LIST_ETABLISSEMENTS", 0));
        assertEquals("12", ((Region) next.getSerializableExtra("EXTRA_REGION")).getIdRegion());

        // A grid of one region ends on an untitled cell: a recycled row shown there keeps no title or click.
        RegionsAdapter odd = new RegionsAdapter(countries, Arrays.asList(RCGlobal.getInstance().findRegionAndSubRegionById("12")));
        GridView grid = (GridView) countries.findViewById(R.id.fragment_list_regions_grid);
        // Position 1 is the padding cell. Row 0's view is passed as convertView, to check that
        // reusing a row clears its title and click handler.
        TextView padding = (TextView) odd.getView(1, odd.getView(0, null, grid), grid);
        assertEquals("", padding.getText().toString());
        // performClick returns false when no click listener is set.
        assertFalse(padding.performClick());
    }

    @Test
    public void phoneListsEstablishmentsOfARegion() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhoneListEtablissementsActivity.class)
                .putExtra("TYPE_LIST_ETABLISSEMENTS", 1)
                .putExtra("EXTRA_REGION", RCGlobal.getInstance().findRegionAndSubRegionById("21"));
        PhoneListEtablissementsActivity list = Robolectric.buildActivity(PhoneListEtablissementsActivity.class, intent)
                .setup().get();
        ListView rows = (ListView) list.findViewById(R.id.fragment_list_etab_list_view);
        // populateItems makes the ListView create its row views, which Robolectric does not lay
        // out on its own.
        shadowOf(rows).populateItems();
        List<String> shown = texts(list.findViewById(R.id.list_etablissements_fragment));
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Canada (1)", "Manoir du Fleuve")));
        assertFalse(shown.toString(), shown.contains("Auberge Retirée"));

        // Row 0 is the only establishment listed for Canada, id 105.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        Intent next = next(list);
        assertEquals(EtablissementActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("105", next.getStringExtra("ID_ETABLISSEMENT"));
    }

    @Test
    @Config(qualifiers = TABLET)
    public void tabletBrowsesContinentsCountriesEstablishments() throws Exception {
        HomeTabletActivity home = launch(HomeTabletActivity.class);
        // The left pane is inside the WORLDWIDE fragment's view, not directly in the activity.
        View left = worldwide(home).getView().findViewById(R.id.home_left_fragment);

        // Row 1 of the continents list opens Europe with its four establishments and its
        // countries.
        tap(left, R.id.fragment_home_continents, 1);
        assertEquals(Arrays.asList("Dans le monde", "Europe (4)", "France", "Suisse"), texts(left));

        // Row 1 of the countries list opens Suisse with its two establishments; an establishment
        // in France must not be listed.
        tap(left, R.id.fragment_home_countries, 1);
        List<String> shown = texts(left);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Europe", "Suisse (2)",
                "Grand Hôtel du Lac Exemple", "Hôtel des Alpes")));
        assertFalse(shown.toString(), shown.contains("Château de l'Exemple"));
    }

    @Test
    @Config(qualifiers = TABLET)
    public void tabletBackClosesOverlayThenPane() throws Exception {
        HomeTabletActivity home = launch(HomeTabletActivity.class);
        // The language menu opens an overlay fragment, and the first Back removes it.
        shadowOf(home).clickMenuItem(R.id.menu_lang);
        settle();
        assertTrue(home.getOverallFragment().isVisible());
        home.onBackPressed();
        settle();
        assertNull(home.getOverallFragment());

        View left = worldwide(home).getView().findViewById(R.id.home_left_fragment);
        // Opening a continent adds to the WORLDWIDE fragment's child back stack; Back pops it, the
        // continents show again and the activity stays open.
        tap(left, R.id.fragment_home_continents, 1);
        home.onBackPressed();
        settle();
        assertTrue(texts(left).toString(), texts(left).containsAll(Arrays.asList("Europe", "Amérique du Nord")));
        assertEquals(0, worldwide(home).getChildFragmentManager().getBackStackEntryCount());
        assertFalse(home.isFinishing());

        // With nothing left to close, Back finishes the activity.
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    private static Fragment worldwide(HomeTabletActivity home) {
        return home.getSupportFragmentManager().findFragmentByTag("WORLDWIDE");
    }

    /** Taps a row of a list in the pane. */
    private static void tap(View pane, int listId, int position) throws Exception {
        ListView list = (ListView) pane.findViewById(listId);
        shadowOf(list).populateItems();
        // position is passed both as the row position and as its id.
        list.performItemClick(list.getChildAt(position), position, position);
        settle();
    }

    /** The next activity started, leaving out the interstitial advert that may come in between. */
    private static Intent next(Activity from) throws Exception {
        // settle runs first so that every activity the click started is recorded.
        settle();
        Intent next;
        do {
            next = shadowOf(from).getNextStartedActivity();
        } while (next != null && next.getComponent().getClassName().endsWith("InterstitialActivity"));
        assertTrue(next != null);
        return next;
    }
}
