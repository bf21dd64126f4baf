/*
 * Holds typed references to the main screen's views: a TouchImageView, an ad banner, a time
 * SeekBar with its label, and previous and next buttons of the app's ClickableImageButton class.
 * inflate builds the tree from its layout and passes the root to bind. bind finds each child by ID
 * beneath the root and either returns a complete binding or throws NullPointerException naming the
 * first absent ID. The root LinearLayout is available both as mainLayout and through getRoot.
 */
package com.welbelia.daynight.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.google.android.gms.ads.AdView;
import com.welbelia.daynight.ClickableImageButton;
import com.welbelia.daynight.R;
import com.welbelia.daynight.TouchImageView;

public final class FragmentMainBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TouchImageView WorldImageView;

  @NonNull
  public final AdView adView;

  @NonNull
  public final LinearLayout mainLayout;

  /**
   * Typed as the app's own ClickableImageButton, so the layout must declare that class under this
   * ID or the assignment in bind fails with ClassCastException.
   */
  @NonNull
  public final ClickableImageButton nextTimeImageButton;

  @NonNull
  public final ClickableImageButton prevTimeImageButton;

  @NonNull
  public final SeekBar seekBarTime;

  @NonNull
  public final TextView textViewTime;

  private FragmentMainBinding(@NonNull LinearLayout rootView,
      @NonNull TouchImageView WorldImageView, @NonNull AdView adView,
      @NonNull LinearLayout mainLayout, @NonNull ClickableImageButton nextTimeImageButton,
      @NonNull ClickableImageButton prevTimeImageButton, @NonNull SeekBar seekBarTime,
      @NonNull TextView textViewTime) {
    this.rootView = rootView;
    this.WorldImageView = WorldImageView;
    this.adView = adView;
    this.mainLayout = mainLayout;
    this.nextTimeImageButton = nextTimeImageButton;
    this.prevTimeImageButton = prevTimeImageButton;
    this.seekBarTime = seekBarTime;
    this.textViewTime = textViewTime;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMainBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater neither attaches the root nor gives it layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_main, parent, false);
    // If attachToParent is true and parent is null, this fails, because the root is added to
    // parent directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMainBinding bind(@NonNull View rootView) {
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

      // Cast rather than looked up, because findChildViewById searches only below the root; a root
      // of another class throws ClassCastException.
      LinearLayout mainLayout = (LinearLayout) rootView;

      id = R.id.nextTimeImageButton;
      ClickableImageButton nextTimeImageButton = ViewBindings.findChildViewById(rootView, id);
      if (nextTimeImageButton == null) {
        break missingId;
      }

      // Checked after nextTimeImageButton, so when both buttons are missing the message names
      // nextTimeImageButton.
      id = R.id.prevTimeImageButton;
      ClickableImageButton prevTimeImageButton = ViewBindings.findChildViewById(rootView, id);
      if (prevTimeImageButton == null) {
        break missingId;
      }

      id = R.id.seekBarTime;
      SeekBar seekBarTime = ViewBindings.findChildViewById(rootView, id);
      if (seekBarTime == null) {
        break missingId;
      }

      id = R.id.textViewTime;
      TextView textViewTime = ViewBindings.findChildViewById(rootView, id);
      if (textViewTime == null) {
        break missingId;
      }

      // mainLayout and the cast root passed first are the same object, so the mainLayout field and
      // getRoot return the same view.
      return new FragmentMainBinding((LinearLayout) rootView, WorldImageView, adView, mainLayout,
          nextTimeImageButton, prevTimeImageButton, seekBarTime, textViewTime);
    }
    // Reached only through a break; getResourceName gives the ID's full package:type/name form,
    // which is what the message shows.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
