/*
 * Checks search by name and the list filters of EtablissementUtils. Two tests drive real screens:
 * the phone list opened from the home, and the tablet search screen with its map, both fed by
 * keystrokes in the action-bar field. The other two call the static filters directly on the
 * shipped establishments, which getEtablissementsForced loads into RCGlobal. The filters then read
 * that shared state, so the loading call has to come first.
 */
package com.dorsatix.android;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.androidmapsextensions.Marker;
import com.dorsatix.android.activities.HomePhoneActivity;
import com.dorsatix.android.activities.HomeTabletActivity;
import com.dorsatix.android.activities.PhoneListEtablissementsActivity;
import com.dorsatix.android.activities.SearchTabletActivity;
import com.dorsatix.android.application.RCGlobal;
import com.dorsatix.android.bean.Etablissement;
import com.dorsatix.android.utils.EtablissementUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Search by name (phone list type 3, tablet search screen with its map) and the list filters of EtablissementUtils. */
public class SearchTest extends AppTestCase {

    /** Types the text into the action-bar search field, one key at a time, until the list holds rows items. */
    private static void type(Activity activity, String text, final int rows) throws Exception {
        // Appending one character at a time fires the field's text listener for each key, as real
        // typing would. Setting the whole text at once would fire it only once.
        EditText field = (EditText) activity.findViewById(R.id.custom_view_edit_text);
        for (char c : text.toCharArray()) {
            field.append("" + c);
        }
        final ListView list = (ListView) activity.findViewById(R.id.fragment_list_etab_list_view);
        // The filtering may finish after the last key, so the list's adapter count is polled until
        // it equals the expected number of rows.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == rows;
            }
        });
        settle();
    }

    /**
     * Joins the ids in list order, e.g. "[103, 107]". Assertions on it therefore check the order
     * as well as the members.
     */
    private static String ids(List<Etablissement> etabs) {
        List<String> ids = new ArrayList<String>();
        for (Etablissement etab : etabs) {
            ids.add(etab.getIdEtab());
        }
        return ids.toString();
    }

    @Test
    public void phoneSearchFieldFiltersListAsUserTypes() throws Exception {
        // With a French location and the phone home, "lyo" matches only the Lyon bistrot, 102, by
        // its city.
        locate("FR", false);
        HomePhoneActivity home = launch(HomePhoneActivity.class);
        tap(home, "Rechercher par nom");
        PhoneListEtablissementsActivity list = startNext(home, PhoneListEtablissementsActivity.class);
        type(list, "lyo", 1);
        assertShown(list, "Bistrot Exemple", "LYON");
        assertFalse(texts(list.getWindow().getDecorView()).contains("Château de l'Exemple"));
        tap(list, "Bistrot Exemple");
        assertEquals("102", opened(list));

        // The user leaves the search before the keyboard's 200 ms are over.
        Robolectric.buildActivity(PhoneListEtablissementsActivity.class, list.getIntent()).setup().pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    @Test
    @Config(qualifiers = TABLET)
    public void tabletSearchListsMatchesAndShowsOnlyTheirMarkers() throws Exception {
        locate("FR", false);
        HomeTabletActivity home = launch(HomeTabletActivity.class);
        shadowOf(home).clickMenuItem(R.id.menu_search);
        SearchTabletActivity search = startNext(home, SearchTabletActivity.class);
        // "suisse" matches the two Swiss establishments by country, so the list must settle at 2
        // rows.
        type(search, "suisse", 2);
        assertShown(search, "Grand Hôtel du Lac Exemple", "Hôtel des Alpes");
        TreeSet<String> shown = new TreeSet<String>();
        for (Marker marker : search.getMapFragment().getExtendedMap().getDisplayedMarkers()) {
            // Markers without a title are left out, so only establishment markers are compared.
            if (marker.getTitle() != null) {
                shown.add(marker.getTitle());
            }
        }
        // The TreeSet sorts the titles, so the check does not depend on the order in which the map
        // returns its markers.
        assertEquals("[Grand Hôtel du Lac Exemple, Hôtel des Alpes]", shown.toString());
    }

    @Test
    public void searchFilterMatchesNameCityCountryChefAndDescriptionOnce() throws Exception {
        // The filters read the list held in RCGlobal, so it is loaded before any search.
        RCGlobal.getInstance().getEtablissementsForced();
        assertEquals("[102]", ids(EtablissementUtils.filterEtablissementsBySearch("bistrot")));
        assertEquals("[107]", ids(EtablissementUtils.filterEtablissementsBySearch("zermatt")));
        assertEquals("[105]", ids(EtablissementUtils.filterEtablissementsBySearch("canada")));
        // "sophie" and "palmiers" hit no name or city. They show that the chef and the description
        // are searched too.
        assertEquals("[105]", ids(EtablissementUtils.filterEtablissementsBySearch("sophie")));
        assertEquals("[106]", ids(EtablissementUtils.filterEtablissementsBySearch("palmiers")));
        // "exemple" occurs in several fields of several entries. A size of 6, one per
        // establishment, shows that an entry matching in more than one field is listed only once.
        assertEquals(6, EtablissementUtils.filterEtablissementsBySearch("exemple").size());
    }

    @Test
    public void regionAndAvailabilityFilters() throws Exception {
        RCGlobal global = RCGlobal.getInstance();
        // A user position near Lyon. Filtering by region also sets each result's distance from
        // this point, in metres; 103 comes out at 177 km.
        global.setLatitude(45.76);
        global.setLongitude(4.83);
        List<Etablissement> suisse = EtablissementUtils.filterEtablissementsByRegion(global.findRegionAndSubRegionById("12"));
        assertEquals("[103, 107]", ids(suisse));
        assertEquals(177, (int) (suisse.get(0).getDistanceFromUser() / 1000));

        Map<String, String> prices = new HashMap<String, String>();
        prices.put("50101", "189.00");
        prices.put("50107", "450.00");
        // The codes are given as 50107 then 50101, yet the result is [101, 107]. The output
        // follows the establishment list, and each price is taken from the map under the same
        // code.
        List<Etablissement> available = EtablissementUtils.filterEtablissementByAvailability(
                global.getEtablissementsForced(), Arrays.asList("50107", "50101"), prices);
        assertEquals("[101, 107]", ids(available));
        assertEquals("189.00", available.get(0).getAvailablePrice());
    }
}
