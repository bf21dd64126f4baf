/*
 * Holds one static helper that sends the widget-update action as an explicit broadcast addressed
 * to DayNightMapAppWidget, so only that receiver gets it.
 */
package com.welbelia.daynight;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Small helpers shared by the screens.
 */
class Helpers {
    /**
     * Asks the widget provider to redraw every placed widget.
     */
    static void updateWidgets(Context context) {
        Intent intent = new Intent("com.welbelia.daynight.UPDATE_WIDGET");
        intent.setComponent(new ComponentName(context, DayNightMapAppWidget.class));
        context.sendBroadcast(intent);
    }
}
