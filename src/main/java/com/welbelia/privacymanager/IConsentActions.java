/*
 * Callbacks that receive the consent screen's actions, each given the Activity that shows the
 * screen.
 */
package com.welbelia.privacymanager;

import android.app.Activity;

/**
 * Interface for the actions of the consent screen, implemented by the app.
 */
public interface IConsentActions {

    void showPrivacyPolicy(Activity activity);

    void updateConsent(Activity activity, boolean consent);

    void upgradeToProVersion(Activity activity);
}
