/*
 * Robolectric tests that drive the main screen through MainActivityTest's static helpers and check
 * the results against the shared DataModel singleton. The arrow buttons move the model's UTC time,
 * and the seek bars and labels are then read back and compared with values derived from the model.
 * Settings are checked across a save and reload: pausing the activity saves the model, and a fresh
 * model that is reset and given init reads the stored values back. Every test resets the singleton
 * afterwards, so the next launch starts from a new model.
 */
package com.welbelia.daynight;

import static com.welbelia.daynight.MainActivityTest.app;
import static com.welbelia.daynight.MainActivityTest.clickMenu;
import static com.welbelia.daynight.MainActivityTest.idle;
import static com.welbelia.daynight.MainActivityTest.launch;
import static com.welbelia.daynight.MainActivityTest.resetDataModel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.text.DateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @After
    public void tearDown() {
        // The model is a process-wide singleton, so without this reset a moved clock or a pro flag
        // set in one test would leak into the next.
        resetDataModel();
    }

    /**
     * Each call sends one event at (1,1), with its down time and event time both set to now. DOWN
     * and UP are separate calls so that a test can let the looper run between them to simulate a
     * held button.
     */
    private static void touch(View view, int action) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 1, 1, 0));
    }

    private static long utcMillis() {
        // Reads the model afresh on each call, so values taken before and after a touch can be
        // subtracted.
        return DataModel.getDataModel().getCurrentDateTimeUTC().getTimeInMillis();
    }

    @Test
    public void mapLabelsAndBarsFollowTheArrowsAndAHeldArrowRepeats() {
        MainActivity activity = launch().get();
        DataModel model = DataModel.getDataModel();
        ImageView map = activity.findViewById(R.id.WorldImageView);
        assertNotNull(((BitmapDrawable) map.getDrawable()).getBitmap());
        SeekBar timeBar = activity.findViewById(R.id.seekBarTime);
        SeekBar dateBar = activity.findViewById(R.id.seekBarDate);
        TextView timeLabel = activity.findViewById(R.id.textViewTime);
        TextView dateLabel = activity.findViewById(R.id.textViewDate);

        long start = utcMillis();
        View nextMinute = activity.findViewById(R.id.nextTimeImageButton);
        touch(nextMinute, MotionEvent.ACTION_DOWN);
        touch(nextMinute, MotionEvent.ACTION_UP);
        // A DOWN and UP pair advances the time by exactly one minute, which means the release adds
        // no second step.
        assertEquals(start + 60_000, utcMillis());
        Calendar local = model.getCurrentDateTimeLocal();
        // The time bar counts minutes since local midnight. For example, 13:45 local gives
        // 13*60+45 = 825.
        assertEquals(local.get(Calendar.HOUR_OF_DAY) * 60 + local.get(Calendar.MINUTE), timeBar.getProgress());
        assertEquals(android.text.format.DateFormat.getTimeFormat(activity).format(local.getTime()),
                timeLabel.getText().toString());

        View nextDay = activity.findViewById(R.id.nextDateImageButton);
        touch(nextDay, MotionEvent.ACTION_DOWN);
        touch(nextDay, MotionEvent.ACTION_UP);
        assertEquals(start + 60_000 + 24 * 3600_000L, utcMillis());
        Calendar utc = model.getCurrentDateTimeUTC();
        // The date bar is the zero-based UTC day of the year, so 2 January is progress 1. The time
        // bar, by contrast, follows local time.
        assertEquals(utc.get(Calendar.DAY_OF_YEAR) - 1, dateBar.getProgress());
        assertEquals(DateFormat.getDateInstance(DateFormat.FULL).format(utc.getTime()), dateLabel.getText().toString());

        // held: a click on press, after 400 ms, then every 100 ms; none after release
        long held = utcMillis();
        View prevMinute = activity.findViewById(R.id.prevTimeImageButton);
        touch(prevMinute, MotionEvent.ACTION_DOWN);
        // Over 650 ms the repeats come at 0, 400, 500 and 600 ms, which makes four steps. The
        // extra 1000 ms after release proves that no further steps come.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(650));
        touch(prevMinute, MotionEvent.ACTION_UP);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(held - 4 * 60_000, utcMillis());
    }

    @Test
    public void dateBarMapsProgressToTheDayOfTheYear() {
        MainActivity activity = launch().get();
        DataModel model = DataModel.getDataModel();
        Calendar newYear = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // Sets noon on 1 January in a UTC calendar. updateFields(false) then pushes that model
        // time into the views.
        newYear.set(2025, Calendar.JANUARY, 1, 12, 0);
        model.setCurrentDateTimeLocal(newYear);
        activity.updateFields(false);
        SeekBar dateBar = activity.findViewById(R.id.seekBarDate);
        assertEquals(0, dateBar.getProgress());
        // 2025 has 365 days, so the bar runs from 0 to 364.
        assertEquals(364, dateBar.getMax());

        // a drag of one notch lands on 2 January and stays there
        shadowOf(dateBar).getOnSeekBarChangeListener().onProgressChanged(dateBar, 1, true);
        assertEquals(2, model.getCurrentDateTimeUTC().get(Calendar.DAY_OF_YEAR));
        assertEquals(1, dateBar.getProgress());
    }

    @Test
    public void settingsAreStoredAndReadBack() {
        ActivityController<MainActivity> controller = launch();
        MainActivity activity = controller.get();
        clickMenu(activity, R.id.action_settings);
        CheckBox sun = activity.findViewById(R.id.showSunCheckBox);
        boolean sunShown = sun.isChecked();
        sun.performClick();
        activity.findViewById(R.id.radioMainScreenBackgroundBlack).performClick();
        activity.findViewById(R.id.radioDiscreteTwilight).performClick();
        ((EditText) activity.findViewById(R.id.widgetUpdateIntervalValue)).setText("7");
        activity.onBackPressed(); // the interval is stored when the settings close
        View main = activity.findViewById(R.id.mainLayout);
        // Closing the settings applies the black background right away, as a ColorDrawable on the
        // main layout.
        assertEquals(Color.BLACK, ((ColorDrawable) main.getBackground()).getColor());

        // The order matters here. The save must happen before the reset, or the fresh model would
        // find nothing from this test to read. resume and idle then let the activity show the
        // reloaded values.
        controller.pause(); // saves the model
        resetDataModel();
        DataModel.getDataModel().init(app(), false); // a fresh model reads what was stored
        controller.resume();
        idle();
        clickMenu(activity, R.id.action_settings);
        // The assertion compares against the starting state of the checkbox, so it holds whatever
        // the default is.
        assertEquals(!sunShown, ((CheckBox) activity.findViewById(R.id.showSunCheckBox)).isChecked());
        assertTrue(((RadioButton) activity.findViewById(R.id.radioMainScreenBackgroundBlack)).isChecked());
        assertTrue(((RadioButton) activity.findViewById(R.id.radioDiscreteTwilight)).isChecked());
        EditText interval = activity.findViewById(R.id.widgetUpdateIntervalValue);
        assertEquals("7", interval.getText().toString());

        interval.setText(""); // an empty field keeps the one-minute minimum
        activity.onBackPressed();
        // The empty field is stored as the one-minute floor, not as zero or as the earlier 7.
        assertEquals(1, DataModel.getDataModel().getWidgetUpdateAlarmMinutes(app()));
    }

    @Test
    public void aDamagedStoredSettingDoesNotStopLaterSaving() {
        SharedPreferences prefs = app().getSharedPreferences("Settings", Context.MODE_PRIVATE);
        // Puts a String under a key that is read as a boolean elsewhere in this test. This makes
        // the load fail part way through.
        prefs.edit().putInt("VERSION", 1).putString("KEEP_SCREEN_ON", "yes").commit();
        resetDataModel();
        DataModel.getDataModel().init(app(), false); // loading stops at the damaged value
        ActivityController<MainActivity> controller = launch();
        clickMenu(controller.get(), R.id.action_settings);
        controller.get().findViewById(R.id.keepScreenOnCheckBox).performClick();
        controller.pause(); // saves the model
        // One click turned the setting on, and the save replaced the String with a boolean.
        // getBoolean would throw ClassCastException if the String were still there.
        assertTrue(prefs.getBoolean("KEEP_SCREEN_ON", false));
    }

    @Test
    public void proOnlyOptionsShowTheUpgradeHintToAFreeUser() {
        MainActivity activity = launch().get();
        clickMenu(activity, R.id.action_settings);
        View hint = activity.findViewById(R.id.UpgradeHintOverlay);
        assertEquals(View.GONE, hint.getVisibility());

        CheckBox equator = activity.findViewById(R.id.showEquatorCheckBox);
        // For a free user the click is undone: the box stays unchecked, the model is untouched,
        // and the upgrade hint appears.
        equator.performClick();
        assertFalse(equator.isChecked());
        assertFalse(DataModel.getDataModel().getImageConfig().isShowEquator());
        assertEquals(View.VISIBLE, hint.getVisibility());

        // The upgrade button both hides the hint and starts UpgradeActivity.
        activity.findViewById(R.id.upgradeButton).performClick();
        assertEquals(View.GONE, hint.getVisibility());
        assertEquals(UpgradeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The flag is set on the model while the settings stay open, and the next click is
        // accepted. So the pro check reads the flag at click time.
        DataModel.getDataModel().setProVersion(true);
        CheckBox tropics = activity.findViewById(R.id.showTropicsCheckBox);
        tropics.performClick();
        assertTrue(tropics.isChecked());
        assertTrue(DataModel.getDataModel().getImageConfig().isShowTropics());
    }
}
