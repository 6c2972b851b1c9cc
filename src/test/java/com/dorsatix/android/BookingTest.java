/*
 * Drives the action buttons of an establishment sheet opened by deep link and checks the intents
 * they start, against the stub server's data. Each test opens a sheet with open and clicks an
 * action. It then reads the started intent, passing through the dialog or activity in between
 * where there is one.
 */
package com.dorsatix.android;

import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.Button;

import com.dorsatix.android.activities.CallCenterActivity;
import com.dorsatix.android.activities.EtablissementActivity;
import com.dorsatix.android.activities.WebViewActivity;
import com.dorsatix.android.application.RCGlobal;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The sheet's actions: booking online, by phone or e-mail, calling, directions and sharing. */
public class BookingTest extends AppTestCase {

    /** Taps a view of the sheet; returns the intent it started. */
    private static Intent tap(EtablissementActivity sheet, int id) {
        // Returns null when the click started nothing; the intent it returns is consumed.
        sheet.findViewById(id).performClick();
        return shadowOf(sheet).getNextStartedActivity();
    }

    @Test
    public void onlineBooking() throws Exception {
        EtablissementActivity sheet = open("101");
        sheet.findViewById(R.id.action_reserve).performClick();
        // Item 0 of the dialog starts the web booking; the web view must get the same URL from the
        // intent extra and load it.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        WebViewActivity web = startNext(sheet, WebViewActivity.class);
        String url = "https://mobile.synxis.com/50101?template=mobile_corpo_template&locale=fr-FR&src=RC_MOBILE";
        assertEquals(url, web.getIntent().getStringExtra("WEB_URL"));
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void bookingByPhone() throws Exception {
        EtablissementActivity sheet = open("106");
        sheet.findViewById(R.id.action_reserve).performClick();
        // For 106, the reserve button opens the call centres screen with the sheet's id.
        CallCenterActivity calls = startNext(sheet, CallCenterActivity.class);
        assertEquals("106", calls.getIntent().getStringExtra("ID_ETABLISSEMENT"));
        // The numbers show up after the screen is built; waiting for the last country means the
        // list is complete before it is checked.
        waitFor(() -> shown(calls).contains("États-Unis"));
        assertTrue(shown(calls).containsAll(Arrays.asList("France", "+33 1 00 00 00 00", "Suisse",
                "+41 22 000 00 00", "Canada", "+1 514 000 0000", "+1 212 000 0000")));
        Button number = (Button) calls.findViewById(R.id.fragment_call_center_numero);
        assertEquals("+1 561 000 0106", number.getText().toString());
        // The call button dials the number exactly as shown, spaces included, in the tel: URI.
        number.performClick();
        Intent dial = shadowOf(calls).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:+1 561 000 0106", dial.getDataString());
    }

    @Test
    public void restaurantIsCalled() throws Exception {
        // For 102, the reserve button starts a call to the place at once.
        Intent dial = tap(open("102"), R.id.action_reserve);
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:+33 4 00 00 02 01", dial.getDataString());
    }

    @Test
    @Config(qualifiers = TABLET)
    public void bookingFallsBackToEmail() throws Exception {
        // In the tablet layout, the web booking button of 106 carries the e-mail label, and its
        // click starts an intent that wraps a send intent in EXTRA_INTENT.
        EtablissementActivity sheet = open("106");
        Button book = (Button) sheet.findViewById(R.id.fragment_etablissement_book_web);
        assertEquals(sheet.getString(R.string.reserve_email), book.getText().toString());
        Intent mail = tap(sheet, R.id.fragment_etablissement_book_web).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] { "reservations@hotelgroup.example" },
                mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void directions() throws Exception {
        // The user's position is set before the sheet opens; it becomes saddr in the maps URL, and
        // the place's coordinates become daddr.
        RCGlobal.getInstance().setLatitude(48.85);
        RCGlobal.getInstance().setLongitude(2.35);
        EtablissementActivity sheet = open("101");
        sheet.findViewById(R.id.action_directions).performClick();
        // The positive button confirms, and settle lets the maps intent be started.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        Intent maps = shadowOf(sheet).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        assertEquals("http://maps.google.com/maps?saddr=48.85,2.35&daddr=43.9493,4.8055", maps.getDataString());
    }

    @Test
    public void sharing() throws Exception {
        // The share text is the name, a spaced colon and the web address, carried in the started
        // intent's EXTRA_INTENT.
        Intent share = tap(open("101"), R.id.action_share).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Château de l'Exemple : http://www.hotelgroup.example/chateau-exemple",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
