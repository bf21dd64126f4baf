/*
 * Settings screen that shows the shared DataModel and its ImageConfig as check boxes, radio
 * buttons and a text field, and writes user changes back. onCreateView inflates the binding, loads
 * the current values into the controls, and attaches two shared listeners: one for radio buttons
 * and one for check boxes. The radio listener saves after every click and refreshes the widgets.
 * The check box listener only updates values and toggles dependent controls. The update interval
 * typed into the field is read and saved only in onStop.
 */
package com.welbelia.daynight;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.welbelia.daynight.databinding.FragmentSettingsBinding;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Objects;

public class SettingsFragment extends Fragment {
    /**
     * Null until onCreateView runs. Both listeners dereference it directly, so they rely on being
     * attached only to views from this inflated binding.
     */
    @Nullable
    private FragmentSettingsBinding binding;

    public SettingsFragment() {
        // Required empty public constructor
    }

    /**
     * Picks the setting by the clicked view's id, one setter per button. An id not listed here
     * changes nothing but still triggers the save and widget refresh below.
     */
    private final View.OnClickListener radioListener = view -> {
        DataModel data = DataModel.getDataModel();
        int viewId = view.getId();
        if (viewId == R.id.radioTextColorWhite) {
            data.setWidgetTextColor(view.getContext(), Color.WHITE);
        } else if (viewId == R.id.radioTextColorBlack) {
            data.setWidgetTextColor(view.getContext(), Color.BLACK);
        }else if (viewId == R.id.radioTextBackgroundColorTransparent) {
            data.setWidgetTextBackgroundColor(view.getContext(), Color.TRANSPARENT);
        } else if (viewId == R.id.radioTextBackgroundColorWhite) {
            data.setWidgetTextBackgroundColor(view.getContext(), Color.WHITE);
        } else if (viewId == R.id.radioTextBackgroundColorBlack) {
            data.setWidgetTextBackgroundColor(view.getContext(), Color.BLACK);
        }else if (viewId == R.id.radioBackgroundWhite) {
            data.setWidgetBackground(view.getContext(), Color.WHITE);
        } else if (viewId == R.id.radioBackgroundBlack) {
            data.setWidgetBackground(view.getContext(), Color.BLACK);
        } else if (viewId == R.id.radioBackgroundTransparent) {
            data.setWidgetBackground(view.getContext(), Color.TRANSPARENT);
        } else if (viewId == R.id.radioMainScreenBackgroundWhite) {
            data.setMainScreenBackground(view.getContext(), Color.WHITE);
        } else if (viewId == R.id.radioMainScreenBackgroundBlack) {
            data.setMainScreenBackground(view.getContext(), Color.BLACK);
        } else if (viewId == R.id.radioFullScreenBackgroundWhite) {
            data.setFullScreenBackground(view.getContext(), Color.WHITE);
        } else if (viewId == R.id.radioFullScreenBackgroundBlack) {
            data.setFullScreenBackground(view.getContext(), Color.BLACK);
        } else if (viewId == R.id.radioContinousTwilight) {
            data.getImageConfig().setTwilightMode(ImageConfig.TWILIGHT_MODE.CONTINUOUS);
        } else if (viewId == R.id.radioDiscreteTwilight) {
            data.getImageConfig().setTwilightMode(ImageConfig.TWILIGHT_MODE.DISCRETE);
        }
        // Saves after every branch. The widget refresh is skipped when the fragment is detached
        // and getContext returns null, even though the save has already happened.
        data.save();
        var context = getContext();
        if (context != null)
            Helpers.updateWidgets(context.getApplicationContext());
    };
    
