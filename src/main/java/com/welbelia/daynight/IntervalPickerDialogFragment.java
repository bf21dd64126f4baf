/*
 * Dialog that lets the user pick an interval as a number plus a unit, hours or days, and reports
 * it in hours. The interval lives in mIntervalValueHours and the unit in mIntervalUnit.
 * setIntervalValue should be called before the view is created, because onCreateView builds both
 * pickers from these fields. Changing the number updates the hour total and switches the unit
 * label between singular and plural. Changing the unit resets the total to one unit and rebuilds
 * the number picker's range. OK passes the hour total to the listener and closes the dialog;
 * Cancel only closes it.
 */
package com.welbelia.daynight;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import androidx.fragment.app.DialogFragment;

public class IntervalPickerDialogFragment extends DialogFragment {

    public interface IntervalChangedListener {
        void onIntervalChanged(int intervalHours);
    }

    enum IntervalUnit {
        Hours,
        Days
    }

    private IntervalUnit mIntervalUnit = IntervalUnit.Hours;
    private int mIntervalValueHours = 0;

    private IntervalChangedListener mIntervalChangedListener;

    private NumberPicker mIntervalPicker;
    private NumberPicker mIntervalUnitPicker;

    /**
     * Converts hours to the number shown for the current unit; integer division drops any
     * remainder, e.g. 30 hours in days shows 1 and 72 shows 3.
     */
    private int getIntervalPickerValueForInterval(int intervalValueHours){
        return mIntervalUnit==IntervalUnit.Hours ? intervalValueHours : intervalValueHours / 24;
    }

    private void updateIntervalUnitPicker(){
        // Unit value 1 means Days and 2 means Hours, and displayed labels are indexed from the
        // minimum, so each label array must list the days label first.
        int minUnitPickerValue=1;
        int maxUnitPickerValue=2;
        mIntervalUnitPicker.setMinValue(minUnitPickerValue);
        mIntervalUnitPicker.setMaxValue(maxUnitPickerValue);
        updateIntervalUnits();

        mIntervalUnitPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                if(oldVal!=newVal) {
                    mIntervalUnit=(newVal==1) ? IntervalUnit.Days : IntervalUnit.Hours;
                    // Switching unit resets the interval to exactly one of the new unit, 24 or 1
                    // hours.
                    mIntervalValueHours=(mIntervalUnit==IntervalUnit.Days) ? 24 : 1;
                    updateIntervalValuePicker();
                    updateIntervalUnits();
                }
            }
        });
        mIntervalUnitPicker.setValue(mIntervalUnit==IntervalUnit.Days ? 1 : 2);
    }

    private void updateIntervalUnits() {
        int unitsArrayId=R.array.units_singular_array;
        if(mIntervalUnit==IntervalUnit.Days) {
            // The singular label is used only for exactly one unit: 24 hours shown as days, or 1
            // hour shown as hours.
            if(mIntervalValueHours!=24) {
                unitsArrayId=R.array.units_plural_array;
            }
        } else {
            if(mIntervalValueHours!=1) {
                unitsArrayId=R.array.units_plural_array;
            }
        }
        mIntervalUnitPicker.setDisplayedValues(getResources().getStringArray(unitsArrayId));
    }

    private void updateIntervalValuePicker() {
        int minIntervalPickerValue=1;
        // Days allow 1 to 60 and hours 1 to 23, so 24 hours or more can only be shown in days.
        int maxIntervalPickerValue=60;
        if(mIntervalUnit==IntervalUnit.Hours) {
            maxIntervalPickerValue=23;
        }
        mIntervalPicker.setMinValue(minIntervalPickerValue);
        mIntervalPicker.setMaxValue(maxIntervalPickerValue);
        mIntervalPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                // Converts the picked number back to hours, e.g. 5 days gives 120.
                mIntervalValueHours = newVal * (mIntervalUnit == IntervalUnit.Hours ? 1 : 24);
                updateIntervalUnits();
            }
        });
        mIntervalPicker.setValue(getIntervalPickerValueForInterval(mIntervalValueHours));
    }

    public IntervalPickerDialogFragment() {
        // Empty constructor is required for DialogFragment
        // Make sure not to add arguments to the constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_interval_picker_dialog, container, false);

        mIntervalPicker=view.findViewById(R.id.interval_value_picker);
        mIntervalUnitPicker=view.findViewById(R.id.interval_unit_picker);

        updateIntervalValuePicker();
        updateIntervalUnitPicker();

        view.findViewById(R.id.button_cancel).setOnClickListener((View v) ->
        {
            dismiss();
        });

        view.findViewById(R.id.button_ok).setOnClickListener((View v) ->
        {
            if(mIntervalChangedListener!=null) {
                mIntervalChangedListener.onIntervalChanged(mIntervalValueHours);
            }
            dismiss();
        });

        return view;
    }

    void setIntervalChangedListener(IntervalChangedListener listener) {
        mIntervalChangedListener=listener;
    }

    void setIntervalValue(int value){
        mIntervalValueHours=value;
        // Values of 24 or more select days and smaller ones hours, e.g. 24 shows as 1 day and 23
        // stays 23 hours.
        mIntervalUnit=mIntervalValueHours<24 ? IntervalUnit.Hours : IntervalUnit.Days;
    }
}
