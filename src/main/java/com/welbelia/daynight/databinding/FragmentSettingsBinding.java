/*
 * Connects the fragment_settings layout to typed references for its check boxes, radio buttons,
 * text fields, button and overlay, so callers need no view lookups of their own. Either inflate
 * overload builds the layout and hands the result to bind, or a caller can pass an already
 * inflated view to bind directly. bind looks up each required child by id and builds the object
 * only when every lookup succeeds, so every public field is non-null and fixed for the life of the
 * binding. A missing view stops the bind with a NullPointerException that names that view's
 * resource id, and no partial binding is returned.
 */
package com.welbelia.daynight.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.welbelia.daynight.R;

public final class FragmentSettingsBinding {
    /**
     * Top view of the layout, kept private and exposed through getRoot; it is the same object bind
     * received, cast to RelativeLayout.
     */
    @NonNull
    private final RelativeLayout rootView;

    /**
     * Each public field holds the view found under the root by the id of the same name; the
     * constructor is reached only after every lookup in bind has succeeded, so none is null, and
     * being final none can be replaced after binding.
     */
    @NonNull
    public final RelativeLayout UpgradeHintOverlay;

    @NonNull
    public final TextView WidgetBackground;

    @NonNull
    public final TextView WidgetTextBackgroundColor;

    @NonNull
    public final TextView WidgetTextColor;

    @NonNull
    public final CheckBox centerMapCheckBox;

    @NonNull
    public final TextView fullScreen;

    @NonNull
    public final CheckBox keepScreenOnCheckBox;

    @NonNull
    public final TextView mainScreen;

    @NonNull
    public final RadioButton radioBackgroundBlack;

    @NonNull
    public final RadioButton radioBackgroundTransparent;

    @NonNull
    public final RadioButton radioBackgroundWhite;

    @NonNull
    public final RadioButton radioContinousTwilight;

    @NonNull
    public final RadioButton radioDiscreteTwilight;

    @NonNull
    public final RadioButton radioFullScreenBackgroundBlack;

    @NonNull
    public final RadioButton radioFullScreenBackgroundWhite;

    @NonNull
    public final RadioGroup radioGroupTwilight;

    @NonNull
    public final RadioButton radioMainScreenBackgroundBlack;

    @NonNull
    public final RadioButton radioMainScreenBackgroundWhite;

    @NonNull
    public final RadioButton radioTextBackgroundColorBlack;

    @NonNull
    public final RadioButton radioTextBackgroundColorTransparent;

    @NonNull
    public final RadioButton radioTextBackgroundColorWhite;

    @NonNull
    public final RadioButton radioTextColorBlack;

    @NonNull
    public final RadioButton radioTextColorWhite;

    @NonNull
    public final TextView screenBackground;

    @NonNull
    public final CheckBox showCurrentPlaceCheckBox;

    @NonNull
    public final CheckBox showDateTimeCheckBox;

    @NonNull
    public final CheckBox showEquatorCheckBox;

    @NonNull
    public final CheckBox showMoonCheckBox;

    @NonNull
    public final CheckBox showMoonPhaseCheckBox;

    @NonNull
    public final CheckBox showSunCheckBox;

    @NonNull
    public final CheckBox showTropicsCheckBox;

    @NonNull
    public final CheckBox showTwilightCheckBox;

    @NonNull
    public final Button upgradeButton;

    /**
     * Label and value are separate views with separate ids, so a layout that lacks either one
     * makes bind fail.
     */
    @NonNull
    public final TextView widgetUpdateIntervalLabel;

    @NonNull
    public final EditText widgetUpdateIntervalValue;

