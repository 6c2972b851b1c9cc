// Stand-in for Google Analytics v2 (not served here): hands out a tracker that only logs.
package com.google.analytics.tracking.android;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;
    private final Tracker tracker = new Tracker();

    private GoogleAnalytics() {
    }

    public static GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker getTracker(Context context) {
        return tracker;
    }
}
