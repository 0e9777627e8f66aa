// Stand-in for the ad service's SDK (not served by any registry): an interstitial that never
// fills; each load reports onFailedToReceiveAd.
package com.google.ads;

import android.app.Activity;

public class InterstitialAd implements Ad {
    AdListener listener;

    public InterstitialAd(Activity activity, String adUnitId) {
    }

    public void loadAd(AdRequest request) {
        AdRequest.reportNoFill(this, this);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Does nothing here, where the SDK's show() puts a loaded interstitial on screen.
     */
    public void show() {
    }

    @Override
    public void stopLoading() {
    }
}
