/*
 * Covers the establishment sheet: its texts and prices, the weather block and screen, the photo
 * gallery, videos, currency conversion and JSON parsing. Sheets are opened through AppTestCase
 * helpers. Weather expectations are read live from the data server's answer for 101, so the test
 * does not repeat its values. Currency and parsing checks call DeviseUtils, StringUtils and
 * JSONUtils directly. One test replaces the currency list in RCGlobal, which the sheet built right
 * after it then uses.
 */
package com.dorsatix.android;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.dorsatix.android.activities.EtablissementActivity;
import com.dorsatix.android.activities.VideoActivity;
import com.dorsatix.android.application.RCGlobal;
import com.dorsatix.android.bean.Currency;
import com.dorsatix.android.bean.Etablissement;
import com.dorsatix.android.fragments.EtablissementFragment;
import com.dorsatix.android.utils.DeviseUtils;
import com.dorsatix.android.utils.JSONUtils;
import com.dorsatix.android.utils.StringUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The establishment sheet: its content and prices, weather, gallery and videos. */
public class SheetTest extends AppTestCase {

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void sheetShowsTheEstablishment() throws Exception {
        // Sheet of 101, checked against the full set of texts it must show. "Garage" is absent
        // because 101 has parking but no garage.
        EtablissementActivity sheet = open("101");
        List<String> t = shown(sheet);
        assertTrue(t.toString(), t.containsAll(Arrays.asList("Château de l'Exemple", "Hôtel et restaurant",
                "\"Une demeure au bord de l'eau\"", "Ancienne bastide entourée d'un parc de dix hectares.",
                "Chambres 180-450 EUR\nSuites 500-900 EUR\nPetit-déjeuner : buffet 28 EUR", "Menus 65-145 EUR",
                "Enfants acceptés à partir de 2 ans", "Ascenseur", "Parking", "Terrasse", "Voiturier",
                "Golf 9 trous", "Piscine extérieure", "Tennis", "Dégustation de vins",
                "1 chemin du Parc", "84000 Avignon", "France", "Tél. : +33 4 00 00 01 01")));
        assertFalse(t.contains("Garage"));
        // 101's prices are already in EUR, so no conversion is shown and the currency disclaimer
        // is absent.
        assertFalse(t.contains(sheet.getString(R.string.devise_disclaimer)));
    }

    /** The weather screen opened from the sheet's weather block. */
    private static View meteo(EtablissementActivity sheet) throws Exception {
        View block = sheet.findViewById(R.id.fragment_etablissement_meteo_hour);
        // The weather block stays hidden until its data arrives, so it is only clicked once it is
        // visible.
        waitFor(() -> block.getVisibility() == View.VISIBLE);
        block.performClick();
        settle();
        // The weather screen opens inside the sheet's overall fragment, not as a new activity, so
        // its view is returned from there.
        return sheet.getOverallFragment().getView();
    }

    /** The first value of a key in the data server's weather answer for 101. */
    private static String weather(String key) throws Exception {
        // Reads the same weather document that the app fetches for 101, so the expected values
        // always match the server's answer.
        Scanner in = new Scanner(new URL("http://api.hotels.example/k/weather/chateau-exemple.json").openStream(),
                "UTF-8");
        // The \A delimiter makes next() return the whole stream as one string. The regex then
        // takes the first "key":"value" pair whose value is a plain string.
        Matcher m = Pattern.compile("\"" + key + "\":\"([^\"]*)\"").matcher(in.useDelimiter("\\A").next());
        in.close();
        assertTrue(m.find());
        return m.group(1);
    }

    /** A one-decimal value as the French screens write it: 5.2 -> 5,2 and 5.0 -> 5. */
    private static String french(String value) {
        // The first replace drops a ".0", so "5.0" becomes "5". The second turns the decimal point
        // into a comma, so "5.2" becomes "5,2".
        return value.replace(".0", "").replace('.', ',');
    }

