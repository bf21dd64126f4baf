/*
 * A scheduled job that refreshes the home-screen widgets. It builds its own DataModel, re-arms the
 * next update alarm, and redraws every DayNightMapAppWidget instance with that model. The job
 * finishes synchronously.
 */
package com.welbelia.daynight;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.util.Log;

public class UpdateWidgetJobService extends JobService {
    private static final String TAG = "UpdateWidgetJobService";

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        if (DayNightMapAppWidget.DO_LOG) {
            Log.i(TAG, "onStartJob");
        }

        // A new model is built here rather than the shared one from the UI, so the job works even
        // when no activity has run.
        DataModel dataModel = new DataModel();
        dataModel.init(this, true);

        // The alarm is re-armed before the widgets are drawn, and even when there are no widget
        // instances, unlike WidgetUpdateService.doUpdateWidget.
        WidgetUpdateService.scheduleUpdateAlarm(this, dataModel);

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        // The component is named by string, so renaming the package or the widget class breaks
        // this lookup.
        ComponentName thisWidget = new ComponentName("com.welbelia.daynight",
            "com.welbelia.daynight.DayNightMapAppWidget");
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

        for (int appWidgetId : appWidgetIds) {
            DayNightMapAppWidget.UpdateService.updateAppWidget(this,
                appWidgetManager, appWidgetId, dataModel);
        }

        // Job is done -> call onStopJob() will not happen
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        if (DayNightMapAppWidget.DO_LOG) {
            Log.i(TAG, "onStopJob");
        }

        // Return true to reschedule
        return false;
    }
}
