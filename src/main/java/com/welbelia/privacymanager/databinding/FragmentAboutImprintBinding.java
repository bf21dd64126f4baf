/*
 * Inflates the imprint fragment layout, or wraps one that is already inflated, and finds the
 * imprint TextView by ID. If the TextView is missing, bind throws a NullPointerException that
 * names the ID, so a layout mismatch fails at bind time and not as a later null.
 */
package com.welbelia.privacymanager.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.welbelia.privacymanager.R;

/**
 * Holds the imprint text of the imprint fragment layout, inside a ScrollView root.
 */
public final class FragmentAboutImprintBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView imprintText;

  private FragmentAboutImprintBinding(@NonNull ScrollView rootView,
      @NonNull TextView imprintText) {
    this.rootView = rootView;
    this.imprintText = imprintText;
  }

  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAboutImprintBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAboutImprintBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated unattached and added by hand, so the returned binding wraps the layout's own
    // root. attachToParent true with a null parent throws.
    View root = inflater.inflate(R.layout.fragment_about_imprint, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAboutImprintBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out to the shared error path, where id names the missing view.
    missingId: {
      id = R.id.imprintText;
      TextView imprintText = ViewBindings.findChildViewById(rootView, id);
      if (imprintText == null) {
        break missingId;
      }

      // The cast needs the layout root to be a ScrollView, or it throws ClassCastException.
      return new FragmentAboutImprintBinding((ScrollView) rootView, imprintText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
