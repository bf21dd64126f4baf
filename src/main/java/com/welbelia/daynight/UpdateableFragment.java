package com.welbelia.daynight;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.welbelia.privacymanager.PrivacyManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Base fragment holding shared behaviour for the app's pages. A main-thread Handler reruns
 * updateFields once a minute, aligned to the start of a minute. It follows the wall clock only
 * while the data model is not reporting isCurrentTimeUnchanged. The class also sets up, pauses,
 * resumes and destroys an AdMob banner, which is shown only in the non-pro version and only with
 * consent or past the free-launch limit. Subclasses override updateFields; onResume starts the
 * timer and onPause stops it.
 */
public class UpdateableFragment extends Fragment {
    /**
     * Guards startUpdateTimer so a second call does not queue a second chain of updates.
     */
    private boolean mUpdateTimerActive;
    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment, so the
     * updates run on that thread.
     */
    private final Handler mUpdateHandler = new Handler();
    private AdView mAdView;

    /**
     * Each run reschedules itself 60000 ms later, so one post keeps the refresh going until
     * stopUpdateTimer removes it.
     */
    private final Runnable mUpdateTimeTask = new Runnable() {
        @Override
        public void run() {
            DataModel dataModel = DataModel.getDataModel();
            // When isCurrentTimeUnchanged is false, the model is moved to now before the fields
            // are refreshed.
            if (!dataModel.isCurrentTimeUnchanged()) {
                dataModel.now();
            }

            updateFields(false);
            mUpdateHandler.postDelayed(this, 60000);
        }
    };

    /**
     * Builds the share text as app name, formatted local date and time, and the poweredBy string.
     * It returns an empty string when the fragment has no activity.
     */
    String getTweet() {
        String tweet = "";

        Context activityContext = getActivity();
        if (activityContext != null) {
            tweet = activityContext.getString(R.string.app_name) + ":\n";
            DataModel dataModel = DataModel.getDataModel();
            tweet += dataModel.getFormattedCurrentDateTimeLocal();
            tweet += activityContext.getString(R.string.poweredBy);
        }

        return tweet;
    }

    /**
     * Hook called by the timer, onResume and the date controls. The argument says whether the map
     * must also be redrawn.
     */
    public void updateFields(boolean updateMap) {
        // Needs to be implemented in derived classes
    }

    /**
     * Does nothing when the fragment is detached. In the pro version it hides the banner.
     * Otherwise it attaches a listener, registers test devices, and starts loading an ad. The
     * layout may lack an adView, which is why it is checked for null.
     */
    void initAds(View v) {
        if (DayNightApp.DO_LOG) {
            Log.i("DayNightApp", "UpdateableFragment::initAds()");
        }
        if (getActivity() != null) {
            // Initialize the AdMob ad banner view
            mAdView = v.findViewById(R.id.adView);
            if (!DataModel.getDataModel().isProVersion()) {
                if (mAdView != null) {
                    mAdView.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError adError) {
                        }

                        @Override
                        public void onAdOpened() {
                        }

                        @Override
                        public void onAdLoaded() {
                        }
                    });

                    Bundle extras = new Bundle();
                    // Passed to the AdMob adapter as network extras on the request below.
                    extras.putString("npa", "1");

                    List<String> testDeviceIds = new ArrayList<>();
                    testDeviceIds.add("B3EEABB8EE11C2BE770B684D95219ECB");
                    testDeviceIds.add("4190A443075F5AE34F566F65BD7EEB06");
                    testDeviceIds.add("ED03619EC706D598FF03531ACD565920");
                    testDeviceIds.add("82E4C55795D4F6C5445031C4010C06E8");
                    testDeviceIds.add("39B3E71ECBEFFADC85B0B80BE87F6FAE");
                    RequestConfiguration requestConfiguration =
                        new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
                    MobileAds.setRequestConfiguration(requestConfiguration);

                    @SuppressWarnings("deprecation") AdRequest adRequest = new AdRequest.Builder().
                        addNetworkExtrasBundle(AdMobAdapter.class, extras).
                        build();
                    // Any exception from loadAd is logged and swallowed, so an ad failure does not
                    // stop the fragment from starting.
                    try {
                        mAdView.loadAd(adRequest);
                    } catch (Exception e) {
                        Log.e("DayNightApp", "Failed to load ads: " + e.getMessage());
                    }
                }
            } else {
                if (mAdView != null) {
                    mAdView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        if (DayNightApp.DO_LOG) {
            Log.i("DayNightApp", "onDestroy()");
        }
        // mAdView is null when initAds never ran or the layout has no banner.
        if (mAdView != null) {
            mAdView.destroy();
        }

        super.onDestroy();
    }

    /**
     * The timer is stopped before super.onPause, so no minute update runs while paused.
     */
    public void onPause() {
        if (DayNightApp.DO_LOG) {
            Log.i("DayNightApp", "onPause()");
        }
        if (mAdView != null) {
            mAdView.pause();
        }
        stopUpdateTimer();
        super.onPause();
    }

    public void onResume() {
        super.onResume();
        if (DayNightApp.DO_LOG) {
            Log.i("DayNightApp", "onResume()");
        }

        FragmentActivity activity = getActivity();
        Context context = getContext();
        // Ad handling is skipped when there is no activity, context or banner, but the refresh and
        // timer below still run.
        if (activity != null && mAdView != null && context != null) {
            DataModel dataModel = DataModel.getDataModel();
            if (!dataModel.isProVersion()) {
                // The banner resumes when privacy consent exists or the launch count exceeds
                // MAX_FREE_LAUNCHES. Otherwise it, like the pro version, is hidden.
                if (PrivacyManager.getInstance().hasConsent(context) ||
                    (dataModel.getLaunchCount(context) > DataModel.MAX_FREE_LAUNCHES)) {
                    mAdView.resume();
                } else {
                    mAdView.setVisibility(View.GONE);
                }
            } else {
                mAdView.setVisibility(View.GONE);
            }
        }
        updateFields(false);
        startUpdateTimer();
    }

    /**
     * The first run is delayed to the next full minute. At 10:15:42 the delay is (60 − 42) × 1000
     * = 18000 ms, firing at 10:16:00, and the task then repeats every 60000 ms. Because
     * removeCallbacks runs first, no stale post survives.
     */
    void startUpdateTimer() {
        if (DayNightApp.DO_LOG) {
            Log.i("DayNightApp", "startUpdateTimer");
        }
        if (!mUpdateTimerActive) {
            // Cancel a pending update and schedule the next one at the start of the next minute
            Calendar currentTime = Calendar.getInstance();
            mUpdateHandler.removeCallbacks(mUpdateTimeTask);
            mUpdateHandler.
                postDelayed(mUpdateTimeTask,
                    (60 - currentTime.get(Calendar.SECOND)) * 1000);
            mUpdateTimerActive = true;
        }
    }

    /**
     * Safe to call repeatedly; it also clears the flag so that startUpdateTimer can schedule
     * again.
     */
    void stopUpdateTimer() {
        if (DayNightApp.DO_LOG) {
            Log.i("DayNightApp", "stopUpdateTimer");
        }
        mUpdateHandler.removeCallbacks(mUpdateTimeTask);
        mUpdateTimerActive = false;
    }
}
