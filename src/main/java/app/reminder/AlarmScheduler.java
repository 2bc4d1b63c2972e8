package app.reminder;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.BaseColumns;

import com.bratavio.taskagenda.BancoDados.EventReminderDao;
import com.bratavio.taskagenda.Sistema.ActionReceiver.ActionReceiver;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import model.EventReminder;
import sync.WidgetRefresher;
import task.reminder.FragmentUtils;

/**
 * Static helpers that save, schedule and cancel reminder alarms. Each reminder's id doubles as the
 * alarm's PendingIntent request code.
 */
public abstract class AlarmScheduler {

    /**
     * A null list returns null without touching the database. Otherwise the result is whatever
     * saveAll returns.
     */
    public static List saveAlarms(Context context, List events) {
        if (events == null)
            return null;

        return new EventReminderDao(context).saveAll(events);
    }

    public static void cancelAllAlarms(Context context) {
        List events = new EventReminderDao(context).listAll();
        if (events == null)
            return;

        cancelAlarms(context, events);
    }

    protected static void scheduleAlarm(Context context, EventReminder event, Intent intent) {

        intent.putExtra(BaseColumns._ID, event.getId());
        PendingIntent pendingIntent = createPendingIntent(context, intent, event);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // From Android 12 on, exact alarms need the user's permission. Without it the alarm is set
        // inexactly and may fire late. Both paths wake the device at the reminder's wall-clock
        // time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && !alarmManager.canScheduleExactAlarms()) {
            scheduleInexact(alarmManager, event, pendingIntent);
        } else {
            scheduleExact(alarmManager, event, pendingIntent);
        }
    }

    public static void deleteAlarms(Context context, List events) {
        if (events == null)
            return;

        cancelAlarms(context, events);
        new EventReminderDao(context).removeAll(events);
    }

    public static void deleteEvent(Context context, EventReminder event) {
        new EventReminderDao(context).delete(event);
    }

    public static EventReminder getEventById(Context context, String id) {
        return new EventReminderDao(context).findById(id);
    }

    // Cancela os alarmes dos ultimos "limit" ids registrados
    public static void cancelRecentAlarms(Context context, int limit) {
        if (limit < 0)
            return;

        try {
            Long maxId = new EventReminderDao(context).findMaxId();
            if (maxId == null)
                return;

            // For example, maxId 120 and limit 5 cancel ids 120 down to 116. The lower bound is
            // clamped at 0, so id 0 is never included.
            long min = Math.max(maxId - limit, 0);
            List ids = new ArrayList();
            // Only the id is set, because PendingIntent matching ignores extras. The _ID extra
            // added in scheduleAlarm does not need to be rebuilt here.
            for (long i = maxId; i > min; i--) {
                EventReminder ev = new EventReminder();
                ev.setId(String.valueOf(i));
                ids.add(ev);
            }
            cancelAlarms(context, ids);
        } catch (Exception e) {
        }
        // Runs even when nothing was found or the cancelling threw.
        new WidgetRefresher().refresh(context);
    }

    public static void cancelAlarms(Context context, List events) {
        if (events == null || events.size() == 0)
            return;

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for (Iterator iterator = events.iterator(); iterator.hasNext(); ) {
            EventReminder task = (EventReminder) iterator.next();
            // Errors are caught per reminder, so one id that fails does not stop the rest from
            // being cancelled.
            try {
                Intent intent = ActionReceiver.createIntent(context, "com.example.taskagenda_STRATEGY_NOTIFICACAO_EVENTO");
                alarmManager.cancel(createPendingIntent(context, intent, task));
            } catch (Exception e) {
            }
        }
    }


    /**
     * The id must parse as an int, or Integer.parseInt throws NumberFormatException. Cancelling
     * matches only an alarm built with the same request code and an equal intent.
     */
    private static PendingIntent createPendingIntent(Context context, Intent intent, EventReminder event) {
        int id = Integer.parseInt(event.getId());
        return PendingIntent.getBroadcast(context, id, intent, FragmentUtils.getPendingIntentFlags());
    }

    private static void scheduleExact(AlarmManager alarmManager, EventReminder event, PendingIntent pendingIntent) {
        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, event.getTimeMillis(), pendingIntent);
    }

    private static void scheduleInexact(AlarmManager alarmManager, EventReminder event, PendingIntent pendingIntent) {
        alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, event.getTimeMillis(), pendingIntent);
    }
}
