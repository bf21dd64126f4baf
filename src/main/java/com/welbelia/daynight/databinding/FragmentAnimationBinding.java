/*
 * Holds typed references to the views of the animation screen's layout, so callers use fields
 * instead of looking each view up by ID. Instances come only from the static factories. inflate
 * builds the view tree from the layout resource and passes its root to bind. bind finds each
 * required view beneath that root and throws with the resource name of the first one it cannot
 * find. The root LinearLayout serves as both the animation field and the value of getRoot.
 */
package com.welbelia.daynight.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.google.android.gms.ads.AdView;
import com.welbelia.daynight.R;
import com.welbelia.daynight.TouchImageView;

/**
 * All fields are final and set once by the private constructor, so a new view tree needs a new
 * binding from bind or inflate.
 */
public final class FragmentAnimationBinding {
  /**
   * Top view of the inflated tree, kept private and returned by getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RadioGroup GIFResolution;

  @NonNull
  public final RadioButton GIFResolutionLarge;

  @NonNull
  public final RadioButton GIFResolutionMedium;

  @NonNull
  public final RadioButton GIFResolutionSmall;

  /**
   * Instance of the app's TouchImageView class; the binding only stores it and does no setup
   * beyond the lookup.
   */
  @NonNull
  public final TouchImageView WorldImageView;

  /**
   * Google Mobile Ads banner; the binding finds it but loads no ad, so that is left to callers.
   */
  @NonNull
  public final AdView adView;

  /**
   * Same object as rootView, because bind assigns the root itself here rather than searching for
   * it.
   */
  @NonNull
  public final LinearLayout animation;

  @NonNull
  public final LinearLayout animationButtons;

  @NonNull
  public final ScrollView animationSettings;

  @NonNull
  public final TextView approxFileSize;

  @NonNull
  public final Button cancelAnimationCreation;

  @NonNull
  public final Button cancelCreateGIF;

  @NonNull
  public final ImageButton createAnimatedGIF;

  @NonNull
  public final Button createGIF;

  @NonNull
  public final LinearLayout createGIFButtons;

  /**
   * Declared as a plain View, so only View methods are available on it without a cast.
   */
  @NonNull
  public final View createGIFLayout;

  @NonNull
  public final EditText endDate;

  @NonNull
  public final EditText endTime;

  @NonNull
  public final RadioButton localTimeZone;

  @NonNull
  public final LinearLayout mapAndConfig;

  @NonNull
  public final RelativeLayout mapLayout;

  @NonNull
  public final Button pauseAnimation;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final LinearLayout progressBarLayout;

  @NonNull
  public final TextView progressValue;

  @NonNull
  public final CheckBox repeatGIF;

  @NonNull
  public final CheckBox showDateCB;

  @NonNull
  public final CheckBox showTimeCB;

  @NonNull
  public final Button startAnimation;

  @NonNull
  public final EditText startDate;

  @NonNull
  public final EditText startTime;

  @NonNull
  public final EditText stepDuration;

  @NonNull
  public final EditText stepInterval;

  @NonNull
  public final TextView textViewDateTime;

  @NonNull
  public final RadioGroup timeZoneRadioGroup;

  @NonNull
  public final RadioButton timeZoneUTC;

  private FragmentAnimationBinding(@NonNull LinearLayout rootView, @NonNull RadioGroup GIFResolution,
      @NonNull RadioButton GIFResolutionLarge, @NonNull RadioButton GIFResolutionMedium,
      @NonNull RadioButton GIFResolutionSmall, @NonNull TouchImageView WorldImageView,
      @NonNull AdView adView, @NonNull LinearLayout animation,
      @NonNull LinearLayout animationButtons, @NonNull ScrollView animationSettings,
      @NonNull TextView approxFileSize, @NonNull Button cancelAnimationCreation,
      @NonNull Button cancelCreateGIF, @NonNull ImageButton createAnimatedGIF,
      @NonNull Button createGIF, @NonNull LinearLayout createGIFButtons,
      @NonNull View createGIFLayout, @NonNull EditText endDate, @NonNull EditText endTime,
      @NonNull RadioButton localTimeZone, @NonNull LinearLayout mapAndConfig,
      @NonNull RelativeLayout mapLayout, @NonNull Button pauseAnimation,
      @NonNull ProgressBar progressBar, @NonNull LinearLayout progressBarLayout,
      @NonNull TextView progressValue, @NonNull CheckBox repeatGIF, @NonNull CheckBox showDateCB,
      @NonNull CheckBox showTimeCB, @NonNull Button startAnimation, @NonNull EditText startDate,
      @NonNull EditText startTime, @NonNull EditText stepDuration, @NonNull EditText stepInterval,
      @NonNull TextView textViewDateTime, @NonNull RadioGroup timeZoneRadioGroup,
      @NonNull RadioButton timeZoneUTC) {
    this.rootView = rootView;
    this.GIFResolution = GIFResolution;
    this.GIFResolutionLarge = GIFResolutionLarge;
    this.GIFResolutionMedium = GIFResolutionMedium;
    this.GIFResolutionSmall = GIFResolutionSmall;
    this.WorldImageView = WorldImageView;
    this.adView = adView;
    this.animation = animation;
    this.animationButtons = animationButtons;
    this.animationSettings = animationSettings;
    this.approxFileSize = approxFileSize;
    this.cancelAnimationCreation = cancelAnimationCreation;
    this.cancelCreateGIF = cancelCreateGIF;
    this.createAnimatedGIF = createAnimatedGIF;
    this.createGIF = createGIF;
    this.createGIFButtons = createGIFButtons;
    this.createGIFLayout = createGIFLayout;
    this.endDate = endDate;
    this.endTime = endTime;
    this.localTimeZone = localTimeZone;
    this.mapAndConfig = mapAndConfig;
    this.mapLayout = mapLayout;
    this.pauseAnimation = pauseAnimation;
    this.progressBar = progressBar;
    this.progressBarLayout = progressBarLayout;
    this.progressValue = progressValue;
    this.repeatGIF = repeatGIF;
    this.showDateCB = showDateCB;
    this.showTimeCB = showTimeCB;
    this.startAnimation = startAnimation;
    this.startDate = startDate;
    this.startTime = startTime;
    this.stepDuration = stepDuration;
    this.stepInterval = stepInterval;
    this.textViewDateTime = textViewDateTime;
    this.timeZoneRadioGroup = timeZoneRadioGroup;
    this.timeZoneUTC = timeZoneUTC;
  }

