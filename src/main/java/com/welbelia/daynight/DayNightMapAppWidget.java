/*
 * Keeps every placed day/night map widget up to date. onReceive sends date changes, time zone
 * changes, widget update broadcasts and two app-defined actions to onUpdate with all widget ids,
 * and passes other broadcasts to the base class. onUpdate starts UpdateService directly below
 * Android O and otherwise schedules a job for UpdateWidgetJobService. UpdateService builds its own
 * DataModel, schedules the next update alarm and renders each widget through RemoteViews, then
 * stops itself.
 */
package com.welbelia.daynight;

import android.app.PendingIntent;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import java.text.DateFormat;
import java.util.Arrays;
import java.util.Calendar;

public class DayNightMapAppWidget extends AppWidgetProvider {

    /**
     * Log tag used by the provider and its nested service.
     */
    public static final String TAG = "DayNightMapAppWidget";
    /**
     * Turns on the info-level logging in this class and in UpdateService.
     */
    public static boolean DO_LOG = false;

    /**
     * A fixed job id, so scheduling again replaces a job that is still pending instead of adding a
     * second one.
     */
    private static final int MY_BACKGROUND_JOB = 0;

    public DayNightMapAppWidget() {
        if (DO_LOG)
            Log.i(TAG, "DayNightMapAppWidget - constructor");
    }

