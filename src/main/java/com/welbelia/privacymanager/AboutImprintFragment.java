/*
 * Shows the imprint text. onCreateView inflates the view binding, fills its text view from the
 * shared PrivacyManager through initViews, and returns the root view; onDestroyView drops the
 * binding.
 */
package com.welbelia.privacymanager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.welbelia.privacymanager.databinding.FragmentAboutImprintBinding;

/**
 * Class to display the imprint.
 */
public class AboutImprintFragment extends Fragment {

    /**
     * Non-null only between onCreateView and onDestroyView, so initViews may run only inside that
     * window.
     */
    private FragmentAboutImprintBinding binding;

    /**
     * Initializes the views.
     */
    void initViews() {
        PrivacyManager privacyManager = PrivacyManager.getInstance();
        if (privacyManager != null) {
            // getImprint returns an empty string for a null context, so the text view is then
            // blanked rather than failing.
            binding.imprintText.setText(privacyManager.getImprint(getContext()));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentAboutImprintBinding.inflate(inflater, container, false);
        initViews();
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

}