  /**
   * Returns the top of the tree, the view to hand to a fragment or container; it is the same
   * LinearLayout as the animation field.
   */
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the inflater neither attaches the root nor gives it layout params.
   */
  @NonNull
  public static FragmentAnimationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Builds this layout's view tree and binds it. If attachToParent is true, parent must not be
   * null, because the root is added to it directly.
   */
  @NonNull
  public static FragmentAnimationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater make the root's layout params suit that container. Attach
    // stays false, so the call returns the layout's own root rather than parent.
    View root = inflater.inflate(R.layout.fragment_animation, parent, false);
    // Attaching by hand after inflation keeps the bound root the layout's LinearLayout. Letting
    // the inflater attach would return parent instead.
    if (attachToParent) {
      parent.addView(root);
    }
    // A missing view throws here, after the root may already have been added to parent.
    return bind(root);
  }

  /**
   * Looks up every required view in a fixed order and builds the binding only if all are found.
   * Otherwise it throws NullPointerException naming the first absent ID in that order. For
   * example, if both endDate and endTime are missing, the message names endDate: its lookup runs
   * first and the break skips the rest.
   */
  @NonNull
  public static FragmentAnimationBinding bind(@NonNull View rootView) {
    // Set before each lookup, so when a check fails and the block is left it still holds the ID
    // that was not found.
    int id;
    // Each failed check breaks out of this labeled block to the throw after it; the only normal
    // exit is the return inside.
    missingId: {
      id = R.id.GIFResolution;
      // findChildViewById searches the root's descendants and returns null when no view has the
      // ID. Its result is cast to the declared type, so a view of another class under this ID
      // throws ClassCastException instead.
      RadioGroup GIFResolution = ViewBindings.findChildViewById(rootView, id);
      if (GIFResolution == null) {
        break missingId;
      }

      id = R.id.GIFResolutionLarge;
      RadioButton GIFResolutionLarge = ViewBindings.findChildViewById(rootView, id);
      if (GIFResolutionLarge == null) {
        break missingId;
      }

      id = R.id.GIFResolutionMedium;
      RadioButton GIFResolutionMedium = ViewBindings.findChildViewById(rootView, id);
      if (GIFResolutionMedium == null) {
        break missingId;
      }

      id = R.id.GIFResolutionSmall;
      RadioButton GIFResolutionSmall = ViewBindings.findChildViewById(rootView, id);
      if (GIFResolutionSmall == null) {
        break missingId;
      }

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

      // findChildViewById only searches below the root, so the root is cast here instead of looked
      // up. id is left unchanged because no lookup happens. A root that is not a LinearLayout
      // throws ClassCastException.
      LinearLayout animation = (LinearLayout) rootView;

      id = R.id.animation_buttons;
      LinearLayout animationButtons = ViewBindings.findChildViewById(rootView, id);
      if (animationButtons == null) {
        break missingId;
      }

      id = R.id.animation_settings;
      ScrollView animationSettings = ViewBindings.findChildViewById(rootView, id);
      if (animationSettings == null) {
        break missingId;
      }

      id = R.id.approxFileSize;
      TextView approxFileSize = ViewBindings.findChildViewById(rootView, id);
      if (approxFileSize == null) {
        break missingId;
      }

      id = R.id.cancelAnimationCreation;
      Button cancelAnimationCreation = ViewBindings.findChildViewById(rootView, id);
      if (cancelAnimationCreation == null) {
        break missingId;
      }

      id = R.id.cancelCreateGIF;
      Button cancelCreateGIF = ViewBindings.findChildViewById(rootView, id);
      if (cancelCreateGIF == null) {
        break missingId;
      }

      id = R.id.createAnimatedGIF;
      ImageButton createAnimatedGIF = ViewBindings.findChildViewById(rootView, id);
      if (createAnimatedGIF == null) {
        break missingId;
      }

      id = R.id.createGIF;
      Button createGIF = ViewBindings.findChildViewById(rootView, id);
      if (createGIF == null) {
        break missingId;
      }

      id = R.id.create_GIF_buttons;
      LinearLayout createGIFButtons = ViewBindings.findChildViewById(rootView, id);
      if (createGIFButtons == null) {
        break missingId;
      }

      id = R.id.createGIFLayout;
      // Looked up as a plain View, so a view of any class under this ID passes the check.
      View createGIFLayout = ViewBindings.findChildViewById(rootView, id);
      if (createGIFLayout == null) {
        break missingId;
      }

      id = R.id.endDate;
      EditText endDate = ViewBindings.findChildViewById(rootView, id);
      if (endDate == null) {
        break missingId;
      }

      id = R.id.endTime;
      EditText endTime = ViewBindings.findChildViewById(rootView, id);
      if (endTime == null) {
        break missingId;
      }

      id = R.id.localTimeZone;
      RadioButton localTimeZone = ViewBindings.findChildViewById(rootView, id);
      if (localTimeZone == null) {
        break missingId;
      }

      id = R.id.map_and_config;
      LinearLayout mapAndConfig = ViewBindings.findChildViewById(rootView, id);
      if (mapAndConfig == null) {
        break missingId;
      }

      id = R.id.map_layout;
      RelativeLayout mapLayout = ViewBindings.findChildViewById(rootView, id);
      if (mapLayout == null) {
        break missingId;
      }

      id = R.id.pauseAnimation;
      Button pauseAnimation = ViewBindings.findChildViewById(rootView, id);
      if (pauseAnimation == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.progressBarLayout;
      LinearLayout progressBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (progressBarLayout == null) {
        break missingId;
      }

      id = R.id.progressValue;
      TextView progressValue = ViewBindings.findChildViewById(rootView, id);
      if (progressValue == null) {
        break missingId;
      }

      id = R.id.repeatGIF;
      CheckBox repeatGIF = ViewBindings.findChildViewById(rootView, id);
      if (repeatGIF == null) {
        break missingId;
      }

      id = R.id.showDateCB;
      CheckBox showDateCB = ViewBindings.findChildViewById(rootView, id);
      if (showDateCB == null) {
        break missingId;
      }

      id = R.id.showTimeCB;
      CheckBox showTimeCB = ViewBindings.findChildViewById(rootView, id);
      if (showTimeCB == null) {
        break missingId;
      }

      id = R.id.startAnimation;
      Button startAnimation = ViewBindings.findChildViewById(rootView, id);
      if (startAnimation == null) {
        break missingId;
      }

      id = R.id.startDate;
      EditText startDate = ViewBindings.findChildViewById(rootView, id);
      if (startDate == null) {
        break missingId;
      }

      id = R.id.startTime;
      EditText startTime = ViewBindings.findChildViewById(rootView, id);
      if (startTime == null) {
        break missingId;
      }

      id = R.id.stepDuration;
      EditText stepDuration = ViewBindings.findChildViewById(rootView, id);
      if (stepDuration == null) {
        break missingId;
      }

      id = R.id.stepInterval;
      EditText stepInterval = ViewBindings.findChildViewById(rootView, id);
      if (stepInterval == null) {
        break missingId;
      }

      id = R.id.textViewDateTime;
      TextView textViewDateTime = ViewBindings.findChildViewById(rootView, id);
      if (textViewDateTime == null) {
        break missingId;
      }

      id = R.id.timeZoneRadioGroup;
      RadioGroup timeZoneRadioGroup = ViewBindings.findChildViewById(rootView, id);
      if (timeZoneRadioGroup == null) {
        break missingId;
      }

      id = R.id.timeZoneUTC;
      RadioButton timeZoneUTC = ViewBindings.findChildViewById(rootView, id);
      if (timeZoneUTC == null) {
        break missingId;
      }

      // The root is cast again for the rootView field, so rootView and animation are the same
      // object.
      return new FragmentAnimationBinding((LinearLayout) rootView, GIFResolution, GIFResolutionLarge,
          GIFResolutionMedium, GIFResolutionSmall, WorldImageView, adView, animation,
          animationButtons, animationSettings, approxFileSize, cancelAnimationCreation,
          cancelCreateGIF, createAnimatedGIF, createGIF, createGIFButtons, createGIFLayout, endDate,
          endTime, localTimeZone, mapAndConfig, mapLayout, pauseAnimation, progressBar,
          progressBarLayout, progressValue, repeatGIF, showDateCB, showTimeCB, startAnimation,
          startDate, startTime, stepDuration, stepInterval, textViewDateTime, timeZoneRadioGroup,
          timeZoneUTC);
    }
    // Reached only through a break. getResourceName turns the numeric ID into its
    // package:type/name form for the message, and throws Resources.NotFoundException if the ID is
    // not a known resource.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown instead of returning a partial binding, so callers never receive a binding with a
    // null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
