// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdView (no registry serves it).
// No ad server exists here: the banner is a plain box, and loadAd tells its listener no ad loaded.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

/**
 * A plain View here, while Mobile Ads' AdView is a ViewGroup.
 */
public class AdView extends View {
    private AdListener mAdListener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        final AdListener listener = mAdListener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() ->
                    listener.onAdFailedToLoad(new LoadAdError(3, "No fill: no ad server here")));
        }
    }

    public void destroy() {
    }

    public void pause() {
    }

    public void resume() {
    }
}
