/*
 * Handles the two broadcasts that createIntent builds. For a reminder, onReceive calls
 * alertReminder, which looks up the reminder and loads its event, on the occurrence date kept in
 * the reminder's extra when there is one. It then either starts AlarmeFService for the alarm mode
 * or posts a notification. If any lookup finds nothing, the broadcast ends without an alert. The
 * refresh action goes to VirtualAlarmRefresher, and any other action is ignored.
 */
package com.bratavio.taskagenda.Sistema.ActionReceiver;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.BaseColumns;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.bratavio.taskagenda.Activities.MainActivity;
import com.bratavio.taskagenda.R;
import com.bratavio.taskagenda.Sistema.Services.AlarmeFService;

import app.reminder.AlarmScheduler;
import app.reminder.VirtualAlarmRefresher;
import database.EventQueries;
import model.Event;
import model.EventData;
import model.EventReminder;
import notifications.EventTimeFormatter;
import notifications.NotificationChannels;
import task.reminder.FragmentUtils;

/**
 * Receives the reminder alarms (the reminder's id under BaseColumns._ID) and the daily refresh of
 * the recurring events' reminders.
 */
public class ActionReceiver extends BroadcastReceiver {

    /**
     * Compared by exact string in onReceive; an intent with any other action does nothing.
     */
    public static final String ACTION_NOTIFICACAO_EVENTO = "com.example.taskagenda_STRATEGY_NOTIFICACAO_EVENTO";
    public static final String ACTION_ATUALIZAR_ALARMES_VIRTUAIS = "com.example.taskagenda_STRATEGY_ATUALIZAR_ALARMES_VIRTUAIS";

    /**
     * No extras are set here. A reminder intent needs the reminder id under BaseColumns._ID, or
     * alertReminder returns at once.
     */
    public static Intent createIntent(Context context, String action) {
        Intent intent = new Intent(context, ActionReceiver.class);
        intent.setAction(action);
        return intent;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_NOTIFICACAO_EVENTO.equals(intent.getAction())) {
            // A missing extra arrives as null, which the isEmpty check in alertReminder stops.
            alertReminder(context, intent.getStringExtra(BaseColumns._ID));
        } else if (ACTION_ATUALIZAR_ALARMES_VIRTUAIS.equals(intent.getAction())) {
            VirtualAlarmRefresher.refreshVirtualAlarms(context);
        }
    }

    /**
     * A reminder or event no longer stored gives no alert. A recurring occurrence's reminder keeps
     * the occurrence date in its extra, so the event is loaded on that date.
     */
    private void alertReminder(Context context, String reminderId) {
        if (TextUtils.isEmpty(reminderId)) {
            return;
        }
        EventReminder reminder = AlarmScheduler.getReminderById(context, reminderId);
        if (reminder == null) {
            return;
        }
        // An empty extra means a plain, non-recurring event, which is loaded with a null date.
        EventData data = TextUtils.isEmpty(reminder.getExtra()) ? null : new EventData(reminder.getExtra());
        Event event = EventQueries.loadEvent(context, reminder.getEventId(), data);
        if (event == null) {
            return;
        }

        // Only this exact mode starts the alarm service; any other mode, null included, gets a
        // notification.
        if ("MODO_ALERTA_ALARME".equals(reminder.getAlertMode())) {
            AlarmeFService.start(context, event);
        } else {
            // The reminder id becomes the notification id and request code, so it must be numeric:
            // Integer.parseInt throws on anything else.
            showNotification(context, Integer.parseInt(reminderId), event);
        }
    }

    private void showNotification(Context context, int id, Event event) {
        // A request code per reminder keeps each notification's PendingIntent separate from the
        // others.
        PendingIntent openApp = PendingIntent.getActivity(context, id,
                new Intent(context, MainActivity.class), FragmentUtils.getPendingIntentFlags());
        // Auto-cancel removes the notification when it is tapped, and high priority lets it show
        // as a heads-up on older Android versions.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NotificationChannels.CHANNEL_EVENTOS)
                .setSmallIcon(R.drawable.icone_38dp_xml)
                .setContentTitle(event.getTitle())
                .setContentText(EventTimeFormatter.formatPeriod(context, event))
                .setContentIntent(openApp)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH);
        // Tagged, so reminder 1's notification is not the alarm service's (id 1, no tag).
        NotificationManagerCompat.from(context).notify(ACTION_NOTIFICACAO_EVENTO, id, builder.build());
    }
}
