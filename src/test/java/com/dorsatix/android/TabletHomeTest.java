/*
 * Exercises the tablet home and the establishment screen under the tablet qualifiers. It also
 * makes two direct checks of state kept in RCGlobal: the nearest-first filter and the history
 * queue. Location is given through locate() and simulated fixes. Establishments opened through
 * EtablissementActivity feed the history the home shows. The map tests read markers and the camera
 * through the GoogleMap held by the Worldwide fragment.
 */
package com.dorsatix.android;

import android.content.Intent;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Spinner;

import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;
import com.dorsatix.android.activities.EtablissementActivity;
import com.dorsatix.android.activities.HomeTabletActivity;
import com.dorsatix.android.application.RCGlobal;
import com.dorsatix.android.bean.Etablissement;
import com.dorsatix.android.bean.Region;
import com.dorsatix.android.fragments.HomeWorldwideFragment;
import com.dorsatix.android.utils.EtablissementUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Tablet home (tabs, around me, history, list taps, establishment spinners) and the phone around-me list. */
public class TabletHomeTest extends AppTestCase {

    /**
     * The cast fails if the WORLDWIDE tag holds a fragment of another type.
     */
    private static GoogleMap map(HomeTabletActivity home) {
        return ((HomeWorldwideFragment) home.getSupportFragmentManager().findFragmentByTag("WORLDWIDE"))
                .getMapFragment().getExtendedMap();
    }

    /**
     * Returns the tab labels in bar order as a list string, so one equals checks both which tabs
     * exist and their order.
     */
    private static String tabs(ActionBar bar) {
        List<CharSequence> names = new ArrayList<CharSequence>();
        for (int i = 0; i < bar.getTabCount(); i++) {
            names.add(bar.getTabAt(i).getText());
        }
        return names.toString();
    }

