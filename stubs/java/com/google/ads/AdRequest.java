// Stand-in for the ad service's SDK (not served by any registry): a request that is never filled.
package com.google.ads;

import android.os.Handler;
import android.os.Looper;

public class AdRequest {
    /**
     * Only NO_FILL here; the SDK's ErrorCode also has INVALID_REQUEST, NETWORK_ERROR and
     * INTERNAL_ERROR.
     */
    public enum ErrorCode { NO_FILL }

    /** Reports, on the main thread, that no ad came for this request to whichever listener the ad has by then. */
    static void reportNoFill(final Ad ad, final Object owner) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AdListener listener = owner instanceof AdView ? ((AdView) owner).listener : ((InterstitialAd) owner).listener;
                if (listener != null) {
                    listener.onFailedToReceiveAd(ad, ErrorCode.NO_FILL);
                }
            }
        });
    }
}
