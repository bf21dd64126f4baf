/*
 * Binds a full-screen layout: a TouchImageView, an ad banner and a date-time label under a
 * LinearLayout root. inflate creates the tree from its layout resource and passes it to bind. bind
 * looks up each child by ID and throws NullPointerException with the resource name of the first
 * one not found, so a returned binding never has a null field.
 */
package com.welbelia.daynight.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.google.android.gms.ads.AdView;
import com.welbelia.daynight.R;
import com.welbelia.daynight.TouchImageView;

public final class FragmentFullscreenBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TouchImageView WorldImageView;

  @NonNull
  public final AdView adView;

  /**
   * Same object as the root; bind assigns the cast root here instead of searching for it.
   */
  @NonNull
  public final LinearLayout fullScreenLayout;

  @NonNull
  public final TextView textViewDateTime;

  private FragmentFullscreenBinding(@NonNull LinearLayout rootView,
      @NonNull TouchImageView WorldImageView, @NonNull AdView adView,
      @NonNull LinearLayout fullScreenLayout, @NonNull TextView textViewDateTime) {
    this.rootView = rootView;
    this.WorldImageView = WorldImageView;
    this.adView = adView;
    this.fullScreenLayout = fullScreenLayout;
    this.textViewDateTime = textViewDateTime;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFullscreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFullscreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attach false, so the returned root is this layout's own LinearLayout.
    // Attaching to parent, when requested, happens on the next lines and needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_fullscreen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFullscreenBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.WorldImageView;
      TouchImageView WorldImageView = ViewBindings.findChildViewById(rootView, id);
      if (WorldImageView == null) {
        break missingId;
      }

      id = R.id.adView;
      AdView adView = ViewBindings.findChildViewById(rootView, id);
      if (adView == null) {
        break missingId;
      }

      // No lookup happens here, so id still holds the adView ID. That does no harm, because only a
      // lookup can fail and each lookup sets id first.
      LinearLayout fullScreenLayout = (LinearLayout) rootView;

      id = R.id.textViewDateTime;
      TextView textViewDateTime = ViewBindings.findChildViewById(rootView, id);
      if (textViewDateTime == null) {
        break missingId;
      }

      return new FragmentFullscreenBinding((LinearLayout) rootView, WorldImageView, adView,
          fullScreenLayout, textViewDateTime);
    }
    // Reached only by a break, when id names a view that findChildViewById did not find.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
