/*
 * Inflates the consent fragment layout, or wraps one that is already inflated, and finds its four
 * buttons by ID in a fixed order. The first button missing ends binding with a
 * NullPointerException that names its ID, so a layout without one of the buttons fails at bind
 * time. The returned object keeps the root and the four buttons as final fields.
 */
package com.welbelia.privacymanager.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.welbelia.privacymanager.R;

/**
 * Holds the buttons of the consent fragment layout.
 */
public final class FragmentConsentBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button consentButton;

  @NonNull
  public final Button noThanksButton;

  @NonNull
  public final Button showPrivacyPolicyButton;

  @NonNull
  public final Button upgradeProButton;

  private FragmentConsentBinding(@NonNull LinearLayout rootView, @NonNull Button consentButton,
      @NonNull Button noThanksButton, @NonNull Button showPrivacyPolicyButton,
      @NonNull Button upgradeProButton) {
    this.rootView = rootView;
    this.consentButton = consentButton;
    this.noThanksButton = noThanksButton;
    this.showPrivacyPolicyButton = showPrivacyPolicyButton;
    this.upgradeProButton = upgradeProButton;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentConsentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentConsentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated unattached and added by hand, so bind gets the inflated root. attachToParent
    // true with a null parent throws.
    View root = inflater.inflate(R.layout.fragment_consent, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentConsentBinding bind(@NonNull View rootView) {
    int id;
    // Every lookup sets id first, so a break out of this labelled block leaves id naming the
    // button that could not be found.
    missingId: {
      // The lookup order, consent, no thanks, show policy, upgrade, decides which ID is reported
      // when several are missing.
      id = R.id.consentButton;
      Button consentButton = ViewBindings.findChildViewById(rootView, id);
      if (consentButton == null) {
        break missingId;
      }

      id = R.id.noThanksButton;
      Button noThanksButton = ViewBindings.findChildViewById(rootView, id);
      if (noThanksButton == null) {
        break missingId;
      }

      id = R.id.showPrivacyPolicyButton;
      Button showPrivacyPolicyButton = ViewBindings.findChildViewById(rootView, id);
      if (showPrivacyPolicyButton == null) {
        break missingId;
      }

      id = R.id.upgradeProButton;
      Button upgradeProButton = ViewBindings.findChildViewById(rootView, id);
      if (upgradeProButton == null) {
        break missingId;
      }

      // The cast needs the layout root to be a LinearLayout, otherwise ClassCastException is
      // thrown.
      return new FragmentConsentBinding((LinearLayout) rootView, consentButton, noThanksButton,
          showPrivacyPolicyButton, upgradeProButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message holds the full resource name of the first button that was not found.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