    @Test
    public void weatherOnTheSheetAndItsScreen() throws Exception {
        EtablissementActivity sheet = open("101");
        View meteo = meteo(sheet);
        String temperature = french(weather("temp_c")) + "°C";
        assertEquals(temperature, text(sheet.getWindow().getDecorView(), R.id.fragment_etablissement_meteo_obs));
        assertEquals(temperature, text(meteo, R.id.fragment_meteo_temp));
        // The daily maximum is compared without french(), as the raw string from the answer plus
        // "°C".
        assertEquals(weather("celsius") + "°C", text(meteo, R.id.meteo_max));
        // Both forecast rows must hold five children each.
        assertEquals(5, ((ViewGroup) meteo.findViewById(R.id.fragment_meteo_forecast)).getChildCount());
        assertEquals(5, ((ViewGroup) meteo.findViewById(R.id.fragment_meteo_forecast_2)).getChildCount());
        // An icon name with no drawable of its own: the service's image is shown instead
        ((EtablissementFragment) sheet.getSupportFragmentManager().findFragmentById(R.id.main_container)).requestSuccess(1,
                "{\"current_observation\":{\"icon\":\"fog\",\"icon_url\":\"http://media.hotelgroup.example/weather/"
                + "cloudy.png\",\"temp_c\":\"3.5\",\"temp_f\":\"38.3\"}}");
        // The reply to request 1 has "temp_c" 3.5, which the sheet writes in French as "3,5°C".
        // The icon case only needs the call not to break this display.
        assertEquals("3,5°C", text(sheet.getWindow().getDecorView(), R.id.fragment_etablissement_meteo_obs));
        // Two decimals: only a trailing ".0" goes.
        assertEquals("12,05", StringUtils.localizedDigits("12.05"));
    }

