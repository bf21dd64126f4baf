/*
 * Modal dialog for picking an animation duration from eight fixed choices. The caller sets the
 * current value and a listener before the dialog is shown. onCreateView turns milliseconds into a
 * picker index, and the picker's listener turns the index back into milliseconds. OK passes the
 * result to the listener; cancel dismisses without calling it.
 */
package com.welbelia.daynight;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import androidx.fragment.app.DialogFragment;

/**
 * Fragment to pick animation duration in a modal dialog
 */
public class DurationPickerDialogFragment extends DialogFragment {

    /**
     * May stay null; then OK only dismisses.
     */
    private DurationChangedListener mDurationChangedListener;

    /**
     * The duration in milliseconds that OK reports. It is 0 until setDurationValue is called.
     */
    private int mDurationValueMS = 0;

    /**
     * Receives the chosen duration in milliseconds.
     */
    public interface DurationChangedListener {
        void onDurationChanged(int durationMS);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        View view = inflater.inflate(R.layout.fragment_duration_picker_dialog, container, false);

        NumberPicker picker = view.findViewById(R.id.duration_picker);
        picker.setMinValue(0);
        picker.setMaxValue(7);
        // The label array needs at least eight entries, one for each index 0 to 7, in the same
        // order as the table below.
        picker.setDisplayedValues(getResources().getStringArray(R.array.durations_array));

        picker.setOnValueChangedListener((numberPicker, oldVal, newVal) -> {
            // Indexes 0 to 4 give 100 to 500 in steps of 100; indexes 5, 6 and 7 give 1000, 1500
            // and 2000.
            switch (newVal) {
                case 0:
                    mDurationValueMS = 100;
                    break;
                case 1:
                    mDurationValueMS = 200;
                    break;
                case 2:
                    mDurationValueMS = 300;
                    break;
                case 3:
                    mDurationValueMS = 400;
                    break;
                case 4:
                    mDurationValueMS = 500;
                    break;
                case 5:
                    mDurationValueMS = 1000;
                    break;
                case 6:
                    mDurationValueMS = 1500;
                    break;
                case 7:
                    mDurationValueMS = 2000;
                    break;
            }
        });

        // This must follow the listener setup. A programmatic setValue doesn't call the listener,
        // so mDurationValueMS keeps its incoming value, unless it is zero or not in the table and
        // the picker shows 100 ms for it.
        picker.setValue(getPickerValueForDuration(mDurationValueMS));
        if (picker.getValue() == 0) {
            mDurationValueMS = 100;
        }

        final View cancelButton = view.findViewById(R.id.button_cancel);
        cancelButton.setOnClickListener(v -> dismiss());

        final View okButton = view.findViewById(R.id.button_ok);
        okButton.setOnClickListener(v -> {
            if (mDurationChangedListener != null) {
                mDurationChangedListener.onDurationChanged(mDurationValueMS);
            }
            dismiss();
        });
        return view;
    }

    /**
     * Inverse of the listener's table. An unlisted value such as 750 falls to index 0.
     */
    private int getPickerValueForDuration(int durationMS) {
        int value = 0;
        switch (durationMS) {
            case 0:
            case 100:
                value = 0;
                break;
            case 200:
                value = 1;
                break;
            case 300:
                value = 2;
                break;
            case 400:
                value = 3;
                break;
            case 500:
                value = 4;
                break;
            case 1000:
                value = 5;
                break;
            case 1500:
                value = 6;
                break;
            case 2000:
                value = 7;
                break;
        }
        return value;
    }

    /**
     * Must be set before OK is pressed.
     */
    void setDurationChangedListener(DurationChangedListener durationChangedListener) {
        mDurationChangedListener = durationChangedListener;
    }

    /**
     * Must be called before onCreateView, which reads the value to place the picker.
     */
    void setDurationValue(int durationMS) {
        mDurationValueMS = durationMS;
    }
}
