/*
 * Tests UpgradeActivity against the BillingClient used in tests, whose setOwnedProductsForTest
 * decides which products a purchase reports as owned. With nothing owned, a purchase ends in the
 * failure toast and no pro flag. With the product owned, the model and the "Settings" preferences
 * both record pro, the screen closes, and a newly started MainActivity shows the pro name and
 * hides the ad view. tearDown clears the owned products and the model so that each test starts
 * unpaid.
 */
package com.welbelia.daynight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.android.billingclient.api.BillingClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // With no arguments this empties the owned list, so a purchase in the next test does not
        // succeed by accident.
        BillingClient.setOwnedProductsForTest();
        MainActivityTest.resetDataModel();
    }

    /** Lets billing set up and read the price (as after app start), then opens the upgrade screen. */
    private UpgradeActivity openUpgrade() {
        // Idling first lets the queued billing setup and price query finish before the screen
        // reads the price.
        shadowOf(Looper.getMainLooper()).idle();
        return Robolectric.setupActivity(UpgradeActivity.class);
    }

    private String clickUpgrade(UpgradeActivity activity) {
        activity.findViewById(R.id.upgradeButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The result is reported only as a toast, so the latest toast text is what each test
        // compares.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void upgradeShowsPriceAndPurchaseEndsUnpaid() {
        UpgradeActivity activity = openUpgrade();
        Button button = activity.findViewById(R.id.upgradeButton);
        // The button label carries the price that billing returned.
        assertEquals("Upgrade to Pro for $2.99", button.getText().toString());

        assertEquals(app.getString(R.string.upgradeFailedMsg), clickUpgrade(activity));
        assertFalse(DataModel.getDataModel().isProVersion());
        // A failed purchase leaves the screen open, so the user can try again.
        assertFalse(activity.isFinishing());
        assertFalse(app.getSharedPreferences("Settings", Context.MODE_PRIVATE).getBoolean("PRO_VERSION", false));
    }

    @Test
    public void ownedPurchaseMakesAppProRenamedAndAdFree() {
        UpgradeActivity activity = openUpgrade();
        // Ownership is set after the screen opens. What counts is the billing state when the
        // button is clicked.
        BillingClient.setOwnedProductsForTest("day_night_map_pro");

        assertEquals(app.getString(R.string.upgradeThankYou), clickUpgrade(activity));
        assertTrue(DataModel.getDataModel().isProVersion());
        assertTrue(app.getSharedPreferences("Settings", Context.MODE_PRIVATE).getBoolean("PRO_VERSION", false));
        assertTrue(activity.isFinishing());

        // A new main screen reads the stored pro flag. It shows the pro app name and removes the
        // ad view from the layout.
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.app_name_pro), main.getTitle().toString());
        assertEquals(View.GONE, main.findViewById(R.id.adView).getVisibility());
    }
}