    /**
     * Private, so the only way to get an instance is through bind, which checks every view first.
     * Arguments are matched by position and many share a type, such as the TextViews and
     * RadioButtons, so passing two of them in swapped order still compiles but wires each field to
     * the other's view.
     */
    private FragmentSettingsBinding(@NonNull RelativeLayout rootView,
            @NonNull RelativeLayout UpgradeHintOverlay, @NonNull TextView WidgetBackground,
            @NonNull TextView WidgetTextBackgroundColor, @NonNull TextView WidgetTextColor,
            @NonNull CheckBox centerMapCheckBox, @NonNull TextView fullScreen,
            @NonNull CheckBox keepScreenOnCheckBox, @NonNull TextView mainScreen,
            @NonNull RadioButton radioBackgroundBlack,
            @NonNull RadioButton radioBackgroundTransparent,
            @NonNull RadioButton radioBackgroundWhite, @NonNull RadioButton radioContinousTwilight,
            @NonNull RadioButton radioDiscreteTwilight,
            @NonNull RadioButton radioFullScreenBackgroundBlack,
            @NonNull RadioButton radioFullScreenBackgroundWhite,
            @NonNull RadioGroup radioGroupTwilight,
            @NonNull RadioButton radioMainScreenBackgroundBlack,
            @NonNull RadioButton radioMainScreenBackgroundWhite,
            @NonNull RadioButton radioTextBackgroundColorBlack,
            @NonNull RadioButton radioTextBackgroundColorTransparent,
            @NonNull RadioButton radioTextBackgroundColorWhite,
            @NonNull RadioButton radioTextColorBlack, @NonNull RadioButton radioTextColorWhite,
            @NonNull TextView screenBackground, @NonNull CheckBox showCurrentPlaceCheckBox,
            @NonNull CheckBox showDateTimeCheckBox, @NonNull CheckBox showEquatorCheckBox,
            @NonNull CheckBox showMoonCheckBox, @NonNull CheckBox showMoonPhaseCheckBox,
            @NonNull CheckBox showSunCheckBox, @NonNull CheckBox showTropicsCheckBox,
            @NonNull CheckBox showTwilightCheckBox, @NonNull Button upgradeButton,
            @NonNull TextView widgetUpdateIntervalLabel,
            @NonNull EditText widgetUpdateIntervalValue) {
        // Plain assignments with no checks; the non-null guarantee comes from bind having tested
        // each lookup before calling here.
        this.rootView = rootView;
        this.UpgradeHintOverlay = UpgradeHintOverlay;
        this.WidgetBackground = WidgetBackground;
        this.WidgetTextBackgroundColor = WidgetTextBackgroundColor;
        this.WidgetTextColor = WidgetTextColor;
        this.centerMapCheckBox = centerMapCheckBox;
        this.fullScreen = fullScreen;
        this.keepScreenOnCheckBox = keepScreenOnCheckBox;
        this.mainScreen = mainScreen;
        this.radioBackgroundBlack = radioBackgroundBlack;
        this.radioBackgroundTransparent = radioBackgroundTransparent;
        this.radioBackgroundWhite = radioBackgroundWhite;
        this.radioContinousTwilight = radioContinousTwilight;
        this.radioDiscreteTwilight = radioDiscreteTwilight;
        this.radioFullScreenBackgroundBlack = radioFullScreenBackgroundBlack;
        this.radioFullScreenBackgroundWhite = radioFullScreenBackgroundWhite;
        this.radioGroupTwilight = radioGroupTwilight;
        this.radioMainScreenBackgroundBlack = radioMainScreenBackgroundBlack;
        this.radioMainScreenBackgroundWhite = radioMainScreenBackgroundWhite;
        this.radioTextBackgroundColorBlack = radioTextBackgroundColorBlack;
        this.radioTextBackgroundColorTransparent = radioTextBackgroundColorTransparent;
        this.radioTextBackgroundColorWhite = radioTextBackgroundColorWhite;
        this.radioTextColorBlack = radioTextColorBlack;
        this.radioTextColorWhite = radioTextColorWhite;
        this.screenBackground = screenBackground;
        this.showCurrentPlaceCheckBox = showCurrentPlaceCheckBox;
        this.showDateTimeCheckBox = showDateTimeCheckBox;
        this.showEquatorCheckBox = showEquatorCheckBox;
        this.showMoonCheckBox = showMoonCheckBox;
        this.showMoonPhaseCheckBox = showMoonPhaseCheckBox;
        this.showSunCheckBox = showSunCheckBox;
        this.showTropicsCheckBox = showTropicsCheckBox;
        this.showTwilightCheckBox = showTwilightCheckBox;
        this.upgradeButton = upgradeButton;
        this.widgetUpdateIntervalLabel = widgetUpdateIntervalLabel;
        this.widgetUpdateIntervalValue = widgetUpdateIntervalValue;
    }

