/*
 * Drives the establishments list of a region through Robolectric and checks it as list rows, map
 * markers and adapter price texts. swissList launches the home, waits for the currencies, then
 * opens the list activity for region "12", whose two establishments are 103 and 107. rows and
 * markerTitles turn views into plain strings so that assertions compare texts, and map waits on
 * the map fragment until its camera has been placed. All tests share the RCGlobal singleton, so
 * the prices depend on the currencies it holds and on establishment fields edited in place.
 */
package com.dorsatix.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;
import com.dorsatix.android.activities.EtablissementActivity;
import com.dorsatix.android.activities.HomePhoneActivity;
import com.dorsatix.android.activities.MapActivity;
import com.dorsatix.android.activities.PhoneListEtablissementsActivity;
import com.dorsatix.android.adapter.EtablissementsAdapter;
import com.dorsatix.android.application.RCGlobal;
import com.dorsatix.android.bean.Currency;
import com.dorsatix.android.bean.Etablissement;
import com.dorsatix.android.fragments.RCMapFragment;
import com.google.android.gms.maps.model.CameraPosition;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ListTest extends AppTestCase {

    /**
     * Title of establishment 103 as shown in list rows and on map markers.
     */
    private static final String LAC = "Grand Hôtel du Lac Exemple";
    /**
     * Title of establishment 107, the one whose sheet the map's info window opens.
     */
    private static final String ALPES = "Hôtel des Alpes";

    /** Launches the app (data read, currencies answered), then opens the list of the region Suisse (103, 107). */
    private static PhoneListEtablissementsActivity swissList() throws Exception {
        launch(HomePhoneActivity.class);
        // Currencies arrive asynchronously; building the list before they are set would give
        // prices without their bracketed EUR conversion, as the adapter test shows for the
        // no-currency case.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return RCGlobal.getInstance().getCurrencies() != null;
            }
        });
        // The list reads its kind from TYPE_LIST_ETABLISSEMENTS and its region from EXTRA_REGION,
        // looked up by id "12" in the data already loaded by the home.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhoneListEtablissementsActivity.class)
                .putExtra("TYPE_LIST_ETABLISSEMENTS", 1)
                .putExtra("EXTRA_REGION", RCGlobal.getInstance().findRegionAndSubRegionById("12"));
        // setup() runs create, start and resume, so the list's views exist before settle() and the
        // caller's lookups.
        PhoneListEtablissementsActivity list = Robolectric.buildActivity(PhoneListEtablissementsActivity.class, intent)
                .setup().get();
        settle();
        return list;
    }

    /** The texts of each row of the list. */
    private static List<List<String>> rows(ListView listView) {
        // Robolectric does not lay out ListView children by itself; populateItems builds them from
        // the adapter, and without it getChildCount would stay at zero.
        shadowOf(listView).populateItems();
        List<List<String>> rows = new ArrayList<List<String>>();
        for (int i = 0; i < listView.getChildCount(); i++) {
            // Each child gives the texts of its row in layout order, so a row's first entry is the
            // establishment title.
            rows.add(texts(listView.getChildAt(i)));
        }
        return rows;
    }

    /** The map in map_container, once it has placed its camera. */
    private static GoogleMap map(Activity activity) throws Exception {
        // map_container holds the map fragment both in the map activity and in the establishment
        // sheet, so this helper serves both.
        final RCMapFragment fragment = (RCMapFragment) ((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentById(R.id.map_container);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The extended map may not exist yet, and a zoom above 2 is taken as the sign that
                // the app has moved the camera; reading earlier would give the default position.
                return fragment.getExtendedMap() != null && fragment.getExtendedMap().getCameraPosition().zoom > 2;
            }
        });
        return fragment.getExtendedMap();
    }

    /**
     * Titles come in the map's order, which is not fixed, so callers with several markers compare
     * them as a set.
     */
    private static List<String> markerTitles(GoogleMap map) {
        List<String> titles = new ArrayList<String>();
        for (Marker marker : map.getDisplayedMarkers()) {
            titles.add(marker.getTitle());
        }
        return titles;
    }

    /**
     * Toggles the rooms-available switch twice. On, only 103 stays, showing its available-room
     * price in CHF and EUR, and the header count drops to 1. Off, both rows come back with their
     * ordinary night prices and the count returns to 2.
     */
    @Test
    public void roomsAvailableSwitchKeepsEstablishmentsWithRoomsAndTheirPrice() throws Exception {
        Activity list = swissList();
        final ListView listView = (ListView) list.findViewById(R.id.fragment_list_etab_list_view);
        TextView header = (TextView) list.findViewById(R.id.fragment_list_etab_relative_title);
        CompoundButton box = (CompoundButton) list.findViewById(R.id.box_button);
        // Before the switch the region lists both establishments.
        assertEquals(2, rows(listView).size());

        box.performClick();
        // The filtered count is polled rather than read right after the click, since the list may
        // still hold two items at that moment.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return listView.getAdapter().getCount() == 1;
            }
        });
        // 103 has a room at 420.50 CHF (data server); 107 has none. 420 CHF / 0.94 = 447 EUR.
        List<String> row = rows(listView).get(0);
        assertEquals(LAC, row.get(0));
        // The row's text list is the failure message, so a mismatch shows every text of the row.
        assertTrue(row.toString(), row.contains("À PARTIR DE 420 CHF (447 EUR)"));
        assertTrue(row.contains("CHAMBRES DISPONIBLES"));
        // Handed on in a parcel (as to the map), the establishment keeps its price.
        Parcel parcel = Parcel.obtain();
        ((Etablissement) listView.getAdapter().getItem(0)).writeToParcel(parcel, 0);
        // Rewinds the parcel so createFromParcel reads from the first written field; without it
        // reading would start after the written data.
        parcel.setDataPosition(0);
        assertEquals("420.50", Etablissement.CREATOR.createFromParcel(parcel).getAvailablePrice());
        assertEquals("Suisse (1)", header.getText().toString());
        // The switch stays enabled after filtering, so it can be clicked again below to undo the
        // filter.
        assertTrue(box.isEnabled());

        box.performClick();
        List<List<String>> rows = rows(listView);
        assertEquals(ALPES, rows.get(1).get(0));
        // Row 0 is again establishment 103, now with its night price: 390 CHF / 0.94 = 414.9,
        // shown as 415 EUR.
        assertTrue(rows.get(0).contains("Nuit à partir de 390 CHF (415 EUR)"));
        assertEquals("Suisse (2)", header.getText().toString());
    }

    /**
     * Opens the map from the list's button and checks that it carries the list's label, shows both
     * establishments and frames them. A marker tap then centres the camera on that marker, and a
     * tap on its info window opens the establishment sheet.
     */
    @Test
    public void mapButtonOfListShowsTheListOnTheMap() throws Exception {
        Activity list = swissList();
        list.findViewById(R.id.fragment_list_etab_map_button).performClick();
        MapActivity mapActivity = startNext(list, MapActivity.class);

        // The info bar repeats the list's label and the header text with its count of two.
        assertEquals(Arrays.asList("Liste", "Suisse (2)"), texts(mapActivity.findViewById(R.id.fragment_map_etab_infos_relative)));
        GoogleMap map = map(mapActivity);
        assertEquals(new HashSet<String>(Arrays.asList(LAC, ALPES)), new HashSet<String>(markerTitles(map)));
        // Framed on both: the middle of Montreux (46.4312, 6.9107) and Zermatt (46.0207, 7.7491).
        CameraPosition camera = map.getCameraPosition();
        // (46.4312 + 46.0207) / 2 = 46.22595 and (6.9107 + 7.7491) / 2 = 7.3299; the 1e-4
        // tolerance allows for the camera's rounding.
        assertEquals(46.22595, camera.target.latitude, 1e-4);
        assertEquals(7.3299, camera.target.longitude, 1e-4);

        // The map's part: a tap on the Alpes marker, then on its info window, through the listeners the app handed it.
        Marker alpes = null;
        for (Marker marker : map.getDisplayedMarkers()) {
            // Keeps the last displayed marker whose title is ALPES.
            alpes = ALPES.equals(marker.getTitle()) ? marker : alpes;
        }
        // Returning false from onMarkerClick lets the map's default handling run, which puts the
        // camera exactly on Zermatt, checked to 1e-6.
        assertFalse(((GoogleMap.OnMarkerClickListener) handed(map, "onMarkerClickListener")).onMarkerClick(alpes));
        assertEquals(46.0207, map.getCameraPosition().target.latitude, 1e-6);
        assertEquals(7.7491, map.getCameraPosition().target.longitude, 1e-6);
        ((GoogleMap.OnInfoWindowClickListener) handed(map, "onInfoWindowClickListener")).onInfoWindowClick(alpes);
        // The info window click starts the sheet with the establishment id as a string extra, and
        // 107 is the Alpes one.
        assertEquals("107", startNext(mapActivity, EtablissementActivity.class).getIntent().getStringExtra("ID_ETABLISSEMENT"));
    }

    /**
     * Reads a private field of GoogleMap by name through reflection, giving back the listener
     * object the app registered; a name with no such field throws NoSuchFieldException.
     */
    private static Object handed(GoogleMap map, String listener) throws Exception {
        Field field = GoogleMap.class.getDeclaredField(listener);
        field.setAccessible(true);
        return field.get(map);
    }

    /**
     * The sheet of establishment 103 shows a small map. Clicking its view opens a map activity
     * with only that establishment and no list info bar, centred on it at zoom 10.
     */
    @Test
    public void smallMapOfSheetOpensTheMapOfThatEstablishment() throws Exception {
        launch(HomePhoneActivity.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EtablissementActivity.class)
                .putExtra("ID_ETABLISSEMENT", "103");
        EtablissementActivity sheet = Robolectric.buildActivity(EtablissementActivity.class, intent).setup().get();
        settle();
        // The small map is waited for before its view is clicked, so the click happens once the
        // map has placed its camera.
        map(sheet);
        sheet.getSupportFragmentManager().findFragmentById(R.id.map_container).getView().performClick();
        MapActivity mapActivity = startNext(sheet, MapActivity.class);

        assertEquals(View.GONE, mapActivity.findViewById(R.id.fragment_map_etab_infos_relative).getVisibility());
        GoogleMap map = map(mapActivity);
        assertEquals(Arrays.asList(LAC), markerTitles(map));
        CameraPosition camera = map.getCameraPosition();
        assertEquals(46.4312, camera.target.latitude, 1e-6);
        assertEquals(6.9107, camera.target.longitude, 1e-6);
        // With a single establishment the zoom is exactly 10, so the delta is 0.
        assertEquals(10, camera.zoom, 0);
    }

    /** Nights and menus texts of one establishment, "GONE" for a hidden one. */
    private static List<String> prices(Context context, Etablissement etablissement) {
        // Builds a fresh adapter around one establishment and inflates its row with no recycled
        // view and no parent, so each call reflects the current currencies and fields.
        View row = EtablissementsAdapter.Builder.anEtablissementsAdapter().withContext(context)
                .withEtablissements(Arrays.asList(etablissement)).build().getView(0, null, null);
        List<String> prices = new ArrayList<String>();
        for (int id : new int[] {R.id.cell_etablissement_desc_nights_text, R.id.cell_etablissement_desc_menus_text}) {
            TextView text = (TextView) row.findViewById(id);
            // A text that is not VISIBLE is recorded as "GONE", so the list always holds two
            // entries, nights then menus.
            prices.add(text.getVisibility() == View.VISIBLE ? text.getText().toString() : "GONE");
        }
        return prices;
    }

    /**
     * Checks the price texts of establishments 101 and 103 without any currencies, then with USD
     * selected, and then after editing 101's minimum prices in the shared data.
     */
    @Test
    public void adapterPricesHideZeroOrEmptyAndConvertToSelectedCurrency() throws Exception {
        Context context = Robolectric.buildActivity(Activity.class).setup().get();
        RCGlobal global = RCGlobal.getInstance();
        // Forces the establishments to be read, so the map below holds 101 and 103 without the app
        // being launched.
        global.getEtablissementsForced();
        Map<String, Etablissement> etabs = global.getEtablissementsMap();
        Etablissement chateau = etabs.get("101");
        Etablissement lac = etabs.get("103");

        // No currencies loaded: prices as they are.
        assertEquals(Arrays.asList("Nuit à partir de 180 EUR", "Menus à partir de 65 EUR"), prices(context, chateau));

        global.setCurrencies(Arrays.asList(new Currency("1", "EUR"), new Currency("0.9400", "CHF"),
                new Currency("1.0850", "USD")));
        global.setSelectedCurrency(new Currency("1.0850", "USD"));
        // Rates are per EUR and amounts are rounded to the nearest unit: 180 × 1.085 = 195.3,
        // shown as 195, and 65 × 1.085 = 70.5, shown as 71.
        assertEquals(Arrays.asList("Nuit à partir de 180 EUR (195 USD)", "Menus à partir de 65 EUR (71 USD)"),
                prices(context, chateau));
        // A CHF price goes through EUR: 390 / 0.94 × 1.085 = 450.2, shown as 450.
        assertEquals("Nuit à partir de 390 CHF (450 USD)", prices(context, lac).get(0));

        // Room price "0": the apartment price; "0" or empty everywhere: hidden.
        chateau.setChbreMini("0");
        chateau.setApptMini("250");
        chateau.setRestMini("");
        // The room price "0" falls back to the apartment price, 250 × 1.085 = 271.25, shown as
        // 271; the empty restaurant price hides the menus text.
        assertEquals(Arrays.asList("Nuit à partir de 250 EUR (271 USD)", "GONE"), prices(context, chateau));
        chateau.setChbreMini("");
        chateau.setApptMini("0");
        chateau.setRestMini("0");
        // An empty value and "0" are treated alike, so no price text is left to show.
        assertEquals(Arrays.asList("GONE", "GONE"), prices(context, chateau));
    }
}
