/*
 * A contract for the consent state and for the titles, texts and URL of the imprint and privacy
 * policy, most of which are read through a Context. init takes the app's name, whether consent is
 * required, and the three collaborator interfaces.
 */
package com.welbelia.privacymanager;

import android.content.Context;

/**
 * Interface of the privacy manager: consent, imprint and privacy policy.
 */
public interface IPrivacyManager {

    String getImprint(Context context);

    String getImprintTitle(Context context);

    String getPrivacyPolicyTitle(Context context);

    String getPrivacyPolicyURL(Context context);

    boolean hasConsent(Context context);

    /**
     * Receives the network check, the consent actions and the pro-version check that the
     * implementation works with.
     */
    void init(String appName, boolean consentRequired,
              IActiveNetwork activeNetwork, IConsentActions consentActions,
              IProVersionState proVersionState);

    void setConsent(Context context, boolean consent);
}
