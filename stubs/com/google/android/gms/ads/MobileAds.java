// Stand-in for Google Mobile Ads' com.google.android.gms.ads.MobileAds.
package com.google.android.gms.ads;

public final class MobileAds {
    private MobileAds() {
    }

    /**
     * Configuration is ignored here.
     */
    public static void setRequestConfiguration(RequestConfiguration requestConfiguration) {
    }
}
