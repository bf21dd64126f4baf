/*
 * Passes each received broadcast, such as the widget update alarm, to WidgetUpdateService as
 * queued work.
 */
package com.welbelia.daynight;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class WidgetUpdateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
        WidgetUpdateService.enqueueWork(context, intent);
    }
}
