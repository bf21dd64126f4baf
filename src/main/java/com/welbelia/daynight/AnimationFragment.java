/*
 * Lets the user choose a start and end instant, a step interval in hours and a per-step duration
 * in milliseconds, then plays a day/night world map animation or renders the same range into an
 * animated GIF. Settings are read from the "AnimationConfig" preferences in onCreateView and
 * written back by saveConfig on pause and on every start. Playback runs animate on an AsyncTask
 * worker thread that steps a Calendar through the range, renders each frame through DataModel and
 * posts the bitmap and date text to the main looper. The worker and the UI thread share
 * mStopAnimation, mPausedAnimation, mAnimationRun and mAnimationLoopDate, and a worker keeps going
 * only while its run number is still the latest. GIF creation starts from generateMediaFile: it
 * shows a confirm layout, runs generateGIF on a worker, writes the bytes to a temp file and
 * reports through the given MediaFileHandler.
 */
package com.welbelia.daynight;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.welbelia.daynight.databinding.FragmentAnimationBinding;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Holds the editable range as two Calendars and shows them through two DateFormats. The formats
 * are switched between the default zone and UTC, so only the display changes, never the stored
 * instants.
 */
public class AnimationFragment extends UpdateableFragment {
    public static final String TAG = "AnimationFragment";
    /**
     * Default zone taken when the instance is created. The pickers use its offset at the edited
     * instant, so each edit follows that instant's daylight-saving state.
     */
    private final TimeZone mLocalTimeZone = Calendar.getInstance().getTimeZone();
    /**
     * True from startAnimation until stopAnimation, including while paused. It decides whether the
     * start button stops or starts, and it is saved in the instance state.
     */
    private boolean mIsAnimating;
    /**
     * Set by stopAnimation and read by the worker loop. startAnimation clears it before starting a
     * worker; a worker started with it still set would exit at once.
     */
    private boolean mStopAnimation;
    private boolean mPausedAnimation;
    // Counts the workers started; a worker whose number is no longer the latest stops.
    private int mAnimationRun;
    /**
     * Set by the cancel button and by onPause, cleared when createGIF is pressed. generateGIF
     * checks it between frames, generateMediaFile checks it after encoding, and updateProgress
     * checks it when each post runs.
     */
    private boolean mAnimationCreationCancelled;
    /**
     * Instant of the worker's current frame. A fresh run sets it to a clone of the start, while a
     * resume reuses it, and onSaveInstanceState saves it.
     */
    private Calendar mAnimationLoopDate;
    /**
     * Start and end of the range, both inclusive in the loops. checkDateOrder keeps the start at
     * or before the end after each picker edit.
     */
    private Calendar mStartDateTime;
    private Calendar mEndDateTime;
    private ImageConfig mDayNightImageConfig;
    private DateFormat mLongDateFormat;
    private DateFormat mTimeFormat;
    private boolean useUTC = false;
    /**
     * Set in onResume from the measured render time and subtracted from stepDurationMS to get the
     * worker's sleep per frame.
     */
    private long minTimeBetweenUpdatesMS = 0;
    /**
     * Defaults here match the preference defaults in onCreateView.
     */
    private int stepDurationMS = 200;
    private int stepIntervalHours = 48;
    private FragmentAnimationBinding binding;
    private GIFResolution gifResolution;
    private boolean gifEndlessLoop;

    /**
     * IS_ANIMATING and ANIMATION_LOOP_DATE are Bundle keys; the other keys name entries in the
     * "AnimationConfig" preferences.
     */
    private static final String IS_ANIMATING = "IS_ANIMATING";
    private static final String GIF_RESOLUTION = "GIF_RESOLUTION";
    private static final String GIF_ENDLESS_LOOP = "GIF_ENDLESS_LOOP";
    private static final String START_DATE_TIME = "START_DATE_TIME";
    private static final String END_DATE_TIME = "END_DATE_TIME";
    private static final String ANIMATION_LOOP_DATE = "ANIMATION_LOOP_DATE";
    private static final String STEP_DURATION_MS = "STEP_DURATION_MS";
    private static final String STEP_INTERVAL_H = "STEP_INTERVAL_H";
    private static final String USE_UTC = "USE_UTC";

    /**
     * Stored in the preferences as 0, 1 or 2 through the two converters below.
     */
    public enum GIFResolution {
        SMALL,
        MEDIUM,
        LARGE;

        /**
         * An int outside 0..2 gives null, which the switches on gifResolution in this class cannot
         * take.
         */
        public static GIFResolution fromInteger(int x) {
            switch (x) {
                case 0:
                    return SMALL;
                case 1:
                    return MEDIUM;
                case 2:
                    return LARGE;
            }
            return null;
        }

        /**
         * resolution must not be null, since a switch on a null enum throws NullPointerException.
         * SMALL shares the default branch, so SMALL and any case not listed both give 0.
         */
        public static int toInteger(GIFResolution resolution) {
            switch (resolution) {
                case SMALL:
                default:
                    return 0;
                case MEDIUM:
                    return 1;
                case LARGE:
                    return 2;
            }
        }
    }

