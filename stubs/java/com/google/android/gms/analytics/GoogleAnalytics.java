/*
 * Stand-in for Google Analytics' GoogleAnalytics (a Google tracking service that can't be had here). The only
 * served implementation, play-services-analytics 8.4.0, needs play-services-basement 8.4.0 internals that clash with
 * the 16.x set the location and ads-identifier libraries need. Called members only; it records nothing.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    /**
     * The context is ignored here, while the library builds its instance from it.
     */
    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
