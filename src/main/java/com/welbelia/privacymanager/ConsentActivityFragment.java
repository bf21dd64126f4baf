/*
 * Wires the consent screen's four buttons (show policy, consent, refuse, upgrade). Each one
 * forwards to the IConsentActions registered through PrivacyManager.init and does nothing else
 * when none are registered. Refusing reports false and then quits the app through the hosting
 * ConsentActivity. Consenting only forwards the decision; this fragment never finishes the
 * activity itself.
 */
package com.welbelia.privacymanager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.welbelia.privacymanager.databinding.FragmentConsentBinding;

/**
 * Fragment inside consent activity with the consent buttons.
 */
public class ConsentActivityFragment extends Fragment {

    private FragmentConsentBinding binding;

    /**
     * App was consented. Passes the consent on to the consent actions.
     */
    protected void doConsent() {
        // getActivity may be null once the fragment is detached, and it is passed on unchecked.
        IConsentActions consentActions = PrivacyManager.getInstance().getConsentActions();
        if (consentActions != null) {
            consentActions.updateConsent(getActivity(), true);
        }
    }

    /**
     * App was not consented. Shut down the app.
     */
    protected void noConsent() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            IConsentActions consentActions = PrivacyManager.getInstance().getConsentActions();
            if (consentActions != null) {
                consentActions.updateConsent(activity, false);
            }
            // Requires the fragment to be hosted by ConsentActivity; any other host makes this
            // cast throw ClassCastException.
            ConsentActivity consentActivity = (ConsentActivity) activity;
            // Runs whether or not consent actions are registered, so refusing always closes the
            // app.
            consentActivity.quit();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentConsentBinding.inflate(inflater, container, false);

        // Listeners are attached here because a new binding, with new views, is created each time
        // the view is created.
        binding.showPrivacyPolicyButton.setOnClickListener(v -> showPrivacyPolicy());
        binding.consentButton.setOnClickListener(v -> doConsent());
        binding.noThanksButton.setOnClickListener(v -> noConsent());
        binding.upgradeProButton.setOnClickListener(v -> upgradeToProVersion());

        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    /**
     * Display privacy policy.
     */
    protected void showPrivacyPolicy() {
        // getActivity may be null here and is forwarded unchecked, the same as in doConsent.
        IConsentActions consentActions = PrivacyManager.getInstance().getConsentActions();
        if (consentActions != null) {
            consentActions.showPrivacyPolicy(getActivity());
        }
    }

    /**
     * Upgrade to Pro version.
     */
    protected void upgradeToProVersion() {
        IConsentActions consentActions = PrivacyManager.getInstance().getConsentActions();
        if (consentActions != null) {
            consentActions.upgradeToProVersion(getActivity());
        }
    }

}
