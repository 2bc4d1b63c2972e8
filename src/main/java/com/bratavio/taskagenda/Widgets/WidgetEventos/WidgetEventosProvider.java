/*
 * Fills each events widget with up to ten rows of upcoming events that are not done. onUpdate
 * loads the events from today to one year ahead once, then rebuilds every widget's list, skipping
 * completed events, and sets one tap that opens MainActivity. updateWidgets runs the same refresh
 * for every placed widget. formatWhen builds the date text for each row.
 */
package com.bratavio.taskagenda.Widgets.WidgetEventos;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.bratavio.taskagenda.Activities.MainActivity;
import com.bratavio.taskagenda.R;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

import database.EventQueries;
import model.Event;
import task.reminder.CalendarDate;
import task.reminder.FragmentUtils;

/**
 * A home-screen widget listing the coming events that are not done, from today on; a tap opens
 * the app.
 */
public class WidgetEventosProvider extends AppWidgetProvider {
    /**
     * Rows per widget; events past this count are left out.
     */
    private static final int MAX_ROWS = 10;

    /**
     * The event's short date, and its time when it has one, as the widgets show them.
     */
    public static String formatWhen(Event event) {
        // The date uses the device locale's short format; the time, when present, is added in its
        // key form.
        return DateFormat.getDateInstance(DateFormat.SHORT).format(new Date(event.getData().toMillis()))
                + (event.getTime() != null ? " " + event.getTime().toKey() : "");
    }

    public static void updateWidgets(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // A new instance just reuses onUpdate; with no widgets placed the id array is empty and
        // onUpdate returns at once.
        new WidgetEventosProvider().onUpdate(context, manager, manager.getAppWidgetIds(new ComponentName(context, WidgetEventosProvider.class)));
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager manager, int[] widgetIds) {
        // Skips the query when there is nothing to draw.
        if (widgetIds.length == 0) {
            return;
        }
        // Events run from today to one year ahead, in the order loadBetween returns them.
        List events = EventQueries.loadBetween(context, new CalendarDate().toEventData(), new CalendarDate().addYears(1).toEventData());
        PendingIntent open = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class),
                FragmentUtils.getPendingIntentFlags());
        for (int widgetId : widgetIds) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_eventos);
            // Clears the list container so it holds only the rows added below.
            views.removeAllViews(R.id.widget_list);
            int rows = 0;
            for (Object object : events) {
                Event event = (Event) object;
                // Skips instead of breaking. For example, with 12 events of which the 3rd is done,
                // the 1st, 2nd and 4th to 11th fill the ten rows and the 12th is skipped.
                if (event.isCompleted() || rows == MAX_ROWS) {
                    continue;
                }
                RemoteViews row = new RemoteViews(context.getPackageName(), R.layout.widget_eventos_row);
                row.setTextViewText(R.id.widget_text, formatWhen(event) + "  " + event.getTitle());
                views.addView(R.id.widget_list, row);
                rows++;
            }
            // One PendingIntent serves every widget, since all of them open the same screen.
            views.setOnClickPendingIntent(R.id.widget_root, open);
            manager.updateAppWidget(widgetId, views);
        }
    }
}
