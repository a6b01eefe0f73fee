/*
 * Handles the broadcast sent after a widget of this provider is pinned. It compares the widget id
 * from the extras with the highest id currently bound to PhotoWidget. A pinned id that equals or
 * is below that highest id gets a success toast. A pinned id above every bound id gets an error
 * toast and an internal analytics error instead. createPendingIntent builds the callback that the
 * pinning request carries.
 */
package net.zenbetia.photowidget.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.Toast;

import net.zenbetia.photowidget.AnalyticsLogger;
import net.zenbetia.photowidget.DebugLog;
import net.zenbetia.photowidget.R;

/**
 * Receives the callback after a widget was pinned and compares its id
 * with the highest widget id of this provider.
 */
public class PinnedPhotoWidgetReceiver extends BroadcastReceiver {
    private int findLatestWidgetId(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        ComponentName me = new ComponentName(context, PhotoWidget.class);
        int[] ids = manager.getAppWidgetIds(me);
        // Starts at 0, so with no bound widgets the result is 0, and any positive pinned id takes
        // the unexpected branch.
        int latestId = 0;
        for (int id : ids) {
            if (id > latestId) {
                latestId = id;
            }
        }
        DebugLog.logDebug("found latest widget id: %s", latestId);
        return latestId;
    }

    public static PendingIntent createPendingIntent(Context context) {
        return PendingIntent.getBroadcast(
                context,
                123456,
                new Intent(context, PinnedPhotoWidgetReceiver.class),
                // From Android 12 the system needs a mutable intent to add the pinned widget's id.
                PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0)
        );
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        DebugLog.logDebug("onReceive()");
        if (context == null || intent == null) {
            return;
        }
        // -1 is the default when the extra is absent. Such broadcasts are ignored without any
        // toast.
        int extrasAppWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
        if (extrasAppWidgetId == -1) {
            return;
        }
        DebugLog.logDebug("received callback from pinning widget with id " + extrasAppWidgetId);
        int latestWidgetId = findLatestWidgetId(context);
        if (latestWidgetId==extrasAppWidgetId){
            DebugLog.logDebug("As expected. latest id is the same as returned pinned id");
        } else if (latestWidgetId>extrasAppWidgetId){
            // For example, pinned id 7 with latest id 9 is only logged here and still ends in the
            // success toast. The larger id is not used further.
            DebugLog.logDebug("This happens. latest id is bigger use it instead");
        } else {
            DebugLog.logDebug("Unexpected. exit the logic");
            Toast.makeText(context,
                    context.getString(R.string.error_widget_pinning_failed_to_open_configure),
                    Toast.LENGTH_LONG).show();
            AnalyticsLogger.logInternalError(
                    context,
                    "error_invalid_widget_id",
                    "invalid widget id returned by receiver",
                    "widget id " + extrasAppWidgetId + " latest id " + latestWidgetId
            );
            return;
        }
        Toast.makeText(context,
                context.getString(R.string.error_widget_pinning_success),
                Toast.LENGTH_LONG).show();
    }
}
