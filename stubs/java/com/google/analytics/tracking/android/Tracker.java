// Stand-in for the analytics service's SDK (not served by any registry): events are only logged.
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {
    public void sendEvent(String category, String action, String label, Long value) {
        Log.d("Tracker", category + "/" + action + "/" + label);
    }
}
