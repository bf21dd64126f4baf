/*
 * Shows a time picker preset to the data model's local current time. When a time is chosen, it
 * writes the hour and minute back into that time and asks MainActivity to refresh its fields
 * without redrawing the map.
 */
package com.welbelia.daynight;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        DataModel dataModel = DataModel.getDataModel();
        // Only hour and minute are taken, so the dialog never changes the date.
        Calendar currentTime = dataModel.getCurrentDateTimeLocal();
        int hourOfDay = currentTime.get(Calendar.HOUR_OF_DAY);
        int minute = currentTime.get(Calendar.MINUTE);

        return new TimePickerDialog(getActivity(),
                this,
                hourOfDay,
                minute,
                DateFormat.is24HourFormat(getActivity()));
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        DataModel dataModel = DataModel.getDataModel();
        Calendar currentTime = dataModel.getCurrentDateTimeLocal();
        // The date, seconds and time zone of the stored local time are kept; only hour and minute
        // are replaced.
        currentTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
        currentTime.set(Calendar.MINUTE, minute);
        dataModel.setCurrentDateTimeLocal(currentTime);

        // The cast assumes the fragment is hosted by MainActivity. A detached fragment returns
        // null, and then no refresh happens.
        MainActivity activity = (MainActivity)getActivity();
        if (activity != null) {
            activity.updateFields(false);
        }
    }
}
