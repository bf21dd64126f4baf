/*
 * Hosts the consent screen. onCreate inflates the binding, sets up the toolbar and title, then
 * shows the layout. onResume skips the screen for the pro version by reporting consent through
 * IConsentActions and finishing. A back press, like a refusal in the fragment, calls quit, which
 * closes every task of the app.
 */
package com.welbelia.privacymanager;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.welbelia.privacymanager.databinding.ActivityConsentBinding;

/**
 * Activity to inform about privacy policy and get consent for use of the app.
 */
public class ConsentActivity extends AppCompatActivity {

    private ActivityConsentBinding binding;

    /**
     * Initializes the views.
     */
    void initViews() {
        setSupportActionBar(binding.toolbar);
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            this.setTitle(R.string.default_title);
        } else {
            // Once any extras are present, the title is read from the "title" key; the default
            // title is used only when there are no extras at all.
            this.setTitle(bundle.getString("title"));
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not return to an earlier screen; it closes the whole app through quit.
        quit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ActivityConsentBinding.inflate(getLayoutInflater());
        initViews();
        setContentView(binding.getRoot());
    }

    @Override
    protected void onResume() {
        super.onResume();

        PrivacyManager privacyManager = PrivacyManager.getInstance();
        if (privacyManager != null && privacyManager.isProVersion()) {
            IConsentActions consentActions = privacyManager.getConsentActions();
            if (consentActions != null) {
                // The activity finishes only when consent actions were registered; without them
                // the screen stays visible even in the pro version.
                consentActions.updateConsent(this, true);
                finish();
            }
        }
    }

    /**
     * Quits the app.
     */
    void quit() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            // getAppTasks lists this app's own tasks, so finishing and removing each one closes
            // the app and removes it from the recent-tasks list.
            for (ActivityManager.AppTask task : am.getAppTasks()) {
                task.finishAndRemoveTask();
            }
        }
    }

}
