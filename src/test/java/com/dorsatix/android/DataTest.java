/*
 * Reads the bundled raw JSON files through JSONUtils and checks what ends up in RCGlobal: the
 * continent tree, the country map, the call centres and the currencies. Zones are read before
 * countries. The key and ids helpers turn each item into a short text, so a whole list can be
 * compared in one assert.
 */
package com.dorsatix.android;

import android.content.Context;

import com.dorsatix.android.application.RCGlobal;
import com.dorsatix.android.bean.CallCenter;
import com.dorsatix.android.bean.Currency;
import com.dorsatix.android.bean.Etablissement;
import com.dorsatix.android.bean.Region;
import com.dorsatix.android.utils.JSONUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The data the start-up reads from the raw files, and the saved currency. */
public class DataTest extends AppTestCase {

    private final Context app = RuntimeEnvironment.getApplication();

    /** Region: "id title"; establishment: id; call centre: "id name|phone|text". */
    private static String key(Object item) {
        // Anything that is neither a region nor an establishment is cast to CallCenter, so any
        // other type throws ClassCastException.
        return item instanceof Region ? ((Region) item).getIdRegion() + " " + ((Region) item).getTitre()
                : item instanceof Etablissement ? ((Etablissement) item).getIdEtab()
                : ((CallCenter) item).getId() + " " + ((CallCenter) item).getNom() + "|"
                + ((CallCenter) item).getTelephone() + "|" + ((CallCenter) item).getTexte();
    }

    private static String ids(List<?> items) {
        List<String> keys = new ArrayList<String>();
        for (Object item : items) {
            keys.add(key(item));
        }
        // List.toString, for example [105, 106].
        return keys.toString();
    }

    /** Continents sorted by title with their countries, each counting its (not withdrawn) establishments. */
    @Test
    public void zonesAndCountries() {
        RCGlobal g = RCGlobal.getInstance();
        JSONUtils.getZoneJsonFromRawResources(app, R.raw.zones_lang1);
        JSONUtils.getCountryJsonFromRawResources(app, R.raw.countries);

        // Sorted by title, North America comes first even though its id, 2, is higher.
        assertEquals("[2 Amérique du Nord, 1 Europe]", ids(g.getRegions()));
        assertEquals("Europe", g.getRegionsMap().get("1").getTitre());
        Region america = g.getRegions().get(0), europe = g.getRegions().get(1);
        assertEquals("[11 France, 12 Suisse]", ids(europe.getSubRegions()));
        assertEquals("[21 Canada, 22 États-Unis]", ids(america.getSubRegions()));
        assertEquals(4, europe.getEtablissements().size());
        // America's list holds the establishments of all its countries, 105 and 106, while Canada
        // alone holds 105.
        assertEquals("[105, 106]", ids(america.getEtablissements()));
        assertEquals("[105]", ids(america.getSubRegions().get(0).getEtablissements()));
        assertEquals("Suisse", g.findRegionAndSubRegionById("12").getTitre());

        assertEquals(new HashSet<String>(Arrays.asList("1", "2", "3", "4")), g.getCountryMap().keySet());
        assertEquals("http://media.hotelgroup.example/flags/ca.png", g.getCountryMap().get("3").getDrapeau());
    }

    /** All call centres in file order, or the last one of a document; null values become "". */
    @Test
    public void callCenters() {
        // getAllCallCenters keeps file order and also stores the list in RCGlobal, which the next
        // assert checks.
        assertEquals("[1 <b>France</b>|+33 1 00 00 00 01|Du lundi au vendredi, 9h-19h, 2 <b>Suisse</b>|"
                + "+41 22 000 00 02|Du lundi au vendredi, 9h-19h, 3 <b>Canada</b>|+1 800 000 0003|Sans frais, 7j/7, "
                + "4 <b>États-Unis</b>|+1 800 000 0004|Sans frais, 7j/7]",
                ids(JSONUtils.getAllCallCenters(app, R.raw.callcenters_fr)));
        assertEquals(4, RCGlobal.getInstance().getCallCenters().size());
        assertEquals("[1 <b>France</b>|+33 1 00 00 00 01|Du lundi au vendredi, 9h-19h]",
                ids(Arrays.asList(JSONUtils.getCallCenter(app, R.raw.callcenter_fr))));

        // Entry 6 has a null name and text, plus an extra key X that is ignored.
        String nulls = "{\"5\":{\"DPA_NOM\":\"A\",\"CA_TEL\":\"1\",\"DCA_TEXTE\":\"x\"},"
                + "\"6\":{\"DPA_NOM\":null,\"X\":null,\"CA_TEL\":\"+41 1\",\"DCA_TEXTE\":null}}";
        assertEquals("[5 A|1|x, 6 |+41 1|]", ids(JSONUtils.getAllCallCenters(nulls)));
        // getCallCenter gives the document's last entry, 6, not its first.
        assertEquals("[6 |+41 1|]", ids(Arrays.asList(JSONUtils.getCallCenter(nulls))));
        assertEquals("[7 |+1|]", ids(Arrays.asList(JSONUtils.getCallCenter(
                "{\"7\":{\"DPA_NOM\":null,\"CA_TEL\":\"+1\",\"DCA_TEXTE\":null}}"))));
    }

    /** The chosen currency survives a restart; with none chosen, the language's currency once rates are known. */
    @Test
    public void savedCurrencyAndLanguageDefault() throws Exception {
        List<Currency> rates = Arrays.asList(new Currency("1", "EUR"), new Currency("1.0850", "USD"),
                new Currency("0.9400", "CHF"));
        RCGlobal g = RCGlobal.getInstance();
        // Before any rates are known, the selection is EUR.
        assertEquals("EUR", g.getSelectedCurrency().getDV_CODE_ISO());
        g.getPrefs().edit().putInt("PREFS_DEFINED_LANGUAGE", 2).commit();
        // With language 2 and the rates now set, the default selection becomes the USD rate,
        // 1.0850.
        g.setCurrencies(rates);
        assertEquals("1.0850", g.getSelectedCurrency().getDV_TAUX());

        g.setSelectedCurrency(rates.get(2));
        resetGlobal();
        // A new global built from the application context restores the saved CHF choice once the
        // rates are set again, with its rate 0.9400.
        g = RCGlobal.getInstance(app);
        g.setCurrencies(rates);
        assertEquals("CHF", g.getSelectedCurrency().getDV_CODE_ISO());
        assertEquals("0.9400", g.getSelectedCurrency().getDV_TAUX());
    }
}
