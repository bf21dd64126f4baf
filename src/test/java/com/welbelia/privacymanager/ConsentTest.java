/*
 * Drives ConsentActivity through Robolectric and checks what each button leaves behind: the
 * consent flag and date in default shared preferences, the activities started and the app tasks
 * finished. PrivacyManager is a singleton read through hasConsent. The pro test re-inits it with a
 * pro check that always returns true, and the activity then consents and finishes by itself during
 * setup. Started activities are identified only by class name, through assertStarted.
 */
package com.welbelia.privacymanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppTask;

import java.util.Collections;

// J13: ConsentActivity and its fragment with the consent actions DayNightApp hands in
@RunWith(RobolectricTestRunner.class)
public class ConsentTest {

    private final Context mApp = RuntimeEnvironment.getApplication();
    private final SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mApp);

    private ConsentActivity start() {
        // setup() runs the activity through create, start, postCreate, resume and visible, so the
        // buttons exist and onCreate has run.
        return Robolectric.buildActivity(ConsentActivity.class).setup().get();
    }

    private static void assertStarted(String className, Intent intent) {
        // Only the class name is compared, in the app package com.welbelia.daynight rather than
        // this library's package.
        assertEquals("com.welbelia.daynight." + className, intent.getComponent().getClassName());
    }

    @Test
    public void consentStoresConsentAndDateAndBringsUpMainActivity() {
        ConsentActivity activity = start();
        // Without a title extra the activity shows default_title.
        assertEquals(activity.getString(R.string.default_title), activity.getTitle().toString());
        assertFalse(PrivacyManager.getInstance().hasConsent(mApp));

        activity.findViewById(R.id.consentButton).performClick();

        assertTrue(PrivacyManager.getInstance().hasConsent(mApp));
        // key_consent_date reads 0 when absent, so a positive value shows that the click stored a
        // time.
        assertTrue(mPrefs.getLong("key_consent_date", 0) > 0);
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertStarted("MainActivity", main);
        // The flags must be exactly these two; any extra flag fails the test.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, main.getFlags());
    }

    @Test
    public void noThanksStoresRefusalAndFinishesAppTasks() {
        ConsentActivity activity = start();
        // The fake ActivityManager returns this single task, so the refusal's finishing of app
        // tasks can be checked on it.
        ActivityManager.AppTask task = ShadowAppTask.newInstance();
        shadowOf(activity.getSystemService(ActivityManager.class))
                .setAppTasks(Collections.singletonList(task));

        activity.findViewById(R.id.noThanksButton).performClick();

        // The default here is true, so only a stored false passes.
        assertFalse(mPrefs.getBoolean("key_has_consent", true));
        assertTrue(mPrefs.getLong("key_consent_date", 0) > 0);
        assertTrue(shadowOf(task).isFinishedAndRemoved());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void policyAndUpgradeButtonsOpenTheirScreens() {
        ConsentActivity activity = start();

        activity.findViewById(R.id.showPrivacyPolicyButton).performClick();
        Intent about = shadowOf(activity).getNextStartedActivity();
        assertStarted("AboutActivity", about);
        // tab_idx must be 1; the default of 0 makes the check fail if the extra is missing.
        assertEquals(1, about.getIntExtra("tab_idx", 0));

        activity.findViewById(R.id.upgradeProButton).performClick();
        assertStarted("UpgradeActivity", shadowOf(activity).getNextStartedActivity());
        // Opening these screens does not give consent.
        assertFalse(PrivacyManager.getInstance().hasConsent(mApp));
    }

    @Test
    public void proUserConsentsAndClosesByItself() {
        // The app's consent actions stay; only the pro state reports pro.
        PrivacyManager privacyManager = PrivacyManager.getInstance();
        // init keeps the consent actions the singleton already holds; the supplier that always
        // returns true is what makes the user pro.
        privacyManager.init("DayNightMap", true, new ActiveNetwork(),
                privacyManager.getConsentActions(), () -> true);

        ConsentActivity activity = Robolectric.buildActivity(ConsentActivity.class,
                new Intent(mApp, ConsentActivity.class).putExtra("title", "Welcome")).setup().get();

        assertEquals("Welcome", activity.getTitle().toString());
        // A pro user never sees the choice: by the end of setup the activity has consented and is
        // finishing.
        assertTrue(activity.isFinishing());
        assertTrue(mPrefs.getBoolean("key_has_consent", false));
        assertStarted("MainActivity", shadowOf(activity).getNextStartedActivity());
    }
}
