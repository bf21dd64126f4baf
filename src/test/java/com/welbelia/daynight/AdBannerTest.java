/*
 * Checks whether the map screen's ad banner shows, depending on stored privacy consent and the
 * launch count. bannerVisibility starts MainActivity and idles the main looper, so banner work
 * posted during start has run before the visibility is read. tearDown drops the DataModel
 * singleton, so each test's app start begins again at launch one.
 */
package com.welbelia.daynight;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.welbelia.privacymanager.PrivacyManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdBannerTest {
    @After
    public void tearDown() {
        MainActivityTest.resetDataModel();
    }

    /** Visibility of the map screen's banner after MainActivity starts (ad load fails: no server). */
    private int bannerVisibility() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        return main.findViewById(R.id.adView).getVisibility();
    }

    @Test
    public void freeUserWithConsentSeesBanner() {
        PrivacyManager.getInstance().setConsent(RuntimeEnvironment.getApplication(), true);
        assertEquals(View.VISIBLE, bannerVisibility());
    }

    @Test
    public void freeUserWithoutConsentInFirstLaunchesSeesNoBanner() {
        // Without stored consent, and on the first counted launch, the banner must be hidden.
        assertEquals(1, DataModel.getDataModel().getLaunchCount(RuntimeEnvironment.getApplication()));
        assertEquals(View.GONE, bannerVisibility());
    }
}
