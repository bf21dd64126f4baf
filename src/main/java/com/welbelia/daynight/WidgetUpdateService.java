/*
 * Keeps the home-screen widgets current. The alarm broadcast reaches WidgetUpdateReceiver, which
 * enqueues work here, and onHandleWork posts doUpdateWidget to the main thread. That method
 * redraws each DayNightMapAppWidget with one freshly built DataModel and then schedules the next
 * exact alarm, which closes the loop. When no widgets exist, no new alarm is set and the chain
 * stops.
 */
package com.welbelia.daynight;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.JobIntentService;

import java.util.Arrays;
import java.util.Calendar;

public class WidgetUpdateService  extends JobIntentService {
    private static final String TAG = "WidgetUpdateService";

    /**
     * Also callable directly. Every exception is caught and logged, so a failed update never
     * propagates to the caller. In that case the alarm is not rescheduled.
     */
    public static void doUpdateWidget(Context context) {
        if (DayNightApp.DO_LOG) {
            Log.i(TAG, "doUpdateWidget");
        }
        try {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            ComponentName thisWidget = new ComponentName("com.welbelia.daynight",
                        "com.welbelia.daynight.DayNightMapAppWidget");
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
            if(appWidgetIds != null) {
                if (appWidgetIds.length > 0) {
                    // One model is built and shared by all widget instances, so they all show the
                    // same moment.
                    DataModel dataModel = new DataModel();
                    dataModel.init(context, true);
                    for (int appWidgetId : appWidgetIds) {
                        DayNightMapAppWidget.UpdateService.updateAppWidget(context,
                            appWidgetManager, appWidgetId, dataModel);
                    }
                    // Runs after the redraw and only when at least one widget exists.
                    scheduleUpdateAlarm(context, dataModel);
                } else if (DayNightMapAppWidget.DO_LOG) {
                    Log.i(TAG, "no widgets found - do nothing");
                }
            }
        }
        catch (Exception e) {
            Log.e(TAG, "onReceive()");
            Log.e(TAG, "failed to update widget: " + e.getMessage());
            StackTraceElement[] stack = e.getStackTrace();
            Log.e(TAG, Arrays.toString(stack));
        }
    }

    public static void enqueueWork(Context context, Intent intent) {
        // All work goes in under the same job id.
        enqueueWork(context, WidgetUpdateService.class, 42, intent);
    }
    /**
     * Every call builds an intent with the same target, action and request code 0, so the
     * PendingIntents match. This lets cancel find the previously scheduled alarm, and
     * FLAG_CANCEL_CURRENT replaces any existing one.
     */
    private static PendingIntent getPendingIntent(Context context) {
        final Intent intent = new Intent(context, WidgetUpdateReceiver.class);
        intent.setAction("com.welbelia.intent.action.UPDATE_WIDGET");

        return PendingIntent.getBroadcast(context, 0, intent,
            PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    static void scheduleUpdateAlarm(Context context, DataModel dataModel) {
        if (DayNightMapAppWidget.DO_LOG) {
            Log.i(TAG, "scheduleUpdateAlarm");
        }
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // Nothing is scheduled without an AlarmManager or a model.
        if (alarmManager != null && dataModel != null) {
            // Removes any pending alarm first, so only one update alarm exists at a time.
            alarmManager.cancel(getPendingIntent(context));

            Calendar alarmTime = Calendar.getInstance();
            // Round down to the current minute
            alarmTime.set(Calendar.SECOND, 0);
            alarmTime.set(Calendar.MILLISECOND, 0);

            // Example: at 10:15:42 with getWidgetUpdateAlarmMinutes returning 5, the alarm is
            // rounded down to 10:15:00 and set to 10:20:00.
            alarmTime.add(Calendar.MINUTE, dataModel.getWidgetUpdateAlarmMinutes(context));
            PendingIntent alarmIntent = getPendingIntent(context);

            // Exact and allowed while idle, so the widget updates on the minute even in Doze,
            // waking the device if needed.
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,
                alarmTime.getTimeInMillis(), alarmIntent);
            if (DayNightMapAppWidget.DO_LOG) {
                Log.i(TAG, "scheduled!!!");
            }
        }
    }

    @Override
    protected void onHandleWork(@androidx.annotation.NonNull Intent intent) {
        if (DayNightApp.DO_LOG) {
            Log.i(TAG, "onHandleWork");
        }
        // Run the widget update on the main thread after a short delay
        new Handler(Looper.getMainLooper()).postDelayed(
            () -> doUpdateWidget(getApplicationContext()),
            100);
    }
}