    /**
     * Any exception is caught and logged, so a failed update does not crash the receiver. When no
     * widget is placed, even the matching actions fall through to the base class.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (DO_LOG)
            Log.i(TAG, "onReceive()");

        try {
            // update all widgets on certain events
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // The component is named by explicit package and class strings, which must match this
            // class; UpdateService builds the same name.
            ComponentName name = new ComponentName("com.welbelia.daynight", "com.welbelia.daynight.DayNightMapAppWidget");
            int[] widgetIds = appWidgetManager.getAppWidgetIds(name);
            if (widgetIds != null && widgetIds.length > 0) {
                String action = intent.getAction();
                if (action != null) {
                    if (DO_LOG)
                        Log.i(TAG, "action: " + action);

                    if (action.equals(Intent.ACTION_DATE_CHANGED) ||
                            action.equals(Intent.ACTION_TIMEZONE_CHANGED) ||
                            action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE) ||
                            action.equals("com.welbelia.daynight.UPDATE_WIDGET") ||
                            action.equals("com.welbelia.daynight.ALARM_UPDATE_WIDGET")) {
                        // Returning here keeps the base class from handling APPWIDGET_UPDATE too,
                        // which would call onUpdate a second time.
                        onUpdate(context, appWidgetManager, widgetIds);
                        return;
                    }
                }
            } else {
                // no widgets found - do nothing
                if (DO_LOG)
                    Log.i(TAG, "no widgets found - do nothing");
            }

            // Other broadcasts, such as enabled, disabled or deleted, use the base class dispatch.
            super.onReceive(context, intent);

        } catch (Exception e) {
            Log.e(TAG, "onReceive()");
            Log.e(TAG, "failed to update widget: " + e.getMessage());
            Log.e(TAG, Arrays.toString(e.getStackTrace()));
        }
    }

    /**
     * Update the widget
     *
     * @param context          app context
     * @param appWidgetManager the app widget manager
     * @param appWidgetIds     an array of ids for all active day/night maps
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        if (DO_LOG)
            Log.i(TAG, "onUpdate");

        // From Android O on, background limits block starting a service from a receiver, so a job
        // is used there instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            Intent intent = new Intent(context, UpdateService.class);
            context.startService(intent);
        } else {
            scheduleJob(context);
        }
    }

    public void scheduleJob(Context context) {
        if (DO_LOG)
            Log.i(TAG, "scheduleJob");

        // schedule update job
        ComponentName serviceName = new ComponentName(context, UpdateWidgetJobService.class);
        // The 10000 ms override deadline makes the job run within about ten seconds even if its
        // constraints are unmet. Not requiring charging is already the default.
        JobInfo jobInfo = new JobInfo.Builder(MY_BACKGROUND_JOB, serviceName)
                .setOverrideDeadline(10000 /* ms*/)
                .setRequiresCharging(false)
                .build();
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // getSystemService can return null; then no update is scheduled and the only trace is the
        // log line.
        if (jobScheduler != null) {
            jobScheduler.schedule(jobInfo);
            if (DO_LOG)
                Log.i(TAG, "job was scheduled");
        } else if (DO_LOG) {
            Log.i(TAG, "no JOB_SCHEDULER_SERVICE");
        }
    }

    @Override
    public void onEnabled(Context context) {
    }

    @Override
    public void onDisabled(Context context) {
    }

    /**
     * Used by the update path below Android O. All work runs synchronously in onStartCommand, on a
     * fresh DataModel rather than the shared singleton.
     */
    public static class UpdateService extends Service {

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            if (DO_LOG)
                Log.i(TAG, "onStartCommand()");

            DataModel model = new DataModel();
            // The widget path passes true here, while the app's own start passes false.
            model.init(this, true);

            // schedule next update alarm
            WidgetUpdateService.scheduleUpdateAlarm(this, model);

            // update widgets
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
            ComponentName componentName = new ComponentName("com.welbelia.daynight", "com.welbelia.daynight.DayNightMapAppWidget");
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);
            // Every widget is rendered from the same model instance.
            for (int appWidgetId : appWidgetIds) {
                updateAppWidget(this, appWidgetManager, appWidgetId, model);
            }
            // All work is already done, so the service stops at once. START_NOT_STICKY stops the
            // system from recreating it if it is killed.
            stopSelf();
            return Service.START_NOT_STICKY;
        }

        @Override
        public IBinder onBind(Intent intent) {
            // Returns null, so the service cannot be bound.
            return null;
        }

        /**
         * Update one widget
         *
         * @param context          app context
         * @param appWidgetManager the app widget manager
         * @param appWidgetId      a map id
         * @param model            the data model
         */
        static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                                    int
                                            appWidgetId, DataModel model) {
            // Errors are caught for each widget, so one failing widget does not stop the loop.
            try {
                // Rebuilds the model's image without forcing it, before the bitmap is read below.
                model.updateDayNightImage(context, false);

                if (DO_LOG) {
                    Log.i(TAG, "updateAppWidget");
                    Log.i(TAG, "appWidgetId = " + appWidgetId);
                }

                // Construct the RemoteViews object
                RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.day_night_map_app_widget);

                // set pending intent to restart app
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setComponent(new ComponentName("com.welbelia.daynight", "com.welbelia.daynight.MainActivity"));
                // FLAG_IMMUTABLE marks the intent's mutability, which newer Android versions
                // require for a PendingIntent.
                int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
                // Using appWidgetId as the request code keeps one PendingIntent per widget. The
                // intents are otherwise identical and would share a single PendingIntent.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId, intent, flags);
                views.setOnClickPendingIntent(R.id.DayNightMapWidget, pendingIntent);

                // update image/date/time
                views.setImageViewBitmap(R.id.WorldImageView, model.getDayNightImage().getBitmap());

                // The caption follows the same setting that the full-screen view uses.
                views.setViewVisibility(R.id.textViewDateTime, model.showDateTimeFullScreen() ? View.VISIBLE : View.GONE);

                Calendar dateTime = model.getCurrentDateTimeUTC();
                DateFormat dateFormat = android.text.format.DateFormat.getLongDateFormat(context);
                DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);
                // The text is built as long date, " - ", then time, e.g. "<long date> - <time>".
                views.setTextViewText(R.id.textViewDateTime, dateFormat.format(dateTime.getTime()) + " - " + timeFormat.format(dateTime.getTime()));

                // update colors
                views.setTextColor(R.id.textViewDateTime, model.getWidgetTextColor(context));
                // RemoteViews has no direct background setter, so setInt calls setBackgroundColor
                // on the remote view by name.
                views.setInt(R.id.textViewDateTime, "setBackgroundColor", model.getWidgetTextBackgroundColor(context));
                views.setInt(R.id.DayNightMapWidget, "setBackgroundColor", model.getWidgetBackground(context));

                // Instruct the widget manager to update the widget
                appWidgetManager.updateAppWidget(appWidgetId, views);
            } catch (Exception e) {
                Log.e(TAG, "updateAppWidget()");
                Log.e(TAG, "failed to update widget: " + e.getMessage());
                Log.e(TAG, Arrays.toString(e.getStackTrace()));
            }
        }
    }
}