    static AnimationFragment newInstance() {
        return new AnimationFragment();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // The rest of the setup runs only when a context is available; otherwise the bare layout
        // is returned with no listeners.
        binding = FragmentAnimationBinding.inflate(inflater, container, false);
        View root = binding.getRoot();

        Context context = getContext();
        if (context != null) {

            // The same preference name is used in saveConfig, so the values saved there are the
            // ones read here.
            final String prefAnimID = "AnimationConfig";
            SharedPreferences sharedPreferences = context.getSharedPreferences(prefAnimID, Context.MODE_PRIVATE);

            useUTC = sharedPreferences.getBoolean(USE_UTC, false);
            stepDurationMS = sharedPreferences.getInt(STEP_DURATION_MS, 200);
            stepIntervalHours = sharedPreferences.getInt(STEP_INTERVAL_H, 48);
            // The stored int becomes the enum that updateApproxFileSize, the radio group and
            // generateGIF switch on.
            gifResolution = GIFResolution.fromInteger(sharedPreferences.getInt(GIF_RESOLUTION, 0));
            gifEndlessLoop = sharedPreferences.getBoolean(GIF_ENDLESS_LOOP, false);

            DataModel dataModel = DataModel.getDataModel();
            mDayNightImageConfig = dataModel.getImageConfig();
            // Formats taken from the application context follow the device locale and its
            // 12/24-hour setting. They use the default zone until the UTC radio button sets
            // theirs.
            mLongDateFormat = android.text.format.DateFormat.getLongDateFormat(context.getApplicationContext());
            mTimeFormat = android.text.format.DateFormat.getTimeFormat(context.getApplicationContext());
            binding.textViewDateTime.setTextColor(Color.BLACK);

            // Cloned so that editing the range does not change the model's current-time Calendar.
            // The preference default of -1 means nothing was saved, so the current time is kept.
            mStartDateTime = (Calendar) dataModel.getCurrentDateTimeUTC().clone();
            long restoredDate = sharedPreferences.getLong(START_DATE_TIME, -1);
            if (restoredDate != -1) {
                mStartDateTime.setTimeInMillis(restoredDate);
            }

            // With no saved end, the range covers one year from the current model time.
            mEndDateTime = (Calendar) dataModel.getCurrentDateTimeUTC().clone();
            mEndDateTime.add(Calendar.YEAR, 1);
            restoredDate = sharedPreferences.getLong(END_DATE_TIME, -1);
            if (restoredDate != -1) {
                mEndDateTime.setTimeInMillis(restoredDate);
            }

            binding.startDate.setOnClickListener(view -> {
                // Date changes set only the calendar fields and keep the time of day;
                // checkDateOrder then swaps start and end if they are now in the wrong order.
                // The fields are set and shown with the same offset as in the time pickers below.
                int offset = useUTC ? 0 : mLocalTimeZone.getOffset(mStartDateTime.getTimeInMillis());
                Calendar cal = (Calendar) mStartDateTime.clone();
                cal.add(Calendar.MILLISECOND, offset);
                DatePickerDialog datePickerDialog = new DatePickerDialog(context, (datePicker, year, month, day) -> {
                    mStartDateTime.add(Calendar.MILLISECOND, offset);
                    mStartDateTime.set(Calendar.YEAR, year);
                    mStartDateTime.set(Calendar.MONTH, month);
                    mStartDateTime.set(Calendar.DAY_OF_MONTH, day);
                    mStartDateTime.add(Calendar.MILLISECOND, -offset);
                    // After the date changes, the map is redrawn for the new start, and both
                    // fields are rewritten because the shifted instant can change the shown time
                    // too.
                    updateDayNightImage(mStartDateTime);
                    setDateInEditText(binding.startDate, mStartDateTime);
                    setTimeInEditText(binding.startTime, mStartDateTime);
                    checkDateOrder();
                }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
            });
            binding.startTime.setOnClickListener(view -> {
                // The pickers show wall-clock fields of this Calendar, so the zone offset at that
                // instant is added first to show local time; the listener sets the fields with the
                // same offset added and then subtracts it. With UTC selected the offset is 0 and
                // fields are shown as stored.
                int offset = useUTC ? 0 : mLocalTimeZone.getOffset(mStartDateTime.getTimeInMillis()); // fake local time zone Offset
                Calendar cal = (Calendar) mStartDateTime.clone();
                cal.add(Calendar.MILLISECOND, offset);
                TimePickerDialog timePickerDialog = new TimePickerDialog(context, (timePicker, hour, minutes) -> {
                    mStartDateTime.add(Calendar.MILLISECOND, offset);
                    mStartDateTime.set(Calendar.HOUR_OF_DAY, hour);
                    mStartDateTime.set(Calendar.MINUTE, minutes);
                    // Undoes the offset added above, so the local date is kept. The offset is the
                    // one taken at the old instant, so a new time on the other side of a
                    // daylight-saving change ends up one hour off.
                    mStartDateTime.add(Calendar.MILLISECOND, -offset);
                    updateDayNightImage(mStartDateTime);
                    setTimeInEditText(binding.startTime, mStartDateTime);
                    checkDateOrder();
                }, cal.get(Calendar.HOUR_OF_DAY),
                        cal.get(Calendar.MINUTE),
                        android.text.format.DateFormat.is24HourFormat(context.getApplicationContext()));
                timePickerDialog.show();
            });

            binding.endDate.setOnClickListener(view -> {
                int offset = useUTC ? 0 : mLocalTimeZone.getOffset(mEndDateTime.getTimeInMillis());
                Calendar cal = (Calendar) mEndDateTime.clone();
                cal.add(Calendar.MILLISECOND, offset);
                DatePickerDialog datePickerDialog = new DatePickerDialog(context, (datePicker, year, month, day) -> {
                    mEndDateTime.add(Calendar.MILLISECOND, offset);
                    mEndDateTime.set(Calendar.YEAR, year);
                    mEndDateTime.set(Calendar.MONTH, month);
                    mEndDateTime.set(Calendar.DAY_OF_MONTH, day);
                    mEndDateTime.add(Calendar.MILLISECOND, -offset);
                    setDateInEditText(binding.endDate, mEndDateTime);
                    setTimeInEditText(binding.endTime, mEndDateTime);
                    checkDateOrder();
                }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
            });
            binding.endTime.setOnClickListener(view -> {
                // The offset is taken at the current end instant, the same way as for the
                // start-time picker above.
                int offset = useUTC ? 0 : mLocalTimeZone.getOffset(mEndDateTime.getTimeInMillis()); // fake local time zone
                Calendar cal = (Calendar) mEndDateTime.clone();
                cal.add(Calendar.MILLISECOND, offset);
                TimePickerDialog timePickerDialog = new TimePickerDialog(context, (timePicker, hour, minutes) -> {
                    mEndDateTime.add(Calendar.MILLISECOND, offset);
                    mEndDateTime.set(Calendar.HOUR_OF_DAY, hour);
                    mEndDateTime.set(Calendar.MINUTE, minutes);
                    mEndDateTime.add(Calendar.MILLISECOND, -offset);
                    // Editing the end time redraws the map at the end instant, so the map shows
                    // whichever instant the user touched last.
                    updateDayNightImage(mEndDateTime);
                    setTimeInEditText(binding.endTime, mEndDateTime);
                    checkDateOrder();
                }, cal.get(Calendar.HOUR_OF_DAY),
                        cal.get(Calendar.MINUTE),
                        android.text.format.DateFormat.is24HourFormat(context.getApplicationContext()));
                timePickerDialog.show();
            });

            // The dialog returns the interval in hours; setStepInterval then redraws the label as
            // hours or days.
            binding.stepInterval.setOnClickListener(view -> {
                IntervalPickerDialogFragment intervalPickerDialog = new IntervalPickerDialogFragment();
                intervalPickerDialog.setIntervalValue(stepIntervalHours);
                intervalPickerDialog.setIntervalChangedListener(interval -> {
                    stepIntervalHours = interval;
                    setStepInterval();
                });
                intervalPickerDialog.show(getParentFragmentManager(), "SelectStepInterval");
            });
            // The dialog works in milliseconds, which is also the GIF frame delay and the basis of
            // the playback sleep.
            binding.stepDuration.setOnClickListener(view -> {
                DurationPickerDialogFragment durationPickerDialog = new DurationPickerDialogFragment();
                durationPickerDialog.setDurationValue(stepDurationMS);
                durationPickerDialog.setDurationChangedListener(duration -> {
                    stepDurationMS = duration;
                    setStepDuration();
                });
                durationPickerDialog.show(getParentFragmentManager(), "SelectStepDuration");
            });
            // Fills the labels and the four date/time fields once from the loaded values before
            // any listener fires.
            setStepInterval();
            setStepDuration();
            updateStartEndDateTimes();

            // The checkboxes write to the ImageConfig shared with DataModel, and saveConfig
            // persists it. The date text is redrawn at the start instant right away.
            CheckBox showDateCB = root.findViewById(R.id.showDateCB);
            showDateCB.setChecked(mDayNightImageConfig.isShowDate());
            showDateCB.setOnCheckedChangeListener((buttonView, isChecked) -> {
                mDayNightImageConfig.setShowDate(isChecked);
                updateDateTime(mStartDateTime);
            });
            CheckBox showTimeCB = root.findViewById(R.id.showTimeCB);
            showTimeCB.setChecked(mDayNightImageConfig.isShowTime());
            showTimeCB.setOnCheckedChangeListener((buttonView, isChecked) -> {
                mDayNightImageConfig.setShowTime(isChecked);
                updateDateTime(mStartDateTime);
            });
            // The symbol font shows the play, pause and stop icon strings on the two buttons.
            Typeface symbolFont = dataModel.getSymbolFont();
            binding.pauseAnimation.setTypeface(symbolFont);
            binding.pauseAnimation.setOnClickListener(view -> {
                // Flips the pause flag and tests the new value. true means now paused, and the
                // running animate loop sees the flag and exits. false means resume, which starts a
                // new worker that carries on from mAnimationLoopDate instead of the start date; a
                // worker still sleeping from before the pause sees the new number and exits.
                mPausedAnimation = !mPausedAnimation;
                if (mPausedAnimation) {
                    binding.pauseAnimation.setText(R.string.icon_play);
                } else {
                    binding.pauseAnimation.setText(R.string.icon_pause);
                    // The pre-increment gives the new worker the latest number, so an older
                    // worker, even one still sleeping, fails its run check and exits.
                    int run = ++mAnimationRun;
                    AsyncTask.execute(() -> animate(true, run));
                }
            });
            binding.startAnimation.setTypeface(symbolFont);
            // Start and stop share one button. updateActionBar then hides the action bar while
            // animating and shows the date text over the map.
            binding.startAnimation.setOnClickListener(view -> {
                if (mIsAnimating) {
                    stopAnimation();
                } else {
                    startAnimation(false);
                }
                updateActionBar();
            });
            binding.createAnimatedGIF.setOnClickListener(view -> {
                // The cast assumes the fragment is hosted by AnimationActivity; a different host
                // would throw ClassCastException here.
                AnimationActivity activity = (AnimationActivity) getActivity();
                if (activity != null) {
                    activity.startSharing();
                }
            });
            initAds(root);
            binding.WorldImageView.setDayNightImage(dataModel.getDayNightImage(), mDayNightImageConfig);

            if (DayNightApp.DO_LOG) {
                Log.i("DayNightApp", "minTimeBetweenUpdatesMS: " + minTimeBetweenUpdatesMS + "ms");
            }

            // Only sets the flag, so generateGIF stops after the frame it is drawing.
            Button cancelAnimationCreation = root.findViewById(R.id.cancelAnimationCreation);
            cancelAnimationCreation.setOnClickListener(v -> {
                mAnimationCreationCancelled = true;
            });

            RadioGroup radioGroup = root.findViewById(R.id.timeZoneRadioGroup);
            // Local selection fetches fresh formats in the default zone, while UTC sets the zone
            // on the existing formats. Either way the stored instants stay as they are, and only
            // the four fields are rewritten.
            radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
                if (checkedId == R.id.localTimeZone) {
                    useUTC = false;
                    mLongDateFormat = android.text.format.DateFormat.getLongDateFormat(context.getApplicationContext());
                    mTimeFormat = android.text.format.DateFormat.getTimeFormat(context.getApplicationContext());
                } else if (checkedId == R.id.timeZoneUTC) {
                    useUTC = true;
                    TimeZone timeZoneUTC = TimeZone.getTimeZone("UTC");
                    mLongDateFormat.setTimeZone(timeZoneUTC);
                    mTimeFormat.setTimeZone(timeZoneUTC);
                }
                updateStartEndDateTimes();
            });
            // The change listener is registered first, so this initial check applies the saved
            // zone choice to the formats and the fields.
            radioGroup.check(useUTC ? R.id.timeZoneUTC : R.id.localTimeZone);

            CheckBox repeatGIF = root.findViewById(R.id.repeatGIF);
            repeatGIF.setChecked(gifEndlessLoop);
            repeatGIF.setOnCheckedChangeListener((buttonView, isChecked) -> {
                gifEndlessLoop = isChecked;
            });

            RadioGroup gifResolutionRadioGroup = root.findViewById(R.id.GIFResolution);
            gifResolutionRadioGroup.setOnCheckedChangeListener((group, checkedId) -> {
                if (checkedId == R.id.GIFResolutionSmall) {
                    gifResolution = GIFResolution.SMALL;
                } else if (checkedId == R.id.GIFResolutionMedium) {
                    gifResolution = GIFResolution.MEDIUM;
                } else if (checkedId == R.id.GIFResolutionLarge) {
                    gifResolution = GIFResolution.LARGE;
                }
                // The size estimate depends on the resolution, so it is recomputed on each change.
                updateApproxFileSize();
            });
            updateApproxFileSize();

            // Maps the restored resolution to its radio button so the group matches the saved
            // setting.
            int gifResolutionId = -1;
            switch (gifResolution) {
                case SMALL:
                    gifResolutionId = R.id.GIFResolutionSmall;
                    break;
                case MEDIUM:
                    gifResolutionId = R.id.GIFResolutionMedium;
                    break;
                case LARGE:
                    gifResolutionId = R.id.GIFResolutionLarge;
                    break;
            }
            gifResolutionRadioGroup.check(gifResolutionId);

            // Restores a running animation after recreation. Bundle.getLong returns 0 for a
            // missing key, which is why 0 means no loop date was saved and nothing resumes.
            if (savedInstanceState != null) {
                mIsAnimating = savedInstanceState.getBoolean(IS_ANIMATING);
                if (mIsAnimating) {
                    long animationLoopDate = savedInstanceState.getLong(ANIMATION_LOOP_DATE);
                    if (animationLoopDate != 0) {
                        mAnimationLoopDate = Calendar.getInstance();
                        mAnimationLoopDate.setTimeInMillis(animationLoopDate);
                        updateActionBar();
                        // resumeAnimation continues from the restored mAnimationLoopDate instead
                        // of the start date.
                        resumeAnimation();
                    }
                }
            }

            Activity activity = getActivity();
            if (activity != null) {
                // Lets the window draw the system bar backgrounds so that the navigation bar
                // colour can be set to black.
                Window window = activity.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setNavigationBarColor(Color.BLACK);
            }
        }
        return root;
    }

