/*
 * Keeps home screen widgets refreshed by scheduling two repeating alarms that start
 * UpdateWidgetService, told apart by request code and a "RequestCode" extra. onUpdate() sets both
 * alarms to fire now and repeat at intervals read from the "Settings" preferences. onDisabled()
 * cancels both when the last widget is removed. startWidgetService() starts the service directly
 * for one widget id without waiting for an alarm.
 */
package net.solrovan.onvifer;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import net.solrovan.android.utility;

/**
 * Implementation of App Widget functionality.
 */
public class OnviferAppWidgetProvider extends AppWidgetProvider {
    /**
     * Held only for the life of this provider instance, which is why onDisabled() looks them up
     * again when they are null.
     */
    private PendingIntent firstUpdateIntent = null;
    private PendingIntent secondUpdateIntent = null;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        AlarmManager manager =
                (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // One repeating alarm is set for each of the two update processes of UpdateWidgetService
        Intent intentUpdate1 = new Intent(context.getApplicationContext(), UpdateWidgetService.class);
        intentUpdate1.putExtra("RequestCode", UpdateWidgetService.firstUpdateRequestCode);
        // FLAG_CANCEL_CURRENT replaces any pending intent already registered under this request
        // code, so the extra set here is the one delivered.
        if (firstUpdateIntent == null)
            firstUpdateIntent = PendingIntent.getService(context, UpdateWidgetService.firstUpdateRequestCode, intentUpdate1, PendingIntent.FLAG_CANCEL_CURRENT);
        // The default interval is 1800000 ms, that is 30 minutes. The alarm is inexact and uses
        // ELAPSED_REALTIME, so it may be batched or delayed and does not wake a sleeping device.
        int refreshInterval = utility.getIntPreference(context, "Settings", UpdateWidgetService.firstUpdateIntervalKey,1800000);
        manager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(),
                refreshInterval, firstUpdateIntent);

        Intent intentUpdate2 = new Intent(context.getApplicationContext(), UpdateWidgetService.class);
        intentUpdate2.putExtra("RequestCode", UpdateWidgetService.secondUpdateRequestCode);

        if (secondUpdateIntent == null)
            secondUpdateIntent = PendingIntent.getService(context, UpdateWidgetService.secondUpdateRequestCode, intentUpdate2, PendingIntent.FLAG_CANCEL_CURRENT);
         refreshInterval = utility.getIntPreference(context, "Settings", UpdateWidgetService.secondUpdateIntervalKey,1800000);
        manager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(),
                refreshInterval, secondUpdateIntent);


        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) {
        //There are no more widgets on the screen.  So we can cancel the two timers:
        AlarmManager manager =
                (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // A new provider instance does not hold the intents created in onUpdate(), so look them up again
        if (firstUpdateIntent == null)
            firstUpdateIntent = PendingIntent.getService(context, UpdateWidgetService.firstUpdateRequestCode,
                    new Intent(context.getApplicationContext(), UpdateWidgetService.class), 0);
        if (secondUpdateIntent == null)
            secondUpdateIntent = PendingIntent.getService(context, UpdateWidgetService.secondUpdateRequestCode,
                    new Intent(context.getApplicationContext(), UpdateWidgetService.class), 0);
        // PendingIntent matching ignores extras, so the looked-up intents match the ones made in
        // onUpdate() by component and request code, and cancelling them stops both alarms.
        manager.cancel(firstUpdateIntent);
        manager.cancel(secondUpdateIntent);
    }

    @Override
    public void onEnabled(Context context) {
        // Enter relevant functionality for when the first widget is created
    }
    /**
     * Starts the service at once with the widget's id in the "WidgetID" extra; the widget
     * configuration screen calls this right after a device is chosen.
     */
    static void startWidgetService(Context context, AppWidgetManager appWidgetManager,
                                   int appWidgetId) {
        Intent intent =
                new Intent(context.getApplicationContext(), UpdateWidgetService.class);
        intent.putExtra("WidgetID", appWidgetId);
        context.startService(intent);
    }
}
