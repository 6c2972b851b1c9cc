// Stand-in for Google Analytics v2 (not served here): logs the views and events it is given.
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {
    private static final String TAG = "GAV2";

    Tracker() {
    }

    /**
     * Only logs; the library's tracker sends a hit.
     */
    public void sendView(String appScreen) {
        Log.i(TAG, "sendView " + appScreen);
    }

    public void sendEvent(String category, String action, String label, Long value) {
        Log.i(TAG, "sendEvent " + category + " " + action + " " + label + " " + value);
    }
}
