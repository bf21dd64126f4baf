/*
 * Adds date browsing to UpdateableFragment. A seek bar covers the days of the current year, and
 * previous and next buttons step one day while held. Each change stops the minute timer, moves the
 * shared DataModel's date, and refreshes the fields.
 */
package com.welbelia.daynight;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Calendar;

public class UpdateableDateBrowserFragment extends UpdateableFragment {
    TextView mDateView;
    private SeekBar mDateSeekBar;

    private final DateFormat mDateFormat = DateFormat.getDateInstance(DateFormat.FULL);

    /**
     * Moves the model's date by deltaDays (negative goes back) and refreshes without redrawing the
     * map. The minute timer stays stopped unless the model reports isCurrentTimeUnchanged.
     */
    private void UpdateCurrentDate(int deltaDays) {
        stopUpdateTimer();

        DataModel dataModel = DataModel.getDataModel();
        dataModel.currentDateTimeAddDays(deltaDays);
        updateFields(false);

        if (dataModel.isCurrentTimeUnchanged()) {
            startUpdateTimer();
        }
    }

    /**
     * Syncs the seek bar and date label to the model. Both range and position are zero-based. In a
     * 366-day year the max is 365, and 1 February, day 32, maps to progress 31.
     */
    void UpdateDateSeekBar() {
        DataModel dataModel = DataModel.getDataModel();
        // Setup date seek bar
        int maxBarDays = dataModel.getCurrentDateTimeUTC().getActualMaximum(Calendar.DAY_OF_YEAR);
        // The max is recomputed on each call because the number of days in the year can change
        // when the date moves into another year.
        mDateSeekBar.setMax(maxBarDays - 1);
        mDateSeekBar.setProgress(dataModel.getCurrentDateTimeUTC().get(Calendar.DAY_OF_YEAR) - 1);

        // Format day and display
        mDateView.setText(mDateFormat.format(dataModel.getCurrentDateTimeUTC().getTime()));
    }

    @SuppressLint("ClickableViewAccessibility")
    void initViews(View v) {
        // Initialize date views
        mDateView = v.findViewById(R.id.textViewDate);
        mDateSeekBar = v.findViewById(R.id.seekBarDate);
        View prevDateButton = v.findViewById(R.id.prevDateImageButton);
        View nextDateButton = v.findViewById(R.id.nextDateImageButton);

        // Setup a listener for a changed day of year
        mDateSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress set from code, as in UpdateDateSeekBar, is ignored here, which stops
                // the listener from feeding back into itself.
                if (fromUser) {
                    stopUpdateTimer();

                    // Seek bar progress starts at 0, the day passed on starts at 1
                    DataModel.getDataModel().currentDateTimeSetDays(progress + 1);

                    UpdateDateSeekBar();
                    updateFields(false);
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // The map is only redrawn when the drag ends; during the drag, updates skip it.
            public void onStopTrackingTouch(SeekBar seekBar) {
                updateFields(true);
            }
        });

        // Setup a listener for repeat to move to previous or next date
        prevDateButton.setOnTouchListener(new RepeatListener(400, 100, view -> UpdateCurrentDate(-1)));
        nextDateButton.setOnTouchListener(new RepeatListener(400, 100, view -> UpdateCurrentDate(1)));
    }
}
