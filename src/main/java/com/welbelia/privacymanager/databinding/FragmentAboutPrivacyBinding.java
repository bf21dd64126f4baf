/*
 * Inflates the privacy policy fragment layout, or wraps one that is already inflated, and finds
 * the check box, its surrounding layout and the WebView by ID. bind looks the views up in a fixed
 * order, and the first one missing ends the search with a NullPointerException that names its ID.
 * A layout mismatch therefore fails at bind time and not as a later null field.
 */
package com.welbelia.privacymanager.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.welbelia.privacymanager.R;

/**
 * Holds the views of the privacy policy fragment layout: the consent check box in its own
 * layout above the WebView.
 */
public final class FragmentAboutPrivacyBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox acceptedCheckbox;

  @NonNull
  public final LinearLayout acceptedLayout;

  @NonNull
  public final WebView privacyWebView;

  private FragmentAboutPrivacyBinding(@NonNull LinearLayout rootView,
      @NonNull CheckBox acceptedCheckbox, @NonNull LinearLayout acceptedLayout,
      @NonNull WebView privacyWebView) {
    this.rootView = rootView;
    this.acceptedCheckbox = acceptedCheckbox;
    this.acceptedLayout = acceptedLayout;
    this.privacyWebView = privacyWebView;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAboutPrivacyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAboutPrivacyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated unattached and then added to the parent by hand, so bind gets the inflated
    // root. attachToParent true with a null parent throws.
    View root = inflater.inflate(R.layout.fragment_about_privacy, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAboutPrivacyBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before each lookup, so when a break leaves this block it holds the ID of the
    // view that was not found.
    missingId: {
      // The check box is looked up before its surrounding layout, so if both are missing the error
      // names the check box.
      id = R.id.acceptedCheckbox;
      CheckBox acceptedCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (acceptedCheckbox == null) {
        break missingId;
      }

      id = R.id.acceptedLayout;
      LinearLayout acceptedLayout = ViewBindings.findChildViewById(rootView, id);
      if (acceptedLayout == null) {
        break missingId;
      }

      id = R.id.privacyWebView;
      WebView privacyWebView = ViewBindings.findChildViewById(rootView, id);
      if (privacyWebView == null) {
        break missingId;
      }

      // The cast needs the layout root to be a LinearLayout, otherwise ClassCastException is
      // thrown.
      return new FragmentAboutPrivacyBinding((LinearLayout) rootView, acceptedCheckbox,
          acceptedLayout, privacyWebView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // getResourceName turns the numeric ID into its full resource name for the message.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
