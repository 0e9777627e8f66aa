// Stand-in for the ad service's SDK (not served by any registry): the banner size constant.
package com.google.ads;

public class AdSize {
    /**
     * Only BANNER exists here, unlike the SDK, which has several sizes.
     */
    public static final AdSize BANNER = new AdSize();
}
