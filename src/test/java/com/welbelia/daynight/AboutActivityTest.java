/*
 * Robolectric tests that start AboutActivity on the tab chosen with the tab_idx extra. They check
 * the tab labels and imprint text, switching to the privacy tab, and closing through the home menu
 * item. They also check the policy URL when online and offline, which links the WebView keeps, and
 * that unchecking the accepted box withdraws consent. The tests share the application Context and
 * reach consent through the PrivacyManager singleton.
 */
package com.welbelia.daynight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.welbelia.privacymanager.PrivacyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;

// J14: AboutActivity with the imprint and privacy policy tabs
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    private final Context mApp = RuntimeEnvironment.getApplication();

    /**
     * setup() runs the activity through create, start, resume and visible, so the views and the
     * chosen tab exist when the activity is returned.
     */
    private AboutActivity start(int tabIdx) {
        return Robolectric.buildActivity(AboutActivity.class,
                new Intent(mApp, AboutActivity.class).putExtra("tab_idx", tabIdx)).setup().get();
    }

    /**
     * Returns the last URL loaded into the privacy WebView, as recorded by Robolectric's shadow,
     * or null if nothing was loaded.
     */
    private static String loadedUrl(AboutActivity activity) {
        WebView webView = activity.findViewById(R.id.privacyWebView);
        return shadowOf(webView).getLastLoadedUrl();
    }

    @Test
    public void imprintTabShowsImprintAndHomeCloses() {
        AboutActivity activity = start(0);

        assertEquals("Imprint", ((Button) activity.findViewById(R.id.imprintTabButton)).getText().toString());
        assertEquals("Privacy policy", ((Button) activity.findViewById(R.id.privacyTabButton)).getText().toString());
        TextView imprint = activity.findViewById(R.id.imprintText);
        assertEquals(activity.getString(R.string.imprint), imprint.getText().toString());

        activity.findViewById(R.id.privacyTabButton).performClick();
        assertNotNull(activity.findViewById(R.id.privacyWebView));
        // After switching tabs, the imprint view is no longer in the hierarchy at all, not just
        // hidden, so findViewById returns null.
        assertNull(activity.findViewById(R.id.imprintText));

        // Choosing the home menu item must finish the activity.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void privacyTabLoadsOnlineUrlOrOfflineAsset() throws Exception {
        AboutActivity activity = start(1);
        assertEquals("http://localhost/privacy/DayNightMap/en/app_privacy_v1.html", loadedUrl(activity));
        // Consent was not set in this test, and the accepted row stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.acceptedLayout).getVisibility());

        // Links to the policy stay in the WebView, others go to a browser.
        WebView webView = activity.findViewById(R.id.privacyWebView);
        ShadowWebView shadowWebView = shadowOf(webView);
        // false means the WebView loads the URL itself, here another page of the policy.
        assertFalse(shadowWebView.getWebViewClient().shouldOverrideUrlLoading(webView,
                "http://localhost/privacy/DayNightMap/en/app_privacy_v2.html"));
        // true means the client handled the URL itself, and the next assert checks that it did so
        // by starting an ACTION_VIEW intent.
        assertTrue(shadowWebView.getWebViewClient().shouldOverrideUrlLoading(webView,
                "https://example.org/"));
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());

        // With no active network the activity counts as offline, so the next start must load the
        // bundled asset.
        shadowOf(mApp.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        String offline = loadedUrl(start(1));
        assertEquals("file:///android_asset/privacy/en/app_privacy.html", offline);
        // Checks that the asset exists and holds the policy, not only that its URL was requested.
        try (InputStream in = mApp.getAssets().open("privacy/en/app_privacy.html")) {
            assertTrue(new String(in.readAllBytes()).contains("Privacy policy"));
        }
    }

    @Test
    public void uncheckingAcceptedWithdrawsConsentAndCloses() {
        // Consent is given before the start, so the activity shows the accepted row with the box
        // checked.
        PrivacyManager.getInstance().setConsent(mApp, true);
        AboutActivity activity = start(1);

        CheckBox accepted = activity.findViewById(R.id.acceptedCheckbox);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.acceptedLayout).getVisibility());
        assertTrue(accepted.isChecked());
        assertTrue(accepted.getText().toString().startsWith("Privacy policy accepted on "));

        // The click toggles the box to unchecked, which must clear consent and finish the
        // activity.
        accepted.performClick();

        assertFalse(PrivacyManager.getInstance().hasConsent(mApp));
        assertTrue(activity.isFinishing());
    }
}
