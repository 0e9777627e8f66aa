// Stand-in for the ad service's SDK (not served by any registry): an empty banner view that never
// fills; each load reports onFailedToReceiveAd.
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View implements Ad {
    AdListener listener;

    /**
     * Size and publisher id are ignored here, and the view draws nothing.
     */
    public AdView(Activity activity, AdSize size, String publisherId) {
        super(activity);
    }

    public void loadAd(AdRequest request) {
        AdRequest.reportNoFill(this, this);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    @Override
    public void stopLoading() {
    }

    public void destroy() {
        listener = null;
    }
}
