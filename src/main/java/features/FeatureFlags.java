package features;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.bratavio.taskagenda.Widgets.WidgetEventos.WidgetEventosProvider;

/**
 * Which optional features this device and build offer: pinning widgets to the home screen, and
 * the email entry of the event options. updateAll redraws the events widgets.
 */
public abstract class FeatureFlags {

    /**
     * The email entry has no action in the event options, so it stays off.
     */
    public static boolean isEmailEnabled(Context context) {
        return false;
    }

    /**
     * Pinning needs API 26 and a launcher that accepts it.
     */
    public static boolean isPinSupported(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && AppWidgetManager.getInstance(context).isRequestPinAppWidgetSupported();
    }

    /**
     * Asks the launcher to pin a widget of the given provider. The callback is sent once it is
     * placed, with the new widget's id added. Does nothing where pinning is not supported.
     */
    public static void requestPin(Context context, Class provider, Bundle extras, PendingIntent callback) {
        if (isPinSupported(context)) {
            AppWidgetManager.getInstance(context).requestPinAppWidget(new ComponentName(context, provider), extras, callback);
        }
    }

    public static void updateAll(Context context) {
        WidgetEventosProvider.updateWidgets(context);
    }
}
