/*
 * Shows the privacy policy in a WebView and, for a non-pro app that requires consent and has
 * stored consent, a checkbox labelled with the consent date. onCreateView inflates the binding and
 * calls initViews, which loads the URL from PrivacyManager: a formatted web URL when online, an
 * asset path when offline. Clicking the checkbox withdraws consent and finishes the hosting
 * activity.
 */
package com.welbelia.privacymanager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.welbelia.privacymanager.databinding.FragmentAboutPrivacyBinding;

/**
 * Class to display webview with privacy policy.
 */
public class AboutPrivacyFragment extends Fragment {

    /**
     * Valid only between onCreateView and onDestroyView; initViews and the click handler read it.
     */
    private FragmentAboutPrivacyBinding binding;

    /**
     * The accepted checkbox was clicked by the user.
     */
    void acceptedCheckboxClicked() {
        PrivacyManager privacyManager = PrivacyManager.getInstance();
        if (privacyManager != null) {
            Activity activity = getActivity();
            if (activity != null) {
                // setConsent stores false and also overwrites the stored date with the current
                // time, so the date shown later marks the withdrawal.
                privacyManager.setConsent(activity, false);
                activity.finish();
            }
        }
    }

    /**
     * Initializes the View.
     */
    @SuppressLint("SetJavaScriptEnabled")
    void initViews() {
        PrivacyManager privacyManager = PrivacyManager.getInstance();
        if (privacyManager != null) {
            // With caching off, each visit loads the policy page again instead of showing an older
            // cached copy.
            binding.privacyWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            binding.privacyWebView
                    .loadUrl(privacyManager.getPrivacyPolicyURL(getContext()));
            binding.privacyWebView.setWebViewClient(new WebViewClient() {
                @SuppressWarnings("deprecation")
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // URLs containing "app_privacy" stay inside the WebView; every other URL is
                    // handed to an ACTION_VIEW intent, and returning true keeps the WebView from
                    // loading it too.
                    if (url.contains("app_privacy")) {
                        // load file url html in webview
                        view.loadUrl(url);
                        return false;
                    }
                    // load external url's in browser
                    view.getContext().startActivity(
                            new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                }
            });
            // The else branch is reached only when the app is not pro, consent is required and
            // consent is stored, so the checkbox that follows always starts checked.
            if (privacyManager.isProVersion() || !privacyManager.isConsentRequired()
                    || !privacyManager.hasConsent(getActivity())) {
                binding.acceptedLayout.setVisibility(View.GONE);
            } else {
                binding.acceptedCheckbox.setOnClickListener(v -> acceptedCheckboxClicked());
                binding.acceptedCheckbox.setChecked(privacyManager.hasConsent(getActivity()));
                // The accepted string's placeholder receives the formatted consent date, or "-"
                // when no date was ever stored.
                binding.acceptedCheckbox.setText(String.format(getString(R.string.accepted),
                        privacyManager.getFormattedConsentDate(getActivity())));
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentAboutPrivacyBinding.inflate(inflater, container, false);
        initViews();
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

}
