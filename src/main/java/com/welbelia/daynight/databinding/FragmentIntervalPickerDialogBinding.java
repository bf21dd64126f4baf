/*
 * Gives typed access to the interval picker dialog's layout: two NumberPickers,
 * intervalValuePicker and intervalUnitPicker, plus OK and Cancel buttons in a panel. inflate
 * builds the view tree and passes its root to bind. bind checks that all five child views exist
 * before building the binding, so a returned binding never has a null field. getRoot returns the
 * RelativeLayout root.
 */
package com.welbelia.daynight.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.welbelia.daynight.R;

public final class FragmentIntervalPickerDialogBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button buttonCancel;

  @NonNull
  public final Button buttonOk;

  @NonNull
  public final RelativeLayout buttonPanel;

  /**
   * The two pickers are separate views and the binding does not link their values, so keeping them
   * consistent is up to the code that reads them.
   */
  @NonNull
  public final NumberPicker intervalUnitPicker;

  @NonNull
  public final NumberPicker intervalValuePicker;

  private FragmentIntervalPickerDialogBinding(@NonNull RelativeLayout rootView,
      @NonNull Button buttonCancel, @NonNull Button buttonOk,
      @NonNull RelativeLayout buttonPanel, @NonNull NumberPicker intervalUnitPicker,
      @NonNull NumberPicker intervalValuePicker) {
    this.rootView = rootView;
    this.buttonCancel = buttonCancel;
    this.buttonOk = buttonOk;
    this.buttonPanel = buttonPanel;
    this.intervalUnitPicker = intervalUnitPicker;
    this.intervalValuePicker = intervalValuePicker;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentIntervalPickerDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater neither attaches the root nor gives it layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentIntervalPickerDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_interval_picker_dialog, parent, false);
    if (attachToParent) {
      // If attachToParent is true, parent must not be null, because the root is added to it
      // directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentIntervalPickerDialogBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups run in this order, so if both buttons are missing the error names button_cancel.
      id = R.id.button_cancel;
      Button buttonCancel = ViewBindings.findChildViewById(rootView, id);
      if (buttonCancel == null) {
        break missingId;
      }

      id = R.id.button_ok;
      Button buttonOk = ViewBindings.findChildViewById(rootView, id);
      if (buttonOk == null) {
        break missingId;
      }

      id = R.id.button_panel;
      RelativeLayout buttonPanel = ViewBindings.findChildViewById(rootView, id);
      if (buttonPanel == null) {
        break missingId;
      }

      id = R.id.interval_unit_picker;
      NumberPicker intervalUnitPicker = ViewBindings.findChildViewById(rootView, id);
      if (intervalUnitPicker == null) {
        break missingId;
      }

      id = R.id.interval_value_picker;
      NumberPicker intervalValuePicker = ViewBindings.findChildViewById(rootView, id);
      if (intervalValuePicker == null) {
        break missingId;
      }

      // The root is cast rather than searched for, so a root that is not a RelativeLayout throws
      // ClassCastException here, after all lookups have passed.
      return new FragmentIntervalPickerDialogBinding((RelativeLayout) rootView, buttonCancel,
          buttonOk, buttonPanel, intervalUnitPicker, intervalValuePicker);
    }
    // getResourceName gives the missing ID in full package:type/name form for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
