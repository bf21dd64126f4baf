/*
 * Tests the home-screen widget pipeline end to end. Helpers.updateWidgets schedules
 * UpdateWidgetJobService, and running that job draws the map and date text into the widget, wires
 * a click that opens MainActivity, and sets an alarm on a whole minute. Firing the alarm goes
 * through the widget provider to WidgetUpdateService, which redraws the widget and sets the next
 * alarm. Settings reach the widget only through storage, so each test builds and saves its own
 * DataModel rather than using the singleton. With no widget placed, neither a job nor an alarm is
 * created.
 */
package com.welbelia.daynight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    private final Application mApp = RuntimeEnvironment.getApplication();
    private final AppWidgetManager mWidgets = AppWidgetManager.getInstance(mApp);
    private final JobScheduler mJobs = mApp.getSystemService(JobScheduler.class);
    /**
     * The shadow gives access to scheduled alarms so that tests can read their trigger time and
     * fire them.
     */
    private final ShadowAlarmManager mAlarms = shadowOf(mApp.getSystemService(AlarmManager.class));

    /**
     * A model that has saved once, as the app does on leaving a screen, so that the settings are
     * kept when the widget's own model loads them.
     */
    private DataModel savedSettings() {
        // This is a separate instance, not the singleton. Saving it writes the settings so that
        // the widget's own model can load them.
        DataModel settings = new DataModel();
        settings.init(mApp, true);
        settings.save();
        return settings;
    }

    private void runJob() {
        // Creates the service and calls onStartJob directly, with null parameters.
        Robolectric.buildService(UpdateWidgetJobService.class).create().get().onStartJob(null);
    }

    @Test
    public void updateBroadcastSchedulesTheJobThatDrawsTheWidgetAndSetsTheAlarm() {
        DataModel settings = savedSettings();
        settings.setWidgetTextColor(mApp, Color.WHITE);
        settings.setWidgetTextBackgroundColor(mApp, Color.BLACK);
        settings.setWidgetBackground(mApp, Color.TRANSPARENT);
        settings.setWidgetUpdateAlarmMinutes(mApp, 7);
        int id = shadowOf(mWidgets).createWidget(DayNightMapAppWidget.class, R.layout.day_night_map_app_widget);
        // Clears jobs left by placing the widget, so the count below reflects only the update
        // call.
        mJobs.cancelAll();

        Helpers.updateWidgets(mApp);
        shadowOf(Looper.getMainLooper()).idle();
        List<JobInfo> pending = mJobs.getAllPendingJobs();
        assertEquals(1, pending.size());
        assertEquals(UpdateWidgetJobService.class.getName(), pending.get(0).getService().getClassName());

        // now is taken before the job runs, so it bounds the alarm the job sets.
        long now = System.currentTimeMillis();
        runJob();
        View widget = shadowOf(mWidgets).getViewFor(id);
        ImageView map = widget.findViewById(R.id.WorldImageView);
        assertTrue(((BitmapDrawable) map.getDrawable()).getBitmap().getWidth() > 0);
        TextView text = widget.findViewById(R.id.textViewDateTime);
        assertEquals(View.VISIBLE, text.getVisibility());
        assertTrue(text.getText().length() > 0);
        assertEquals(Color.WHITE, text.getCurrentTextColor());
        assertEquals(Color.BLACK, ((ColorDrawable) text.getBackground()).getColor());
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) widget.getBackground()).getColor());

        widget.performClick();
        Intent started = shadowOf(mApp).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());

        long trigger = mAlarms.peekNextScheduledAlarm().triggerAtTime;
        // The trigger falls on a whole minute, more than 6 and at most 7 minutes ahead. For
        // example, now = 12:00:30 with a 7-minute interval gives 12:07:00, which is 6.5 minutes
        // later.
        assertEquals(0, trigger % 60_000);
        assertTrue(trigger > now + 6 * 60_000 && trigger <= now + 7 * 60_000);
    }

    @Test
    public void alarmRedrawsThroughReceiverAndServiceWithDateTimeHidden() {
        int id = shadowOf(mWidgets).createWidget(DayNightMapAppWidget.class, R.layout.day_night_map_app_widget);
        // This first run sets the alarm that is fired below. The date-time setting is changed and
        // saved only afterwards, so only the alarm-driven redraw can hide the text.
        runJob();
        DataModel settings = savedSettings();
        settings.setShowDateTimeFullScreen(false);
        settings.save();

        // The alarm's broadcast reaches the provider, which starts WidgetUpdateService instead of
        // drawing the widget itself.
        mAlarms.fireAlarm(mAlarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        Intent work = shadowOf(mApp).getNextStartedService();
        assertEquals(WidgetUpdateService.class.getName(), work.getComponent().getClassName());
        // Robolectric records the started service without running it, so it is built from the
        // captured intent and given start id 1.
        Robolectric.buildService(WidgetUpdateService.class, work).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        TextView text = shadowOf(mWidgets).getViewFor(id).findViewById(R.id.textViewDateTime);
        assertEquals(View.GONE, text.getVisibility());
        // The redraw also sets the next alarm, which keeps the updates repeating.
        assertNotNull(mAlarms.peekNextScheduledAlarm());
    }

    @Test
    public void withNoWidgetPlacedNothingIsScheduled() {
        // Both the update broadcast and a direct doUpdateWidget call find no widget ids, so
        // nothing is scheduled.
        new DayNightMapAppWidget().onReceive(mApp, new Intent("com.welbelia.daynight.UPDATE_WIDGET"));
        WidgetUpdateService.doUpdateWidget(mApp);
        assertTrue(mJobs.getAllPendingJobs().isEmpty());
        assertNull(mAlarms.peekNextScheduledAlarm());
    }
}
