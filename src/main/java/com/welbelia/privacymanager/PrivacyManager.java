package com.welbelia.privacymanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Class to manage consent and the display of privacy policy.
 * App users are informed about the privacy policy and are asked for consent.
 * The privacy policy is displayed in a webview. Online a URL is used,
 * offline an asset file is used instead.
 */
public class PrivacyManager implements IPrivacyManager {

    private final static String KEY_HAS_CONSENT = "key_has_consent";
    private final static String KEY_CONSENT_DATE = "key_consent_date";

    private static PrivacyManager instance = null;

    private String appName;
    private boolean consentRequired;
    private String privacyPolicyBaseUrl;
    private IActiveNetwork activeNetwork;
    private IConsentActions consentActions;
    private IProVersionState proVersionState;

    /**
     * Lazy and unsynchronized; a call from a second thread during first creation could create two
     * instances.
     */
    public static PrivacyManager getInstance() {
        if (instance == null) {
            instance = new PrivacyManager();
        }

        return instance;
    }

    public IConsentActions getConsentActions() {
        return consentActions;
    }

    /**
     * Returns the date when the app was consented (as a defined string).
     *
     * @param context Context of caller
     * @return consent date as string
     */
    public String getFormattedConsentDate(Context context) {
        String result = "-";
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Only the context is checked after getDefaultSharedPreferences has already used it.
        // If no consent was ever stored, "-" is returned.
        if (sharedPreferences != null && context != null && sharedPreferences.contains(KEY_CONSENT_DATE)) {
            long timestamp = sharedPreferences.getLong(KEY_CONSENT_DATE, 0);
            Date consentDate = new Date(timestamp);
            DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT,
                    DateFormat.MEDIUM, Locale.getDefault());
            result = dateFormat.format(consentDate);
        }
        return result;
    }

    /**
     * Returns the imprint text.
     *
     * @param context Context of caller
     * @return localized imprint text
     */
    @Override
    public String getImprint(Context context) {
        return context != null ? context.getString(R.string.imprint) : "";
    }

    /**
     * Returns the imprint title.
     *
     * @param context Context of caller
     * @return localized imprint title
     */
    @Override
    public String getImprintTitle(Context context) {
        return context != null ? context.getString(R.string.imprint_title) : "";
    }

    /**
     * Returns the privacy policy title.
     *
     * @param context Context of caller
     * @return localized privacy policy title
     */
    @Override
    public String getPrivacyPolicyTitle(Context context) {
        return context != null ? context.getString(R.string.privacy_title) : "";
    }

    /**
     * Returns the privacy policy URL (in device language).
     * Online the URL template is formatted with
     * %1$s = app name
     * %2$s = privacy policy version number
     * %3$s = language code
     * Offline the asset dir template is formatted with the language code.
     *
     * @param context Context of caller
     * @return url
     */
    @Override
    public String getPrivacyPolicyURL(Context context) {
        // Without a context or a network checker an empty URL is returned, which loads a blank
        // page.
        if (context != null && activeNetwork != null) {
            try {
                String version = String.valueOf(context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(),
                                PackageManager.GET_META_DATA).metaData.getInt("privacy_policy_version"));
                Locale locale = Locale.getDefault();
                String lang = locale.getLanguage();
                // Offline the local asset template is used instead of the remote URL, so the
                // policy still shows without a network.
                if (activeNetwork.isConnected(context)) {
                    // A base URL set through setPrivacyPolicyBaseUrl replaces the string resource;
                    // both take app name, version and language, e.g. "myapp", "3", "en".
                    if (privacyPolicyBaseUrl == null) {
                        return String.format(context.getString(R.string.privacy_policy_base_url),
                                appName, version, lang);
                    } else {
                        return String.format(privacyPolicyBaseUrl, appName, version, lang);
                    }
                } else {
                    return String.format(context.getString(R.string.privacy_policy_asset_dir), lang);
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                return "";
            }
        }
        return "";
    }

    /**
     * Check if app has consent.
     *
     * @param context Context of caller
     * @return true if app has consent
     */
    @Override
    public boolean hasConsent(Context context) {
        // The pro version counts as consent whatever is stored.
        if (isProVersion()) {
            return true;
        } else {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            return sharedPreferences != null && sharedPreferences.getBoolean(KEY_HAS_CONSENT, false);
        }
    }

    /**
     * Initializes the privacy manager.
     *
     * @param appName          Name of the app
     * @param consentRequired  true if app requires consent
     * @param proVersionState  Interface to check if app is in pro version
     * @param activeNetwork    Interface to check if app has active network
     * @param consentActions   Interface to implement consent
     */
    @Override
    public void init(String appName, boolean consentRequired,
                     IActiveNetwork activeNetwork, IConsentActions consentActions,
                     IProVersionState proVersionState) {
        // Fields are replaced without validation; a null activeNetwork makes getPrivacyPolicyURL
        // always return "".
        this.appName = appName;
        this.consentRequired = consentRequired;
        this.activeNetwork = activeNetwork;
        this.consentActions = consentActions;
        this.proVersionState = proVersionState;
    }

    boolean isConsentRequired() {
        return consentRequired;
    }

    boolean isProVersion() {
        return proVersionState != null && proVersionState.isProVersion();
    }

    /**
     * Save the users decision to give consent to the app or not.
     *
     * @param context Context of caller
     * @param consent true if user gives consent
     */
    @Override
    public void setConsent(Context context, boolean consent) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(KEY_HAS_CONSENT, consent);
            Date currentTime = Calendar.getInstance().getTime();
            // The timestamp is written on refusal as well, so the date records the last decision,
            // not only consent.
            editor.putLong(KEY_CONSENT_DATE, currentTime.getTime());
            // apply writes asynchronously; a read right after sees the new values in memory.
            editor.apply();
        }
    }

    /**
     * Set the base URL template for the privacy policy (used instead of the
     * default URL resource).
     *
     * @param privacyPolicyBaseUrl Base URL for privacy policy file
     */
    public void setPrivacyPolicyBaseUrl(String privacyPolicyBaseUrl) {
        // The template must accept the three format arguments: app name, version and language.
        this.privacyPolicyBaseUrl = privacyPolicyBaseUrl;
    }
}