    /**
     * Maps each check box id to a setter on ImageConfig or DataModel and keeps dependent controls
     * enabled or disabled to match. It makes no save call itself.
     */
    private final View.OnClickListener checkBoxOnclick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            boolean checked = ((CheckBox) view).isChecked();
            DataModel data = DataModel.getDataModel();
            ImageConfig config = data.getImageConfig();
            int viewId = view.getId();
            if (viewId == R.id.showSunCheckBox) {
                config.setShowSunPosition(checked);
            } else if (viewId == R.id.showMoonCheckBox) {
                config.setShowMoonPosition(checked);
                // The moon phase box can only be used while the moon position is shown.
                binding.showMoonPhaseCheckBox.setEnabled(checked);
            } else if (viewId == R.id.showMoonPhaseCheckBox) {
                config.setShowMoonPhase(checked);
            } else if (viewId == R.id.showDateTimeCheckBox) {
                data.setShowDateTimeFullScreen(checked);
            } else if (viewId == R.id.centerMapCheckBox) {
                config.setCenterMap(checked);
            } else if (viewId == R.id.keepScreenOnCheckBox) {
                data.setKeepScreenOn(checked);
            } else if (viewId == R.id.showCurrentPlaceCheckBox) {
                config.setShowCurrentPlace(checked);
                // Location is requested only when the option is being switched on and the config
                // has no valid position yet. GPS starts only if checkAndInitLocationServices
                // returns true for the activity.
                if (checked && !config.hasValidPosition()) {
                    if (data.checkAndInitLocationServices(getActivity()))
                        data.startGPS(getContext());
                }
            } else if (viewId == R.id.showTwilightCheckBox) {
                config.setShowTwilight(checked);
                // Enables the twilight mode radios only while twilight is shown, the same rule
                // onCreateView applies at startup.
                binding.radioContinousTwilight.setEnabled(checked);
                binding.radioDiscreteTwilight.setEnabled(checked);
            } else if (viewId == R.id.showTropicsCheckBox) {
                // Without the pro version the click is undone: the box is unchecked again, the
                // config keeps its old value, and the upgrade overlay appears. The equator branch
                // below follows the same rule.
                if (data.isProVersion()) {
                    config.setShowTropics(checked);
                } else {
                    ((CheckBox) view).setChecked(false);
                    binding.UpgradeHintOverlay.setVisibility(View.VISIBLE);
                }
            } else if (viewId == R.id.showEquatorCheckBox) {
                if (data.isProVersion()) {
                    config.setShowEquator(checked);
                } else {
                    ((CheckBox) view).setChecked(false);
                    binding.UpgradeHintOverlay.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    /**
     * setChecked set from code does not fire an OnClickListener, so loading the stored value here
     * writes nothing back to the model.
     */
    private void initCheckBox(final CheckBox checkBox, boolean value) {
        checkBox.setChecked(value);
        checkBox.setOnClickListener(checkBoxOnclick);
    }

    /**
     * An empty field, input that fails to parse, or input that parses to zero or less, is clamped
     * to 1 minute. For example "2.7" is stored as 2 because intValue truncates.
     */
    private void CheckAndSaveWidgetUpdateIntervalValue() {
         String input = binding.widgetUpdateIntervalValue.getText().toString();
         int minutes = 0;
         if (input.length() > 0) {
             try {
                 // The default locale's NumberFormat is used, so the decimal separator depends on
                 // the device. parse reads a leading number, so "15abc" gives 15, while "abc"
                 // throws ParseException.
                 Number number = NumberFormat.getInstance().parse(input);
                 Objects.requireNonNull(number);
                 minutes = number.intValue();
             } catch (ParseException e) {
                 // leave minutes as 0
             }
         }
         // set timer to 1 minute minimum:
         if (minutes <= 0) {
             minutes = 1;
         }
         // Nothing is stored when the fragment has no context, so a value typed in that state is
         // lost.
         var context = getContext();
         if (context != null) {
            DataModel data = DataModel.getDataModel();
            data.setWidgetUpdateAlarmMinutes(context, minutes);
            data.save();
         }
    }

    @Override
    public void onStop() {
         super.onStop();
         // The interval field has no listener of its own, so this is the only point where its text
         // reaches the model.
         CheckAndSaveWidgetUpdateIntervalValue();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The binding is assigned before the null check below, so an early return still yields a
        // view, but with no values loaded and no listeners attached.
        binding = FragmentSettingsBinding.inflate(inflater,container, false);
        View root = binding.getRoot();
        var context = this.getContext();
        DataModel data = DataModel.getDataModel();

        if (data == null || context == null)
            return root;

        ImageConfig config = data.getImageConfig();

        initCheckBox(binding.showSunCheckBox, config.isShowSunPosition());
        initCheckBox(binding.showMoonCheckBox, config.isShowMoonPosition());
        initCheckBox(binding.showMoonPhaseCheckBox, config.isShowMoonPhase());
        initCheckBox(binding.showEquatorCheckBox, config.isShowEquator());
        initCheckBox(binding.showTropicsCheckBox, config.isShowTropics());
        initCheckBox(binding.showTwilightCheckBox, config.isShowTwilight());
        initCheckBox(binding.showCurrentPlaceCheckBox, config.isShowCurrentPlace());
        // The date/time and keep-screen-on boxes read from DataModel, while the other boxes read
        // from ImageConfig.
        initCheckBox(binding.showDateTimeCheckBox, data.showDateTimeFullScreen());

        initCheckBox(binding.keepScreenOnCheckBox, data.keepScreenOn());
        initCheckBox(binding.centerMapCheckBox, config.centerMap());

        // The upgrade overlay starts hidden. It appears only after a non-pro user clicks the
        // tropics or equator box.
        binding.UpgradeHintOverlay.setVisibility(View.GONE);
        // The field shows the stored minutes as plain digits. On stop it is parsed back and
        // clamped to at least 1.
        binding.widgetUpdateIntervalValue.setText(String.valueOf(data.getWidgetUpdateAlarmMinutes(context)));

        // Two separate checks: a stored text color other than white or black leaves both radios
        // unchecked.
        if (data.getWidgetTextColor(context) == Color.WHITE)
            binding.radioTextColorWhite.setChecked(true);
        if (data.getWidgetTextColor(context) == Color.BLACK)
            binding.radioTextColorBlack.setChecked(true);
        // A stored color matching no case leaves every radio in the group unchecked. The same
        // holds for the switches below.
        switch (data.getWidgetBackground(context)) {
            case Color.BLACK:
                binding.radioBackgroundBlack.setChecked(true);
                break;
            case Color.WHITE:
                binding.radioBackgroundWhite.setChecked(true);
                break;
            case Color.TRANSPARENT:
                binding.radioBackgroundTransparent.setChecked(true);
                break;
        }
        switch (data.getWidgetTextBackgroundColor(context)) {
            case Color.BLACK:
                binding.radioTextBackgroundColorBlack.setChecked(true);
                break;
            case Color.WHITE:
                binding.radioTextBackgroundColorWhite.setChecked(true);
                break;
            case Color.TRANSPARENT:
                binding.radioTextBackgroundColorTransparent.setChecked(true);
                break;
        }
        binding.radioTextColorWhite.setOnClickListener(radioListener);
        binding.radioTextColorBlack.setOnClickListener(radioListener);
        binding.radioBackgroundTransparent.setOnClickListener(radioListener);
        binding.radioBackgroundWhite.setOnClickListener(radioListener);
        binding.radioBackgroundBlack.setOnClickListener(radioListener);
        binding.radioTextBackgroundColorTransparent.setOnClickListener(radioListener);
        binding.radioTextBackgroundColorWhite.setOnClickListener(radioListener);
        binding.radioTextBackgroundColorBlack.setOnClickListener(radioListener);

        // The main screen and full screen groups offer only black and white, with no transparent
        // case.
        switch (data.getMainScreenBackground(context)) {
            case Color.BLACK:
                binding.radioMainScreenBackgroundBlack.setChecked(true);
                break;
            case Color.WHITE:
                binding.radioMainScreenBackgroundWhite.setChecked(true);
                break;
        }
        binding.radioMainScreenBackgroundWhite.setOnClickListener(radioListener);
        binding.radioMainScreenBackgroundBlack.setOnClickListener(radioListener);

        switch (data.getFullScreenBackground(context)) {
            case Color.BLACK:
                binding.radioFullScreenBackgroundBlack.setChecked(true);
                break;
            case Color.WHITE:
                binding.radioFullScreenBackgroundWhite.setChecked(true);
                break;
        }
        binding.radioFullScreenBackgroundWhite.setOnClickListener(radioListener);
        binding.radioFullScreenBackgroundBlack.setOnClickListener(radioListener);

        // Follows the twilight check box, matching the enable logic in the check box listener.
        binding.radioContinousTwilight.setEnabled(config.isShowTwilight());
        binding.radioDiscreteTwilight.setEnabled(config.isShowTwilight());

        // Each radio is checked only when the stored mode equals its own value.
        binding.radioContinousTwilight.setChecked(config.getTwilightMode() == ImageConfig.TWILIGHT_MODE.CONTINUOUS);
        binding.radioDiscreteTwilight.setChecked(config.getTwilightMode() == ImageConfig.TWILIGHT_MODE.DISCRETE);
        binding.radioContinousTwilight.setOnClickListener(radioListener);
        binding.radioDiscreteTwilight.setOnClickListener(radioListener);

        // Hides the overlay before starting the upgrade screen. Nothing happens if the fragment is
        // no longer attached to an activity.
        binding.upgradeButton.setOnClickListener(v -> {
            Activity activity = getActivity();
            if (activity != null) {
                binding.UpgradeHintOverlay.setVisibility(View.GONE);
                Intent intent = new Intent(activity, UpgradeActivity.class);
                activity.startActivity(intent);
            }
        });

        Activity activity = getActivity();
        if (activity != null) {
            Window window = activity.getWindow();
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for setNavigationBarColor to take
            // effect. Both calls change the hosting activity's whole window, not just this
            // fragment's view.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setNavigationBarColor(Color.BLACK);
        }

        return root;
    }
}
