// Stand-in for the ad service's SDK (not served by any registry): an ad that never fills.
package com.google.ads;

public interface Ad {
    void stopLoading();
}