    @Test
    @Config(qualifiers = TABLET)
    public void homeTabsShowWorldwideAroundMeOnceLocatedAndNewsOnceArrived() throws Exception {
        LocationManager lm = locate("FR", false);
        final HomeTabletActivity home = launch(HomeTabletActivity.class);
        final ActionBar bar = home.getSupportActionBar();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return bar.getTabCount() == 2;
            }
        });
        // No fix has been given yet, so only Worldwide and news are shown.
        assertEquals("[Dans le monde, Actualités]", tabs(bar));
        // A network fix near Lyon arrives. The around-me tab is then inserted between the two
        // existing tabs rather than appended.
        shadowOf(lm).simulateLocation(lyon(LocationManager.NETWORK_PROVIDER));
        settle();
        assertEquals("[Dans le monde, Autour de moi, Actualités]", tabs(bar));

        assertShown(home, "Amérique du Nord", "Europe", "Mes favoris", "Autour de moi", "Mon historique");
        // After that insertion, index 1 is around me and index 2 is news.
        bar.getTabAt(1).select();
        settle();
        assertShown(home, "Bistrot Exemple", "Lyon, à 290 m");
        bar.getTabAt(2).select();
        settle();
        assertShown(home, "Ouverture au Canada", "Nouvelle carte d'hiver",
                "Le Manoir du Fleuve accueille ses premiers hôtes à Québec.");
    }

    @Test
    @Config(qualifiers = TABLET)
    public void aroundMeTabAndFooterListShowNearestFirst() throws Exception {
        locate("FR", true);
        HomeTabletActivity home = launch(HomeTabletActivity.class);
        home.getSupportActionBar().getTabAt(1).select();
        settle();
        ViewPager pager = (ViewPager) home.findViewById(R.id.fragment_around_me_viewpager);
        // One page for each establishment in the around-me list, six in the loaded data, led by
        // the Lyon bistro at 290 m.
        assertEquals(6, pager.getAdapter().getCount());
        assertShown(home, "Bistrot Exemple", "Lyon, à 290 m", "Grand Hôtel du Lac Exemple", "Montreux, à 177 km");
        tap(home, "Bistrot Exemple");
        assertEquals("102", opened(home));

        home.getSupportActionBar().getTabAt(0).select();
        settle();
        // The Worldwide footer entry opens the same nearest-first list. Its title carries the
        // count, and the distances are shown without the city.
        tap(home, "Autour de moi");
        assertShown(home, "Autour de moi (6)", "Bistrot Exemple", "à 290 m",
                "Grand Hôtel du Lac Exemple", "à 177 km", "Château de l'Exemple", "à 201 km");
    }

    @Test
    @Config(qualifiers = TABLET)
    public void historyListsOpenedEstablishmentsNewestFirst() throws Exception {
        locate("FR", false);
        HomeTabletActivity home = launch(HomeTabletActivity.class);
        // Building each establishment activity records it in the history. 103 is the Grand Hôtel
        // and 101 is the Château, shown newest first.
        for (String id : new String[] {"103", "101"}) {
            Intent intent = new Intent(home, EtablissementActivity.class).putExtra("ID_ETABLISSEMENT", id);
            Robolectric.buildActivity(EtablissementActivity.class, intent).setup();
        }
        tap(home, "Mon historique");
        assertShown(home, "Mon historique (2)", "Château de l'Exemple", "Grand Hôtel du Lac Exemple");
    }

    @Test
    @Config(qualifiers = TABLET)
    public void listFirstTapCentresMapSecondTapOpensEstablishment() throws Exception {
        locate("FR", false);
        HomeTabletActivity home = launch(HomeTabletActivity.class);
        // Europe then Suisse narrows the list to the two Swiss establishments, 103 and 107.
        tap(home, "Europe");
        tap(home, "Suisse");
        GoogleMap map = map(home);
        // the rooms-available switch on, then off: the map shows all the list's markers again
        CompoundButton box = (CompoundButton) home.findViewById(R.id.box_button);
        box.performClick();
        waitFor(() -> map.getDisplayedMarkers().size() == 1); // the one with rooms
        box.performClick();
        settle();
        // Two markers are displayed again, one for each Swiss establishment.
        assertEquals(2, map.getDisplayedMarkers().size());
        // a tap on another establishment centres the map on it; the next tap on it opens it
        tap(home, "Grand Hôtel du Lac Exemple");
        tap(home, "Hôtel des Alpes");
        // The camera target must be the coordinates of 107, within 1e-6 degrees.
        assertEquals(46.0207, map.getCameraPosition().target.latitude, 1e-6);
        assertEquals(7.7491, map.getCameraPosition().target.longitude, 1e-6);
        // Only the marker titled Hôtel des Alpes may show its info window. Every other marker must
        // have its window closed.
        for (Marker marker : map.getMarkers()) {
            assertEquals("Hôtel des Alpes".equals(marker.getTitle()), marker.isInfoWindowShown());
        }
        // Nothing has been started yet, so the first tap on 107 only centred the map.
        assertEquals(null, shadowOf(home).getNextStartedActivity());
        tap(home, "Hôtel des Alpes");
        assertEquals("107", opened(home));
    }

    @Test
    @Config(qualifiers = TABLET)
    public void establishmentSpinnersShowItsPlaceAndChoiceGoesHome() throws Exception {
        locate("FR", false);
        HomeTabletActivity home = launch(HomeTabletActivity.class);
        Intent intent = new Intent(home, EtablissementActivity.class).putExtra("ID_ETABLISSEMENT", "103");
        EtablissementActivity etab = Robolectric.buildActivity(EtablissementActivity.class, intent).setup().get();
        settle();
        // The custom action-bar view holds the continent and country spinners, set to Europe and
        // Suisse for 103.
        View bar = etab.getSupportActionBar().getCustomView();
        assertEquals("[Europe, Suisse]", texts(bar).toString());

        // Setting the country spinner to index 0, which is region 11 here, must send the user home
        // with CLEAR_TOP and the chosen country as an extra.
        assertEquals(null, shadowOf(etab).getNextStartedActivity());
        ((Spinner) bar.findViewById(R.id.countries)).setSelection(0);
        settle();
        Intent next = shadowOf(etab).getNextStartedActivity();
        assertEquals(HomeTabletActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals("11", ((Region) next.getSerializableExtra("EXTRA_COUNTRY")).getIdRegion());
        ((Spinner) bar.findViewById(R.id.continents)).setSelection(0);
        settle();
        next = shadowOf(etab).getNextStartedActivity();
        // Index 0 of the continent spinner is region 2, and it is sent as EXTRA_CONTINENT.
        assertEquals("2", ((Region) next.getSerializableExtra("EXTRA_CONTINENT")).getIdRegion());

        // A place in a zone the region list lacks opens too, with no country chosen
        RCGlobal.getInstance().getEtablissementsMap().get("107").setZgId("13");
        intent = new Intent(home, EtablissementActivity.class).putExtra("ID_ETABLISSEMENT", "107");
        etab = Robolectric.buildActivity(EtablissementActivity.class, intent).setup().get();
        settle();
        assertEquals(0, ((Spinner) etab.getSupportActionBar().getCustomView().findViewById(R.id.countries)).getCount());
    }

    @Test
    public void nearestFirstFilterDropsWithdrawnAndKeepsThirty() throws Exception {
        RCGlobal global = RCGlobal.getInstance();
        global.setLatitude(45.76);
        global.setLongitude(4.83);
        List<Etablissement> etabs = new ArrayList<Etablissement>();
        // Ids 40 down to 0 are added, each i hundredths of a degree north of the user. The list
        // order is therefore the reverse of the distance order.
        for (int i = 40; i >= 0; i--) {
            Etablissement etab = new Etablissement();
            etab.setIdEtab("" + i);
            // Only id 0 is withdrawn ("-1"). At zero distance it would be the nearest, so the
            // filter must drop it.
            etab.setRetire(i == 0 ? "-1" : "0");
            etab.setLatitude("" + (45.76 + i / 100.0));
            etab.setLongitude("4.83");
            etabs.add(etab);
        }
        global.setEtablissements(etabs);
        List<Etablissement> nearest = EtablissementUtils.filterEtablissementWithDistance();
        // The 40 remaining candidates, ids 1 to 40, are cut to the 30 nearest, ids 1 to 30 in that
        // order.
        assertEquals(30, nearest.size());
        for (int i = 0; i < 30; i++) {
            assertEquals("" + (i + 1), nearest.get(i).getIdEtab());
        }
        // Id 1 is 0.01° of latitude away, about 1.1 km, shown as "à 1 km". Id 30 is 0.30° away,
        // about 33.4 km, shown as "à 33 km".
        assertEquals("à 1 km", EtablissementUtils.getFormattedDistanceWithUser(nearest.get(0)));
        assertEquals("à 33 km", EtablissementUtils.getFormattedDistanceWithUser(nearest.get(29)));
        // The user moves next to 40: the distances are measured again from there.
        global.setLatitude(46.16);
        assertEquals("40", EtablissementUtils.filterEtablissementWithDistance().get(0).getIdEtab());
    }

    @Test
    public void historyQueueKeepsNewestFirstNoDuplicatesAndFifty() throws Exception {
        RCGlobal global = RCGlobal.getInstance();
        global.getEtablissementsForced();
        // 999 matches no establishment and is left out of the resolved list. The repeated 103
        // moves to the front instead of appearing twice.
        for (String id : new String[] {"103", "101", "999", "103"}) {
            global.addEtablissementInHistory(id);
        }
        List<String> ids = new ArrayList<String>();
        for (Etablissement etab : global.getListEtablissementsInHistory()) {
            ids.add(etab.getIdEtab());
        }
        assertEquals("[103, 101]", ids.toString());
        for (int i = 1; i <= 60; i++) {
            global.addEtablissementInHistory("x" + i);
        }
        // The raw queue holds the ids joined by ';', newest first. After 60 more adds only the 50
        // newest are kept, x60 down to x11.
        String[] stored = global.getPrefs().getString("PREFS_HISTORY", "").split(";");
        assertEquals(50, stored.length);
        assertEquals("x60", stored[0]);
        assertEquals("x11", stored[49]);
    }
}
