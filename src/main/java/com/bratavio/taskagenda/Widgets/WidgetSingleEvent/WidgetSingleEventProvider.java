package com.bratavio.taskagenda.Widgets.WidgetSingleEvent;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.bratavio.taskagenda.Activities.ContainerFragmentsActivity;
import com.bratavio.taskagenda.Activities.MainActivity;
import com.bratavio.taskagenda.R;
import com.bratavio.taskagenda.Widgets.WidgetEventos.WidgetEventosProvider;


import app.events.EventDetailFragment;
import app.reminder.BillingManager;
import database.EventQueries;
import features.FeatureFlags;
import model.Event;
import model.EventData;
import task.reminder.FragmentUtils;

/**
 * A home-screen widget showing one event, chosen from the event list; a tap opens its detail.
 * Each widget's event id and date are kept under the widget id.
 */
public class WidgetSingleEventProvider extends AppWidgetProvider {
    private static final String ACTION_SHOW_EVENT = "com.bratavio.taskagenda.ACTION_SHOW_EVENT";
    /**
     * Without remove_ads, at most this many event widgets (PremiumDialogLauncher.showEventWidgetLimitPrompt).
     */
    private static final int FREE_LIMIT = 3;

    public static Intent createActionIntent(Context context, String action) {
        return new Intent(context, WidgetSingleEventProvider.class).setAction(action);
    }

    /**
     * placed: the widget asked about is already on the home screen and among those counted.
     */
    public static boolean canAddWidget(Context context, boolean placed) {
        int count = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, WidgetSingleEventProvider.class)).length;
        return BillingManager.hasRemoveAds(context) || count - (placed ? 1 : 0) < FREE_LIMIT;
    }

    /**
     * Asks the launcher to pin a widget; once placed, it shows the event (an occurrence of a
     * recurrence by its date).
     */
    public static void addWidget(Context context, Event event) {
        Intent intent = createActionIntent(context, ACTION_SHOW_EVENT)
                .putExtra("EVENT_ID", event.getId())
                .putExtra("EveData", event.getData().toKey());
        PendingIntent callback = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        FeatureFlags.requestPin(context, WidgetSingleEventProvider.class, new Bundle(), callback);
    }

    public static void updateWidgets(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        new WidgetSingleEventProvider().onUpdate(context, manager, manager.getAppWidgetIds(new ComponentName(context, WidgetSingleEventProvider.class)));
    }

    /**
     * A widget whose item was deleted, or that was pinned with none, says so in place of the old
     * texts; a tap opens the main screen.
     */
    public static void showNoItem(Context context, RemoteViews views, int widgetId, int messageId) {
        views.setTextViewText(R.id.widget_title, context.getString(messageId));
        views.setTextViewText(R.id.widget_text, "");
        views.setOnClickPendingIntent(R.id.widget_root, PendingIntent.getActivity(context, widgetId,
                new Intent(context, MainActivity.class), FragmentUtils.getPendingIntentFlags()));
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("WIDGET_SINGLE_EVENT", Context.MODE_PRIVATE);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        if (ACTION_SHOW_EVENT.equals(intent.getAction()) && widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
            prefs(context).edit()
                    .putString(widgetId + "_id", intent.getStringExtra("EVENT_ID"))
                    .putString(widgetId + "_data", intent.getStringExtra("EveData"))
                    .apply();
            onUpdate(context, AppWidgetManager.getInstance(context), new int[]{widgetId});
        } else if ("org.sample.planner_ACTION_MINIMIZE_APP".equals(intent.getAction())) {
            // Sent once a widget is pinned from settings: the home screen shows it.
            context.startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager manager, int[] widgetIds) {
        for (int widgetId : widgetIds) {
            String id = prefs(context).getString(widgetId + "_id", null);
            String data = prefs(context).getString(widgetId + "_data", null);
            Event event = id == null ? null : EventQueries.loadEvent(context, id, data == null ? null : new EventData(data));
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_single_event);
            if (event != null) {
                views.setTextViewText(R.id.widget_title, event.getTitle());
                views.setTextViewText(R.id.widget_text, WidgetEventosProvider.formatWhen(event));
                Intent open = ContainerFragmentsActivity.createFragmentIntent(context,
                        EventDetailFragment.class.getName(), Event.writeToBundle(event, new Bundle()));
                views.setOnClickPendingIntent(R.id.widget_root, PendingIntent.getActivity(context, widgetId, open,
                        FragmentUtils.getPendingIntentFlags()));
            } else {
                showNoItem(context, views, widgetId, R.string.widget_no_event);
            }
            manager.updateAppWidget(widgetId, views);
        }
    }
}