    /**
     * Returns the RelativeLayout that bind was given; every view held in the public fields sits
     * somewhere beneath it.
     */
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * Same as the three-argument form with no parent and no attaching. With a null parent the
     * inflater has no parent to build LayoutParams from, so the root's layout_ attributes from the
     * XML are not applied at this point.
     */
    @NonNull
    public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passes parent so the inflater can build LayoutParams for the root from it, but always
        // passes false for attaching: with true, inflate would return parent rather than the
        // layout's own root, and bind needs the root.
        View root = inflater.inflate(R.layout.fragment_settings, parent, false);
        // Attaching happens by hand after inflation, so when attachToParent is true the caller
        // must pass a non-null parent, because addView is called on it directly.
        if (attachToParent) {
            parent.addView(root);
        }
        // The root is added to parent before bind runs, so if a required view is absent the
        // exception is thrown after that add.
        return bind(root);
    }

    /**
     * Works on any view that is already inflated, whether it came from the inflate overloads or
     * from elsewhere. rootView must be a RelativeLayout and must contain a view for every id
     * looked up below; otherwise a NullPointerException naming the first absent id, or a
     * ClassCastException, results.
     */
    @NonNull
    public static FragmentSettingsBinding bind(@NonNull View rootView) {
        // Declared outside the labeled block so the error path after it can still read the id of
        // the lookup that failed.
        int id;
        // The labeled block lets any failed lookup jump straight to the error path below with one
        // break. Each lookup must assign id before calling ViewBindings.findChildViewById, or the
        // message would name the wrong view.
        missingId: {
            // Lookups run in this fixed order and stop at the first null, so when several views
            // are absent only the earliest in this sequence is reported; if both showMoonCheckBox
            // and upgradeButton are absent, the message names showMoonCheckBox.
            id = R.id.UpgradeHintOverlay;
            // findChildViewById returns null when no view with that id is found under rootView.
            // Its result is typed by the local variable, so a view that has the right id but a
            // different class fails with a ClassCastException here rather than taking the break.
            RelativeLayout UpgradeHintOverlay = ViewBindings.findChildViewById(rootView, id);
            if (UpgradeHintOverlay == null) {
                break missingId;
            }

            id = R.id.WidgetBackground;
            TextView WidgetBackground = ViewBindings.findChildViewById(rootView, id);
            if (WidgetBackground == null) {
                break missingId;
            }

            id = R.id.WidgetTextBackgroundColor;
            TextView WidgetTextBackgroundColor = ViewBindings.findChildViewById(rootView, id);
            if (WidgetTextBackgroundColor == null) {
                break missingId;
            }

            id = R.id.WidgetTextColor;
            TextView WidgetTextColor = ViewBindings.findChildViewById(rootView, id);
            if (WidgetTextColor == null) {
                break missingId;
            }

            id = R.id.centerMapCheckBox;
            CheckBox centerMapCheckBox = ViewBindings.findChildViewById(rootView, id);
            if (centerMapCheckBox == null) {
                break missingId;
            }

            id = R.id.fullScreen;
            TextView fullScreen = ViewBindings.findChildViewById(rootView, id);
            if (fullScreen == null) {
                break missingId;
            }

            id = R.id.keepScreenOnCheckBox;
            CheckBox keepScreenOnCheckBox = ViewBindings.findChildViewById(rootView, id);
            if (keepScreenOnCheckBox == null) {
                break missingId;
            }

            id = R.id.mainScreen;
            TextView mainScreen = ViewBindings.findChildViewById(rootView, id);
            if (mainScreen == null) {
                break missingId;
            }

            id = R.id.radioBackgroundBlack;
            RadioButton radioBackgroundBlack = ViewBindings.findChildViewById(rootView, id);
            if (radioBackgroundBlack == null) {
                break missingId;
            }

            id = R.id.radioBackgroundTransparent;
            RadioButton radioBackgroundTransparent = ViewBindings.findChildViewById(rootView, id);
            if (radioBackgroundTransparent == null) {
                break missingId;
            }

            id = R.id.radioBackgroundWhite;
            RadioButton radioBackgroundWhite = ViewBindings.findChildViewById(rootView, id);
            if (radioBackgroundWhite == null) {
                break missingId;
            }

            id = R.id.radioContinousTwilight;
            RadioButton radioContinousTwilight = ViewBindings.findChildViewById(rootView, id);
            if (radioContinousTwilight == null) {
                break missingId;
            }

            id = R.id.radioDiscreteTwilight;
            RadioButton radioDiscreteTwilight = ViewBindings.findChildViewById(rootView, id);
            if (radioDiscreteTwilight == null) {
                break missingId;
            }

            id = R.id.radioFullScreenBackgroundBlack;
            RadioButton radioFullScreenBackgroundBlack =
                    ViewBindings.findChildViewById(rootView, id);
            if (radioFullScreenBackgroundBlack == null) {
                break missingId;
            }

            id = R.id.radioFullScreenBackgroundWhite;
            RadioButton radioFullScreenBackgroundWhite =
                    ViewBindings.findChildViewById(rootView, id);
            if (radioFullScreenBackgroundWhite == null) {
                break missingId;
            }

            id = R.id.radioGroupTwilight;
            RadioGroup radioGroupTwilight = ViewBindings.findChildViewById(rootView, id);
            if (radioGroupTwilight == null) {
                break missingId;
            }

            id = R.id.radioMainScreenBackgroundBlack;
            RadioButton radioMainScreenBackgroundBlack =
                    ViewBindings.findChildViewById(rootView, id);
            if (radioMainScreenBackgroundBlack == null) {
                break missingId;
            }

            id = R.id.radioMainScreenBackgroundWhite;
            RadioButton radioMainScreenBackgroundWhite =
                    ViewBindings.findChildViewById(rootView, id);
            if (radioMainScreenBackgroundWhite == null) {
                break missingId;
            }

            id = R.id.radioTextBackgroundColorBlack;
            RadioButton radioTextBackgroundColorBlack =
                    ViewBindings.findChildViewById(rootView, id);
            if (radioTextBackgroundColorBlack == null) {
                break missingId;
            }

            id = R.id.radioTextBackgroundColorTransparent;
            RadioButton radioTextBackgroundColorTransparent =
                    ViewBindings.findChildViewById(rootView, id);
            if (radioTextBackgroundColorTransparent == null) {
                break missingId;
            }

            id = R.id.radioTextBackgroundColorWhite;
            RadioButton radioTextBackgroundColorWhite =
                    ViewBindings.findChildViewById(rootView, id);
            if (radioTextBackgroundColorWhite == null) {
                break missingId;
            }

            id = R.id.radioTextColorBlack;
            RadioButton radioTextColorBlack = ViewBindings.findChildViewById(rootView, id);
            if (radioTextColorBlack == null) {
                break missingId;
            }

            id = R.id.radioTextColorWhite;
            RadioButton radioTextColorWhite = ViewBindings.findChildViewById(rootView, id);
            if (radioTextColorWhite == null) {
                break missingId;
            }

            id = R.id.screenBackground;
            TextView screenBackground = ViewBindings.findChildViewById(rootView, id);
            if (screenBackground == null) {
                break missingId;
            }

            id = R.id.showCurrentPlaceCheckBox;
            CheckBox showCurrentPlaceCheckBox = ViewBindings.findChildViewById(rootView, id);
            if (showCurrentPlaceCheckBox == null) {
                break missingId;
            }

            id = R.id.showDateTimeCheckBox;
            CheckBox showDateTimeCheckBox = ViewBindings.findChildViewById(rootView, id);
            if (showDateTimeCheckBox == null) {
                break missingId;
            }

            id = R.id.showEquatorCheckBox;
            CheckBox showEquatorCheckBox = ViewBindings.findChildViewById(rootView, id);
            if (showEquatorCheckBox == null) {
                break missingId;
            }

            id = R.id.showMoonCheckBox;
            CheckBox showMoonCheckBox = ViewBindings.findChildViewById(rootView, id);
            if (showMoonCheckBox == null) {
                break missingId;
            }

            id = R.id.showMoonPhaseCheckBox;
            CheckBox showMoonPhaseCheckBox = ViewBindings.findChildViewById(rootView, id);
            if (showMoonPhaseCheckBox == null) {
                break missingId;
            }

            id = R.id.showSunCheckBox;
            CheckBox showSunCheckBox = ViewBindings.findChildViewById(rootView, id);
            if (showSunCheckBox == null) {
                break missingId;
            }

            id = R.id.showTropicsCheckBox;
            CheckBox showTropicsCheckBox = ViewBindings.findChildViewById(rootView, id);
            if (showTropicsCheckBox == null) {
                break missingId;
            }

            id = R.id.showTwilightCheckBox;
            CheckBox showTwilightCheckBox = ViewBindings.findChildViewById(rootView, id);
            if (showTwilightCheckBox == null) {
                break missingId;
            }

            id = R.id.upgradeButton;
            Button upgradeButton = ViewBindings.findChildViewById(rootView, id);
            if (upgradeButton == null) {
                break missingId;
            }

            id = R.id.widgetUpdateIntervalLabel;
            TextView widgetUpdateIntervalLabel = ViewBindings.findChildViewById(rootView, id);
            if (widgetUpdateIntervalLabel == null) {
                break missingId;
            }

            // Last lookup; once it passes, every local view is non-null and control falls through
            // to the constructor call.
            id = R.id.widgetUpdateIntervalValue;
            EditText widgetUpdateIntervalValue = ViewBindings.findChildViewById(rootView, id);
            if (widgetUpdateIntervalValue == null) {
                break missingId;
            }

            // Reached only when every lookup has succeeded. The root is cast to RelativeLayout
            // only here, so a root of another type throws ClassCastException only after all the
            // child views were found. Arguments must stay in the constructor's parameter order.
            return new FragmentSettingsBinding((RelativeLayout) rootView, UpgradeHintOverlay,
                    WidgetBackground, WidgetTextBackgroundColor, WidgetTextColor,
                    centerMapCheckBox, fullScreen, keepScreenOnCheckBox, mainScreen,
                    radioBackgroundBlack, radioBackgroundTransparent, radioBackgroundWhite,
                    radioContinousTwilight, radioDiscreteTwilight, radioFullScreenBackgroundBlack,
                    radioFullScreenBackgroundWhite, radioGroupTwilight,
                    radioMainScreenBackgroundBlack, radioMainScreenBackgroundWhite,
                    radioTextBackgroundColorBlack, radioTextBackgroundColorTransparent,
                    radioTextBackgroundColorWhite, radioTextColorBlack, radioTextColorWhite,
                    screenBackground, showCurrentPlaceCheckBox, showDateTimeCheckBox,
                    showEquatorCheckBox, showMoonCheckBox, showMoonPhaseCheckBox, showSunCheckBox,
                    showTropicsCheckBox, showTwilightCheckBox, upgradeButton,
                    widgetUpdateIntervalLabel, widgetUpdateIntervalValue);
        }
        // Reached only through a break, with id still holding the id whose lookup returned null.
        // getResourceName gives the package:type/entry form, so a layout lacking showSunCheckBox
        // yields a message ending in id/showSunCheckBox.
        String missingId = rootView.getResources().getResourceName(id);
        // Throwing here keeps bind's non-null return; nothing is bound when this point is reached.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
