/*
 * refresh runs update once for each of the three provider classes, in a fixed order. For each one,
 * update looks up the ids of that provider's placed widgets and sends them in an update intent
 * aimed at that provider.
 */
package sync;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.bratavio.taskagenda.Widgets.WidgetEventos.WidgetEventosProvider;
import com.bratavio.taskagenda.Widgets.WidgetNotes.WidgetNotesProvider;
import com.bratavio.taskagenda.Widgets.WidgetSingleEvent.WidgetSingleEventProvider;

/**
 * Redraws every placed home-screen widget of the app by sending each provider its update
 * broadcast.
 */
public class WidgetRefresher {

    public void refresh(Context context) {
        update(context, WidgetEventosProvider.class);
        update(context, WidgetSingleEventProvider.class);
        update(context, WidgetNotesProvider.class);
    }

    private void update(Context context, Class provider) {
        // When none of this provider's widgets is placed, this is an empty array and the broadcast
        // is still sent.
        int[] ids = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, provider));
        // Giving the context and the provider class makes the intent explicit, so only that
        // provider receives it.
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, context, provider);
        // The provider reads these ids from the extra to know which of its widgets to redraw.
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        context.sendBroadcast(intent);
    }
}
