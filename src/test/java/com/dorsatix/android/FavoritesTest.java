/*
 * Tests favourites from end to end. It adds and removes them with the phone sheet's star and the
 * tablet sheet's bookmark menu, and lists and deletes them from the favourites list. It also reads
 * them back after the global is rebuilt. Favourites are held in RCGlobal and saved as one
 * preference, ids joined by semicolons, which savedFavorites reads directly. The TextToast shadow
 * gives each toast a message view, so toast texts can be read.
 */
package com.dorsatix.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.view.menu.MenuBuilder;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorsatix.android.activities.EtablissementActivity;
import com.dorsatix.android.activities.HomePhoneActivity;
import com.dorsatix.android.activities.HomeTabletActivity;
import com.dorsatix.android.activities.PhoneListEtablissementsActivity;
import com.dorsatix.android.application.RCGlobal;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@Config(shadows = FavoritesTest.TextToast.class)
public class FavoritesTest extends AppTestCase {

    /** A text toast with its message view, as on the app's target SDK (22); Robolectric's toasts have none. */
    @Implements(Toast.class)
    public static class TextToast extends ShadowToast {
        @Implementation
        protected static Toast makeText(Context context, int resId, int duration) {
            // Resolves the string and goes through the text variant, so toasts made from a
            // resource get the message view too.
            return makeText(context, context.getString(resId), duration);
        }

        @Implementation
        protected static Toast makeText(Context context, CharSequence text, int duration) {
            Toast toast = ShadowToast.makeText(context, text, duration);
            TextView view = new TextView(context);
            // android.R.id.message is the id under which a toast's text view is found.
            view.setId(android.R.id.message);
            toast.setView(view);
            return toast;
        }
    }

    private static String savedFavorites() {
        // null when the preference was never written; an empty string once every favourite has
        // been removed.
        return RuntimeEnvironment.getApplication().getSharedPreferences("PREFS_RC", Context.MODE_PRIVATE)
                .getString("PREFS_FAVORITES", null);
    }