    @Override
    public void onPause() {
        // Saves the settings first so that a process kill after pausing keeps them.
        saveConfig();
        if (mIsAnimating) {
            // Setting the pause flag makes the worker leave its loop at the next check without
            // resetting the view, so the frame and loop date stay for a resume.
            mPausedAnimation = true;
            binding.pauseAnimation.setText(R.string.icon_play);
        }
        // Stops any GIF run between frames; generateMediaFile then reports onCancelled instead of
        // writing a file.
        mAnimationCreationCancelled = true;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Times one synchronous redraw of the start frame. The result, scaled by 1.2, is the
        // render cost taken off each step's sleep; for example 50 ms gives 50 × 12 / 10.0 = 60 ms.
        long startTimeMS = Calendar.getInstance().getTimeInMillis();
        updateDayNightImage(mStartDateTime);
        minTimeBetweenUpdatesMS = (long) ((Calendar.getInstance().getTimeInMillis() - startTimeMS) * 12L / 10.0);
    }

    @Override
    public void onSaveInstanceState(Bundle savedState) {
        super.onSaveInstanceState(savedState);
        // mAnimationLoopDate is only saved once a run has set it; the restore code reads a missing
        // value as 0.
        savedState.putBoolean(IS_ANIMATING, mIsAnimating);
        if (mAnimationLoopDate != null) {
            savedState.putLong(ANIMATION_LOOP_DATE, mAnimationLoopDate.getTimeInMillis());
        }
    }

