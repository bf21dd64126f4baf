/*
 * Shows the maximized day/night map with a time-of-day seek bar and previous/next minute buttons,
 * and all of them edit the time held by the shared DataModel singleton. Any change a user makes
 * writes the model first, then refreshes through updateFields, which redraws the image and syncs
 * the seek bar and time text. User changes stop the base class's update timer. The buttons restart
 * it only when the model reports the time as unchanged, and now() restarts it directly.
 */
package com.welbelia.daynight;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.welbelia.daynight.databinding.FragmentMainBinding;

import java.text.DateFormat;
import java.util.Calendar;

/**
 * Fragment to display maximized day/night world map
 */
public class DayNightFragment extends UpdateableDateBrowserFragment {

    /**
     * Assigned in onCreateView; every method that touches views assumes that has happened.
     */
    private FragmentMainBinding binding;

    /**
     * Follows the system 12/24-hour setting. It stays null when no activity exists at creation,
     * and then UpdateTimeField writes nothing.
     */
    private DateFormat mTimeFormat;

    /**
     * Set and cleared around the synchronous image update in updateDayNightImage.
     */
    private boolean mIsUpdating;

    /**
     * Each press or repeat shifts the model time by minutesDelta, e.g. -1 for the previous button,
     * and refreshes without forcing a map rebuild.
     */
    private void UpdateCurrentTime(int minutesDelta) {
        stopUpdateTimer();
        DataModel data = DataModel.getDataModel();
        data.currentDateTimeAddMinutes(minutesDelta);
        UpdateTimeField();
        updateFields(false);

        if (data.isCurrentTimeUnchanged())
            startUpdateTimer();
    }

    /**
     * Text is black on a white background and white on any other color. The method returns early
     * while the fragment is detached.
     */
    private void updateColors() {
        Context context = getContext();
        if (context == null)
            return;
        int backgroundColor = DataModel.getDataModel().getMainScreenBackground(context);
        Activity activity = getActivity();
        if (activity != null) {
            binding.mainLayout.setBackgroundColor(backgroundColor);
            int color = backgroundColor == Color.WHITE ? Color.BLACK : Color.WHITE;
            binding.textViewTime.setTextColor(color);
            mDateView.setTextColor(color);
            Window window = activity.getWindow();
            // Navigation bar color only takes effect while the window draws the system bar
            // backgrounds.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setNavigationBarColor(Color.BLACK);
        }
    }

    private void updateDayNightImage(boolean updateMap) {
        // A non-forced update is skipped while one is in progress. A forced update
        // (updateMap) always runs.
        if (!mIsUpdating || updateMap) { // force update if necessary
            mIsUpdating = true;
            Bitmap bitmap = DataModel.getDataModel().updateDayNightImage(getContext(), updateMap);
            binding.WorldImageView.setImageBitmap(bitmap);
            mIsUpdating = false;
        }
    }

    /**
     * Progress is minutes since local midnight: 14:35 gives 14*60+35 = 875. Writing only on a
     * change or an empty text field means the first call fills the time text.
     */
    private void UpdateSeekBars() {
        UpdateDateSeekBar();

        Calendar dateTime = DataModel.getDataModel().getCurrentDateTimeLocal();
        int progress = dateTime.get(Calendar.HOUR_OF_DAY) * 60 + dateTime.get(Calendar.MINUTE);

        if (binding.seekBarTime.getProgress() != progress
                || binding.textViewTime.getText().length() == 0) {
            binding.seekBarTime.setProgress(progress);
            UpdateTimeField();
        }
    }

    private void UpdateTimeField() {
        if (mTimeFormat != null) {
            // Only the instant is used, so the text shows the time in the formatter's time zone,
            // not UTC.
            Calendar dateTime = DataModel.getDataModel().getCurrentDateTimeUTC();
            binding.textViewTime.setText(mTimeFormat.format(dateTime.getTime()));
        }
    }

    /**
     * Does not refresh the views itself; callers or the timer do that.
     */
    public void now() {
        DataModel.getDataModel().now();
        startUpdateTimer();
    }

    /**
     * Only hour and minute are replaced, so the date stays the same. Only the text is updated; the
     * caller refreshes the map.
     */
    private void setCurrentTime(int hour, int minute) {
        DataModel model = DataModel.getDataModel();
        Calendar now = model.getCurrentDateTimeLocal();
        now.set(Calendar.HOUR_OF_DAY, hour);
        now.set(Calendar.MINUTE, minute);
        model.setCurrentDateTimeLocal(now);
        UpdateTimeField();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        binding = FragmentMainBinding.inflate(inflater, container, false);
        LinearLayout root = binding.getRoot();
        initViews(root);
        initAds(root);

        Context context = getActivity();
        if (context != null) {
            // Uses the application context.
            mTimeFormat = android.text.format.DateFormat.getTimeFormat(context.getApplicationContext());
        }

        mIsUpdating = false;

        DataModel dataModel = DataModel.getDataModel();
        // The view gets the model's image and config before the first refresh draws into it.
        binding.WorldImageView.setDayNightImage(dataModel.getDayNightImage(), dataModel.getImageConfig());
        updateDayNightImage(false);

        // A maximum of 1439 gives one position per minute of the day, 0 to 23:59.
        binding.seekBarTime.setMax(24 * 60 - 1);
        binding.seekBarTime.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // For example, progress 875 splits into hour 14 and minute 35.
                    int hour = progress / 60;
                    int min = progress - hour * 60;
                    setCurrentTime(hour, min);
                    stopUpdateTimer();
                    // While dragging, the image updates without forcing. Releasing the thumb
                    // forces one final update.
                    updateFields(false);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Releasing the thumb forces one final rebuild of the map.
                updateFields(true);
            }
        });

        // Holding a button keeps stepping the time one minute per repeat.
        binding.prevTimeImageButton.setOnTouchListener(new RepeatListener(400, 100, view -> UpdateCurrentTime(-1)));
        binding.nextTimeImageButton.setOnTouchListener(new RepeatListener(400, 100, view -> UpdateCurrentTime(1)));

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Colors are reapplied on each resume, so a background setting changed while the fragment
        // was paused shows when it returns.
        updateColors();
    }

    @Override
    public void updateFields(boolean updateMap) {
        // The image is refreshed before the seek bars.
        updateDayNightImage(updateMap);
        UpdateSeekBars();
    }
}