    @Test
    public void fahrenheitSwitch() throws Exception {
        View meteo = meteo(open("101"));
        // The switch shows Fahrenheit on the weather screen and stores the choice in the PREFS_RC
        // preferences as PREFS_FAHRENHEIT.
        meteo.findViewById(R.id.box_button).performClick();
        assertEquals(french(weather("temp_f")) + "°F", text(meteo, R.id.fragment_meteo_temp));
        assertEquals(weather("fahrenheit") + "°F", text(meteo, R.id.meteo_max));
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("PREFS_RC", 0)
                .getBoolean("PREFS_FAHRENHEIT", false));
    }

    @Test
    public void photoGallery() throws Exception {
        EtablissementActivity sheet = open("101");
        // A video count of "2" means that the sheet's media have loaded, which the gallery needs
        // before its pages can be clicked.
        waitFor(() -> "2".equals(text(sheet.getWindow().getDecorView(), R.id.fragment_etablissement_nb_video)));
        ViewPager photos = (ViewPager) sheet.findViewById(R.id.fragment_etablissement_viewpager);
        photos.setCurrentItem(1);
        settle();
        // Clicking the photo on page 1 opens the full-screen gallery at that same index, 1 out of
        // 4.
        photos.getChildAt(1).findViewById(R.id.imageView).performClick();
        settle();
        ViewPager gallery = (ViewPager) sheet.findViewById(R.id.viewpager);
        assertEquals(4, gallery.getAdapter().getCount());
        assertEquals(1, gallery.getCurrentItem());
        // The indicator's first child holds one dot per photo, so its four children match the four
        // pages.
        assertEquals(4, ((ViewGroup) ((ViewGroup) sheet.findViewById(R.id.viewpager_indicator)).getChildAt(0))
                .getChildCount());
        // Images are keyed by the MD5 of their url: this one's starts with two zeros, kept.
        assertEquals(32, StringUtils.md5("http://media.hotelgroup.example/photos/h768/101-13.jpg").length());
    }

    @Test
    public void videos() throws Exception {
        EtablissementActivity sheet = open("101");
        waitFor(() -> "2".equals(text(sheet.getWindow().getDecorView(), R.id.fragment_etablissement_nb_video)));
        // The gold button plays the first of 101's videos, and the player must start.
        sheet.findViewById(R.id.button_gold_linear).performClick();
        VideoActivity video = startNext(sheet, VideoActivity.class);
        String url = "http://media.hotelgroup.example/video/101/master.m3u8";
        assertEquals(url, video.getIntent().getStringExtra("EXTRA_URL"));
        ShadowVideoView player = shadowOf((VideoView) video.findViewById(R.id.activity_video_view));
        assertEquals(url, player.getVideoURIString());
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
    }

    @Test
    public void pricesAreConvertedToTheSelectedCurrency() throws Exception {
        // 100 with "2" and "1.5" gives 75, consistent with 100 / 2 × 1.5. With a single rate, 10 ×
        // 1.25 = 12.5 comes back as 13.
        assertEquals(75, DeviseUtils.switchToTaux("100", "2", "1.5"));
        assertEquals(13, DeviseUtils.switchToTaux("10", "1.25"));
        // CHF prices under the default currency of French, EUR
        EtablissementActivity sheet = open("103");
        // An unknown currency code yields null rather than a currency.
        assertNull(DeviseUtils.getCurrencyForCode("XYZ"));
        List<String> t = shown(sheet);
        // Each EUR figure equals the CHF figure divided by 0.94 and rounded: 390 gives 415, 1200
        // gives 1277 and 45 gives 48. The disclaimer appears because a conversion is shown.
        assertTrue(t.toString(), t.containsAll(Arrays.asList("Chambres 390-990 CHF (415-1053 EUR)\nSuites "
                + "1200-2500 CHF (1277-2660 EUR)\nPetit-déjeuner : buffet 45 CHF (48 EUR)",
                "Menus 95-160 CHF (101-170 EUR)", sheet.getString(R.string.devise_disclaimer))));
        // A list without the language's currency leaves none selected: the sheet shows the prices as they are
        RCGlobal.getInstance().setCurrencies(Arrays.asList(new Currency("0.9400", "CHF"), new Currency("1.0850", "USD")));
        Intent intent = new Intent(sheet, EtablissementActivity.class).putExtra("ID_ETABLISSEMENT", "103");
        t = shown(Robolectric.buildActivity(EtablissementActivity.class, intent).setup().get());
        assertTrue(t.toString(), t.containsAll(Arrays.asList("Chambres 390-990 CHF\nSuites 1200-2500 CHF\n"
                + "Petit-déjeuner : buffet 45 CHF", "Menus 95-160 CHF")));
    }

    @Test
    public void establishmentsAreParsed() throws Exception {
        List<String> ids = new ArrayList<String>();
        for (Etablissement e : JSONUtils.getEtablissementJsonFromRawResources(RuntimeEnvironment.getApplication(),
                R.raw.etablissements_lang1)) {
            ids.add(e.getIdEtab());
        }
        // The parser keeps the raw file's order, 102 first, and this order differs from the ids'
        // numeric order.
        assertEquals(Arrays.asList("102", "101", "103", "107", "105", "106"), ids);
        assertFalse(RCGlobal.getInstance().getEtablissementsMap().containsKey("104"));
        Etablissement chateau = RCGlobal.getInstance().getEtablissementsMap().get("101");
        assertTrue(chateau.getService().isParking());
        assertFalse(chateau.getService().isGarage());
        assertTrue(chateau.getActivitesBean().getGolf());
        assertFalse(chateau.getActivitesBean().getCanoe());
        assertEquals("Dégustation de vins", chateau.getActivitesBean().getCaves());
        // A null value is skipped; flags: "0" false, anything else true
        Etablissement e = JSONUtils.getEtablissementJson("{\"9\":{\"RC_NOM_L\":null,\"RC_VILLE\":\"Lyon\","
                + "\"services\":{\"RC_PARKING\":\"0\",\"RC_GARAGE\":\"1\"}}}");
        assertNull(e.getNomL());
        assertEquals("Lyon", e.getVille());
        assertFalse(e.getService().isParking());
        assertTrue(e.getService().isGarage());
        // A null inside an array makes the answer unreadable (null), not a crash
        assertNull(JSONUtils.getEtablissementJson("{\"9\":{\"videos\":[null]}}"));
        assertNull(JSONUtils.getEtablissementJson("{\"9\":{\"photoshd\":[{\"FI_NOM_FICHIER\":null}]}}"));
    }
}