    private static EtablissementActivity sheet(String id) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EtablissementActivity.class)
                .putExtra("ID_ETABLISSEMENT", id);
        // Opened directly from an intent, without the splash.
        EtablissementActivity sheet = Robolectric.buildActivity(EtablissementActivity.class, intent).setup().get();
        settle();
        return sheet;
    }

    @Test
    public void favouritesListOpensAndDeletesFavourites() throws Exception {
        HomePhoneActivity home = launch(HomePhoneActivity.class);
        RCGlobal.getInstance().saveFavorite("103");
        RCGlobal.getInstance().saveFavorite("101");
        shadowOf(home).clickMenuItem(R.id.menu_favorites);
        PhoneListEtablissementsActivity list = startNext(home, PhoneListEtablissementsActivity.class);
        ListView listView = (ListView) list.findViewById(R.id.fragment_list_etab_list_view);
        shadowOf(listView).populateItems();
        // Rows follow the order of saving: 103 first, then 101.
        assertEquals("Mes favoris (2)", texts(list.findViewById(R.id.fragment_list_etab_relative_title)).get(0));
        assertEquals("Château de l'Exemple", texts(listView.getChildAt(1)).get(0));

        // A plain click on row 0 opens that favourite's sheet.
        listView.getChildAt(0).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(EtablissementActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("103", next.getStringExtra("ID_ETABLISSEMENT"));

        listView.getChildAt(1).performLongClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Château de l'Exemple", shadowOf(dialog).getTitle().toString());
        dialog.findViewById(R.id.alert_dialog_favorites_delete_layout).performClick();
        // Advances the main looper's clock by 600 ms so that removals posted with a delay run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        shadowOf(listView).populateItems();
        assertEquals(1, listView.getChildCount());
        assertEquals("Grand Hôtel du Lac Exemple", texts(listView.getChildAt(0)).get(0));
        assertEquals(Arrays.asList("103"), RCGlobal.getInstance().getFavorites());
        // A single id is saved with no separator.
        assertEquals("103", savedFavorites());

        // Two favourites deleted one after the other, the second before the first has left the list.
        RCGlobal.getInstance().saveFavorite("101");
        shadowOf(home).clickMenuItem(R.id.menu_favorites);
        listView = (ListView) startNext(home, PhoneListEtablissementsActivity.class).findViewById(R.id.fragment_list_etab_list_view);
        shadowOf(listView).populateItems();
        // Both deletes happen before the clock advances, so the second is made while the first row
        // is still in the list.
        for (int i = 0; i < 2; i++) {
            listView.getChildAt(i).performLongClick();
            ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.alert_dialog_favorites_delete_layout).performClick();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(0, listView.getAdapter().getCount());
        // With no favourite left, the saved value is an empty string, not null.
        assertEquals("", savedFavorites());
    }

    @Test
    public void starButtonOfSheetAddsThenRemovesFavourite() throws Exception {
        launch(HomePhoneActivity.class);
        EtablissementActivity sheet = sheet("105");
        TextView star = (TextView) sheet.findViewById(R.id.action_starred);

        star.performClick();
        assertEquals("Ajouté à vos favoris", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("105"), RCGlobal.getInstance().getFavorites());
        assertEquals("105", savedFavorites());
        // Index 1 of getCompoundDrawables is the top drawable; it switches to the remove icon once
        // the establishment is a favourite.
        assertEquals(R.drawable.removefav_button, shadowOf(star.getCompoundDrawables()[1]).getCreatedFromResId());

        star.performClick();
        assertEquals("Retiré de vos favoris", ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.emptyList(), RCGlobal.getInstance().getFavorites());
        assertEquals("", savedFavorites());
        assertEquals(R.drawable.addfav_button, shadowOf(star.getCompoundDrawables()[1]).getCreatedFromResId());
    }

    /** The icon of the bookmark item in the sheet's options menu, as the action bar builds it. */
    private static int bookmarkIcon(EtablissementActivity sheet) {
        MenuBuilder menu = new MenuBuilder(sheet);
        // Feature 0 is the options panel. Create comes before prepare, as the action bar does it,
        // so any change prepare makes to the item is included.
        sheet.onCreatePanelMenu(0, menu);
        sheet.onPreparePanel(0, null, menu);
        return shadowOf(menu.findItem(R.id.menu_bookmark).getIcon()).getCreatedFromResId();
    }

    @Test
    @Config(qualifiers = AppTestCase.TABLET)
    public void bookmarkMenuOfTabletSheetAddsThenRemovesFavourite() throws Exception {
        launch(HomeTabletActivity.class);
        EtablissementActivity sheet = sheet("105");

        shadowOf(sheet).clickMenuItem(R.id.menu_bookmark);
        assertEquals("Ajouté à vos favoris", ShadowToast.getTextOfLatestToast());
        assertEquals("105", savedFavorites());
        assertEquals(R.drawable.actionbar_top_btn_bookmark_minus, bookmarkIcon(sheet));

        shadowOf(sheet).clickMenuItem(R.id.menu_bookmark);
        assertEquals("Retiré de vos favoris", ShadowToast.getTextOfLatestToast());
        assertEquals("", savedFavorites());
        assertEquals(R.drawable.actionbar_top_btn_bookmark_plus, bookmarkIcon(sheet));
    }

    @Test
    public void favouritesAreSavedAndReadBackByANewGlobal() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Empty preference: no favourite (not one empty id).
        assertEquals(Collections.emptyList(), RCGlobal.getInstance(context).getFavorites());

        RCGlobal.getInstance().saveFavorite("101");
        RCGlobal.getInstance().saveFavorite("103");
        RCGlobal.getInstance().saveFavorite("107");
        RCGlobal.getInstance().removeFavorite("103");
        // Removing the middle id keeps the other two in saving order, joined by a semicolon.
        assertEquals("101;107", savedFavorites());

        resetGlobal();
        // A new global splits the saved text back into ids.
        assertEquals(Arrays.asList("101", "107"), RCGlobal.getInstance(context).getFavorites());
        RCGlobal.getInstance().removeFavorite("101");
        RCGlobal.getInstance().removeFavorite("107");
        resetGlobal();
        // Once every id is removed the saved text is empty, and a new global reads that as no
        // favourites.
        assertEquals(Collections.emptyList(), RCGlobal.getInstance(context).getFavorites());
    }
}
