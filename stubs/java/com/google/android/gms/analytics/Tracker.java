/*
 * Stand-in for Google Analytics' Tracker (see GoogleAnalytics): accepts MyApp's switches and sends nothing.
 */
package com.google.android.gms.analytics;

public class Tracker {

    Tracker(String trackingId) {
    }

    /**
     * The flag is ignored, unlike the library, which installs an uncaught-exception handler when
     * it is enabled.
     */
    public void enableExceptionReporting(boolean enable) {
    }

    public void enableAdvertisingIdCollection(boolean enable) {
    }

    public void enableAutoActivityTracking(boolean enable) {
    }
}