    /**
     * Runs on an AsyncTask thread. Each frame is rendered here through DataModel, and only setting
     * the bitmap and date text is posted to the main looper, so the UI thread never waits for a
     * render.
     */
    private void animate(boolean resume, int run) {
        // A resume keeps mAnimationLoopDate as it is, so it must already hold a value from an
        // earlier run or a restore.
        if (!resume) {
            mAnimationLoopDate = (Calendar) mStartDateTime.clone();
        }
        // A step duration of 200 ms with 60 ms measured gives a 140 ms sleep per frame. If
        // rendering costs more than the step duration, the delay is zero or negative and the sleep
        // is skipped.
        long delay = stepDurationMS - minTimeBetweenUpdatesMS;
        Handler mainHandler = new Handler(Looper.getMainLooper());
        DataModel dataModel = DataModel.getDataModel();
        // The end is inclusive: a start at 00:00 on day 1, an end at 00:00 on day 5 and a 48-hour
        // step give frames on days 1, 3 and 5. The loop also ends on stop, on pause, or when a
        // newer worker takes over.
        while (
                mAnimationLoopDate.getTimeInMillis() <= mEndDateTime.getTimeInMillis()
                        && !mStopAnimation
                        && !mPausedAnimation
                        && run == mAnimationRun
        ) {
            Log.i(TAG, "animating");
            Bitmap bitmap = dataModel.updateDayNightImage(getContext(), mAnimationLoopDate, mDayNightImageConfig);
            mainHandler.post(() -> {
                binding.WorldImageView.setImageBitmap(bitmap);
                updateDateTime(mAnimationLoopDate);
            });
            if (delay > 0) {
                try {
                    Thread.sleep(delay);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Calendar.HOUR adds elapsed hours, so each frame lies stepIntervalHours after the
            // last one.
            mAnimationLoopDate.add(Calendar.HOUR, stepIntervalHours);
        }
        // Reached on stop or on running past the end, but not on pause, so a paused run keeps its
        // frame and loop date for resuming, nor by a worker that a newer one replaced. The view is
        // reset to the start date.
        if (run == mAnimationRun && (mStopAnimation || mAnimationLoopDate.getTimeInMillis() >= mEndDateTime.getTimeInMillis())) {
            Bitmap bitmap = dataModel.updateDayNightImage(getContext(), mStartDateTime, mDayNightImageConfig);
            mainHandler.post(() -> {
                binding.WorldImageView.setImageBitmap(bitmap);
                updateDateTime(mStartDateTime);
            });
            // Only the natural end reaches this branch, because a user stop already ran
            // stopAnimation. On the UI thread it restores the controls and shows the action bar
            // again.
            if (!mStopAnimation) {
                AppCompatActivity activity = (AppCompatActivity) getActivity();
                if (activity != null) {
                    activity.runOnUiThread(() -> {
                        stopAnimation();
                        ActionBar actionBar = activity.getSupportActionBar();
                        if (actionBar != null) {
                            actionBar.show();
                            binding.textViewDateTime.setVisibility(View.GONE);
                        }
                    });
                }
            }
        }
    }

    /**
     * Called from onPause and from startAnimation. apply writes to memory at once and to disk in
     * the background.
     */
    private void saveConfig() {
        Context context = getContext();
        if (context != null) {
            final String prefAnimID = "AnimationConfig";

            SharedPreferences sharedPreferences = context.getSharedPreferences(prefAnimID, Context.MODE_PRIVATE);
            SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
            // The ImageConfig writes its own keys into the same editor, so they go to the
            // "AnimationConfig" preferences with the rest.
            mDayNightImageConfig.save(sharedPreferencesEditor);
            sharedPreferencesEditor.putBoolean(USE_UTC, useUTC);
            sharedPreferencesEditor.putInt(STEP_DURATION_MS, stepDurationMS);
            sharedPreferencesEditor.putInt(STEP_INTERVAL_H, stepIntervalHours);
            sharedPreferencesEditor.putLong(START_DATE_TIME, mStartDateTime.getTimeInMillis());
            sharedPreferencesEditor.putLong(END_DATE_TIME, mEndDateTime.getTimeInMillis());
            sharedPreferencesEditor.putInt(GIF_RESOLUTION, GIFResolution.toInteger(gifResolution));
            sharedPreferencesEditor.putBoolean(GIF_ENDLESS_LOOP, gifEndlessLoop);
            sharedPreferencesEditor.apply();
        }
    }

    /**
     * Keeps start at or before end by swapping the two instants.
     */
    private void checkDateOrder() {
        // Example: start at 10:00 on day 3 and end at 10:00 on day 2 swap to start day 2 and end
        // day 3. The map is then redrawn for the new start and all four fields are refreshed.
        if (mEndDateTime.getTimeInMillis() < mStartDateTime.getTimeInMillis()) {
            long startTimeInMillis = mStartDateTime.getTimeInMillis();
            mStartDateTime.setTimeInMillis(mEndDateTime.getTimeInMillis());
            mEndDateTime.setTimeInMillis(startTimeInMillis);
            updateDayNightImage(mStartDateTime);
            updateStartEndDateTimes();
        }
    }

    private void setDateInEditText(EditText editText, Calendar calendar) {
        // Formats in the zone currently set on mLongDateFormat, local or UTC.
        editText.setText(mLongDateFormat.format(calendar.getTime()));
    }

    private void setStepDuration() {
        // The "#.#" pattern gives at most one decimal: 200 ms shows 0.2, 1500 ms shows 1.5 and
        // 1000 ms shows 1.
        binding.stepDuration.setText(String.format(getString(R.string.durationFormat),
                new DecimalFormat("#.#").format(stepDurationMS / 1000d)));
    }

    private void setStepInterval() {
        int interval = stepIntervalHours;
        int pluralStringRes;
        // Intervals under 24 hours are shown in hours, singular only for 0 or 1. From 24 up they
        // are shown in whole days by integer division: 48 gives 2 days, while 36 gives 1 day.
        if (stepIntervalHours < 24) {
            pluralStringRes = stepIntervalHours > 1 ? R.string.hours : R.string.hour;
        } else {
            pluralStringRes = (stepIntervalHours / 24) > 1 ? R.string.days : R.string.day;
            interval /= 24;
        }
        binding.stepInterval.setText(String.format(getString(R.string.intervalFormat),
                interval, getString(pluralStringRes)));
    }

    private void setTimeInEditText(EditText editText, Calendar calendar) {
        editText.setText(mTimeFormat.format(calendar.getTime()));
    }

    private void resumeAnimation() {
        startAnimation(true);
    }

    /**
     * Saves settings, then clears the stop and pause flags before the worker starts so that its
     * loop condition passes. The UI switches to stop and pause icons and hides the settings and
     * GIF button.
     */
    private void startAnimation(boolean resume) {
        saveConfig();
        mStopAnimation = false;
        mPausedAnimation = false;
        mIsAnimating = true;

        binding.startAnimation.setText(R.string.icon_stop);
        binding.animationSettings.setVisibility(View.GONE);
        binding.createAnimatedGIF.setVisibility(View.GONE);
        binding.pauseAnimation.setText(R.string.icon_pause);
        binding.pauseAnimation.setVisibility(View.VISIBLE);

        int run = ++mAnimationRun;
        AsyncTask.execute(() -> animate(resume, run));
    }

    private void stopAnimation() {
        // A paused worker has already left without resetting the view, so the start frame is drawn
        // here. A running worker sees the stop flag and resets the view itself in its post-loop
        // branch.
        if (mPausedAnimation) {
            updateDayNightImage(mStartDateTime);
        }
        mStopAnimation = true;
        mPausedAnimation = false;
        mIsAnimating = false;

        binding.startAnimation.setText(R.string.icon_play);
        binding.animationSettings.setVisibility(View.VISIBLE);
        binding.createAnimatedGIF.setVisibility(View.VISIBLE);
        binding.pauseAnimation.setVisibility(View.GONE);
    }

    /**
     * true shows the settings and buttons and hides the GIF confirm layout; false does the
     * opposite, the state generateMediaFile puts the screen in.
     */
    private void toggleSettings(boolean show) {
        binding.animationSettings.setVisibility(show ? View.VISIBLE : View.GONE);
        binding.animationButtons.setVisibility(show ? View.VISIBLE : View.GONE);
        binding.createGIFLayout.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    /**
     * While animating, the action bar is hidden and the date text over the map is shown in its
     * place; otherwise the reverse.
     */
    private void updateActionBar() {
        if (getActivity() != null) {
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                if (mIsAnimating) {
                    actionBar.hide();
                    binding.textViewDateTime.setVisibility(View.VISIBLE);
                } else {
                    actionBar.show();
                    binding.textViewDateTime.setVisibility(View.GONE);
                }
            }
        }
    }

    private void updateApproxFileSize() {
        int averageFrameSizeKB = 0; // approximate size of one frame in KB
        switch (gifResolution) {
            case SMALL:
                averageFrameSizeKB = 114;
                break;
            case MEDIUM:
                averageFrameSizeKB = 400;
                break;
            case LARGE:
                averageFrameSizeKB = 822;
                break;
        }

        // Frame count by whole hours divided by the interval, times the KB per frame, over 1024.
        // One year gives 8760 / 48 = 182, then 182 × 114 = 20748 for SMALL, and 20748 / 1024 = 20.
        // Integer division truncates at each step.
        long fileSizeEstimate = (mEndDateTime.getTimeInMillis() - mStartDateTime.getTimeInMillis()) / 1000 / 60 / 60
                / stepIntervalHours * averageFrameSizeKB / 1024;

        binding.approxFileSize.setText(String.format(getString(R.string.approxFileSize), fileSizeEstimate));
    }

    private void updateDateTime(Calendar calendar) {
        binding.textViewDateTime.setText(formatDateTime(calendar));
    }

    /**
     * Renders synchronously on the calling thread. onResume relies on this to time one render.
     */
    private void updateDayNightImage(Calendar calendar) {
        binding.WorldImageView.setImageBitmap(
                DataModel.getDataModel().updateDayNightImage(getContext(), calendar, mDayNightImageConfig)
        );
        updateDateTime(calendar);
    }

    private void updateStartEndDateTimes() {
        setDateInEditText(binding.startDate, mStartDateTime);
        setTimeInEditText(binding.startTime, mStartDateTime);
        setDateInEditText(binding.endDate, mEndDateTime);
        setTimeInEditText(binding.endTime, mEndDateTime);
    }

    /**
     * Returns "" while the fragment is detached. It is also called from the GIF worker thread.
     * With both flags off and UTC selected, the result is just " (UTC)".
     */
    private String formatDateTime(Calendar calendar) {
        String date = "";
        FragmentActivity activity = getActivity();
        if (activity != null && isAdded()) {
            if (mDayNightImageConfig.isShowDate() && mDayNightImageConfig.isShowTime()) {
                date = String.format(getString(R.string.dateTimeString),
                        mLongDateFormat.format(calendar.getTime()),
                        mTimeFormat.format(calendar.getTime()));
            } else if (mDayNightImageConfig.isShowDate()) {
                date = mLongDateFormat.format(calendar.getTime());
            } else if (mDayNightImageConfig.isShowTime()) {
                date = mTimeFormat.format(calendar.getTime());
            }
            if (useUTC) {
                date += " (UTC)";
            }
        }
        return date;
    }

    @Override
    public String getTweet() {
        // Share text built from the range with the current formats, so it follows the chosen zone.
        return getString(R.string.app_name) + ":\n"
                + mLongDateFormat.format(mStartDateTime.getTime())
                + " " + mTimeFormat.format(mStartDateTime.getTime())
                + " - " + mLongDateFormat.format(mEndDateTime.getTime())
                + " " + mTimeFormat.format(mEndDateTime.getTime()) + getString(R.string.poweredBy);
    }

    /**
     * Shows the GIF confirm layout. Only the createGIF button starts the work; the cancel button
     * just restores the settings. The handler may be null, and its callbacks run on the worker
     * thread, not the UI thread.
     */
    void generateMediaFile(final SharingHandler.MediaFileHandler mediaFileHandler) {
        Activity context = getActivity();
        if (context != null) {
            updateApproxFileSize();
            toggleSettings(false);
            View btn = context.findViewById(R.id.cancelCreateGIF);
            btn.setOnClickListener(v -> toggleSettings(true));

            btn = context.findViewById(R.id.createGIF);
            btn.setOnClickListener(v -> {
                // Cleared here because onPause or an earlier cancel may have left it set, which
                // would make generateGIF stop at once.
                mAnimationCreationCancelled = false;
                binding.createGIFLayout.setVisibility(View.GONE);
                binding.progressBarLayout.setVisibility(View.VISIBLE);
                binding.animationButtons.setVisibility(View.GONE);
                binding.WorldImageView.setVisibility(View.GONE);

                AsyncTask.execute(() -> {
                    File imageFile = null;
                    try {
                        byte[] gifData = generateGIF(context);
                        if (!mAnimationCreationCancelled) {
                            // File.createTempFile puts a unique part between the prefix and
                            // ".gif", so repeated runs do not overwrite each other. Any exception
                            // from encoding or writing goes to onError.
                            imageFile = File.createTempFile("daynightmap", ".gif", Environment.getExternalStoragePublicDirectory(
                                    Environment.DIRECTORY_PICTURES));
                            try (FileOutputStream out = new FileOutputStream(imageFile)) {
                                out.write(gifData);
                            }

                            if (mediaFileHandler != null) {
                                mediaFileHandler.onMediaFileReady(imageFile);
                            }
                        } else {
                            if (mediaFileHandler != null) {
                                mediaFileHandler.onCancelled();
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Log.e(TAG,"Failed to generate media file: " + ex.getMessage());
                        if (mediaFileHandler != null) {
                            mediaFileHandler.onError();
                        }
                    } finally {
                        // The UI is reset on success, cancel and failure alike.
                        Handler mainHandler = new Handler(Looper.getMainLooper());
                        mainHandler.post(() -> {
                            binding.progressBar.setProgress(0);
                            binding.progressValue.setText(String.format(getString(R.string.percentage), 0));
                            binding.progressBarLayout.setVisibility(View.GONE);
                            toggleSettings(true);
                            updateProgress(0);
                            binding.WorldImageView.setVisibility(View.VISIBLE);
                        });
                    }
                });
            });
        }
    }

    /**
     * Uses its own DayNightImage sized for the chosen resolution instead of the DataModel image
     * used for playback. Each frame is drawn into one reused bitmap with the date text overlaid
     * and handed to the encoder. The whole GIF is built in memory and returned as bytes.
     */
    private byte[] generateGIF(final Context context) {
        Calendar animationLoopDate = (Calendar) mStartDateTime.clone();

        AnimatedGifEncoder animatedGifEncoder = new AnimatedGifEncoder();
        animatedGifEncoder.setDelay(stepDurationMS);
        animatedGifEncoder.setRepeat(gifEndlessLoop ? 0 : -1);

        // The defaults equal the SMALL values, so every variable already holds a usable size
        // before the switch.
        DayNightImage.ImageType imageType = DayNightImage.ImageType.APP;
        int bitmapWidth = 640;
        int bitmapHeight = 320;
        int fontSize = 12;
        int textX = 2;
        int textY = 10;
        int textYEnd = 4;

        switch (gifResolution) {
            case SMALL:
                imageType = DayNightImage.ImageType.GIF_SMALL;
                bitmapWidth = 640;
                bitmapHeight = 320;
                fontSize = 12;
                textX = 2;
                textY = 10;
                textYEnd = 4;
                break;
            case MEDIUM:
                imageType = DayNightImage.ImageType.GIF_MEDIUM;
                bitmapWidth = 1280;
                bitmapHeight = 640;
                fontSize = 20;
                textX = 10;
                textY = 20;
                textYEnd = 6;
                break;
            case LARGE:
                imageType = DayNightImage.ImageType.GIF_LARGE;
                bitmapWidth = 1920;
                bitmapHeight = 960;
                fontSize = 28;
                textX = 10;
                textY = 40;
                textYEnd = 8;
                break;
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        animatedGifEncoder.start(bos);

        // Used only for the progress bar. The loop is end-inclusive, so a 96-hour range with
        // 48-hour steps draws 3 frames against a count of 2, and progress goes 0, 50, 100.
        long numberOfFrames = ((mEndDateTime.getTimeInMillis() - animationLoopDate.getTimeInMillis()) / 1000 / 60 / 60) / stepIntervalHours;
        Log.i(TAG, "GIF frames: " + numberOfFrames);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAlpha(255);
        paint.setTextSize(fontSize);
        paint.setAntiAlias(true);
        paint.setUnderlineText(false);

        Bitmap destBitmap = null;
        Canvas canvas = null;
        DayNightImage dayNightImage = new DayNightImage(imageType);
        dayNightImage.init(getContext());
        int i = 0;
        while (
                animationLoopDate.getTimeInMillis() <= mEndDateTime.getTimeInMillis()
                        && !mAnimationCreationCancelled
        ) {
            Bitmap bitmap = dayNightImage.calc(context, animationLoopDate, mDayNightImageConfig, true);
            // The destination bitmap is created on the first frame because it takes the config of
            // the rendered bitmap. After that the same bitmap and canvas are redrawn for each
            // frame.
            if (canvas == null) {
                destBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, bitmap.getConfig());
                canvas = new Canvas(destBitmap);
            }
            canvas.drawBitmap(bitmap, 0, 0, null);
            // Text position and size come from the resolution table above; the text is empty if
            // the fragment is detached.
            canvas.drawText(formatDateTime(animationLoopDate), textX, textY, paint);
            long startTime = Calendar.getInstance().getTimeInMillis();
            animatedGifEncoder.addFrame(destBitmap);
            Log.i(TAG, "AddFrame: "
                    + (Calendar.getInstance().getTimeInMillis() - startTime) + " ms");
            animationLoopDate.add(Calendar.HOUR, stepIntervalHours);
            // a range shorter than one step gives no frame count to divide by
            if (numberOfFrames > 0) {
                updateProgress((int) (100 * i / numberOfFrames));
            }
            i++;
        }
        // The closing frame is added only when the run was not cancelled and at least one frame
        // was drawn, since canvas stays null for an empty range. The delay is set to 3000 before
        // that frame.
        if (!mAnimationCreationCancelled && canvas != null) {
            Context activity = getActivity();
            if (activity != null) {
                animatedGifEncoder.setDelay(3000);
                String poweredBy = getString(R.string.animationPoweredBy);
                Paint.FontMetrics fontMetrics = paint.getFontMetrics();
                float textWidth = paint.measureText(poweredBy);
                // The band spans the full width at the bottom edge. fontMetrics.top is negative,
                // so the band starts about one text height above the bottom, plus 4 pixels of
                // margin.
                Rect rect = new Rect(0, (int) (bitmapHeight + fontMetrics.top - 4), bitmapWidth, (int) (bitmapHeight + fontMetrics.bottom));
                Paint rectPaint = new Paint();
                rectPaint.setColor(getResources().getColor(R.color.blue2, activity.getTheme()));
                canvas.drawRect(rect, rectPaint);
                // The banner is centred by its measured width, with its baseline textYEnd pixels
                // above the bottom edge.
                canvas.drawText(poweredBy, (bitmapWidth - textWidth) / 2, bitmapHeight - textYEnd, paint);
                animatedGifEncoder.addFrame(destBitmap);
            }
        }
        // finish runs even after a cancel, so bytes are always returned; generateMediaFile
        // discards them when the flag is set.
        animatedGifEncoder.finish();
        return bos.toByteArray();
    }

    private void updateProgress(int progress) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // The cancel flag is tested when the post runs, not when it is queued, so posts made
        // before a cancel do not change the reset bar afterwards.
        mainHandler.post(() -> {
            if (!mAnimationCreationCancelled) {
                binding.progressBar.setProgress(progress);
                binding.progressValue.setText(String.format(getString(R.string.percentage), progress));
            }
        });
    }
}
