// Stand-in for the analytics service's SDK (not served by any registry): hands out trackers that record nothing.
package com.google.analytics.tracking.android;

import android.content.Context;

public class GoogleAnalytics {
    private static final GoogleAnalytics INSTANCE = new GoogleAnalytics();

    public static GoogleAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    /**
     * A new Tracker each call; the library reuses one tracker per tracking id.
     */
    public Tracker getTracker(String trackingId) {
        return new Tracker();
    }
}
