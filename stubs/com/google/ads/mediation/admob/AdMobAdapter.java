// Stand-in for Google Mobile Ads' com.google.ads.mediation.admob.AdMobAdapter (used only as the
// class key for network extras in AdRequest.Builder.addNetworkExtrasBundle).
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
    private AdMobAdapter() {
    }
}
