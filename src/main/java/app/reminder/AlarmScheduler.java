/*
 * Stores, schedules and cancels reminder alarms, keeping the reminder table and AlarmManager in
 * step. Each alarm is a broadcast PendingIntent whose request code is the reminder's numeric id.
 * Scheduling and cancelling therefore reach the same alarm only when both use the same id and an
 * intent with the same action and target, since extras are not part of that match. Cancelling
 * everything reads the ids from the stored reminder rows.
 */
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

public abstract class AlarmScheduler {

    /**
     * Returns null for null input, otherwise whatever the DAO's saveAll returns; callers hand that
     * result on for scheduling.
     */
    public static List saveAlarms(Context context, List reminders) {
        if (reminders == null)
            return null;

        return new EventReminderDao(context).saveAll(reminders);
    }

    public static void cancelAllAlarms(Context context) {
        List reminders = new EventReminderDao(context).listAll();
        if (reminders == null)
            return;

        cancelAlarms(context, reminders);
    }

    protected static void scheduleAlarm(Context context, EventReminder reminder, Intent intent) {

        // The id goes into the extras so the receiver can tell which reminder fired; extras do not
        // affect which PendingIntent is matched.
        intent.putExtra(BaseColumns._ID, reminder.getId());
        PendingIntent pendingIntent = createPendingIntent(context, intent, reminder);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // From Android 12 exact alarms need the user's permission; without it the alarm uses the
        // inexact idle-allowed call, which may fire somewhat later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && !alarmManager.canScheduleExactAlarms()) {
            scheduleInexact(alarmManager, reminder, pendingIntent);
        } else {
            scheduleExact(alarmManager, reminder, pendingIntent);
        }
    }

    public static void deleteAlarms(Context context, List reminders) {
        if (reminders == null)
            return;

        // Both steps use the same list, so reminders not in it keep both their rows and their
        // system alarms.
        cancelAlarms(context, reminders);
        new EventReminderDao(context).removeAll(reminders);
    }

    public static void deleteReminder(Context context, EventReminder reminder) {
        new EventReminderDao(context).delete(reminder);
    }

    public static EventReminder getReminderById(Context context, String id) {
        return new EventReminderDao(context).findById(id);
    }

    // Cancela os alarmes dos ultimos "limit" ids registrados
    public static void cancelRecentAlarms(Context context, int limit) {
        if (limit < 0)
            return;

        // Any failure here, including a DAO error, is swallowed, and the widget refresh below
        // still runs.
        try {
            Long maxId = new EventReminderDao(context).findMaxId();
            if (maxId == null)
                return;

            // Example: maxId 10 and limit 3 give min 7, so ids 10, 9 and 8 are cancelled. The
            // clamp keeps ids at 1 or above, and limit 0 yields an empty list, which cancelAlarms
            // ignores. Only the id is set because that is all createPendingIntent reads.
            long min = Math.max(maxId - limit, 0);
            List reminders = new ArrayList();
            for (long i = maxId; i > min; i--) {
                EventReminder ev = new EventReminder();
                ev.setId(String.valueOf(i));
                reminders.add(ev);
            }
            cancelAlarms(context, reminders);
        } catch (Exception e) {
        }
        new WidgetRefresher().refresh(context);
    }

    public static void cancelAlarms(Context context, List reminders) {
        if (reminders == null || reminders.size() == 0)
            return;

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for (Iterator iterator = reminders.iterator(); iterator.hasNext(); ) {
            EventReminder reminder = (EventReminder) iterator.next();
            // The try is per reminder, so a non-numeric id that makes parseInt throw skips only
            // that reminder and the loop goes on.
            try {
                Intent intent = ActionReceiver.createIntent(context, ActionReceiver.ACTION_NOTIFICACAO_EVENTO);
                alarmManager.cancel(createPendingIntent(context, intent, reminder));
            } catch (Exception e) {
            }
        }
    }


    private static PendingIntent createPendingIntent(Context context, Intent intent, EventReminder reminder) {
        // The id must parse as an int; text or values beyond int range throw
        // NumberFormatException.
        int id = Integer.parseInt(reminder.getId());
        return PendingIntent.getBroadcast(context, id, intent, FragmentUtils.getPendingIntentFlags());
    }

    private static void scheduleExact(AlarmManager alarmManager, EventReminder reminder, PendingIntent pendingIntent) {
        // RTC_WAKEUP treats timeMillis as wall-clock epoch millis and wakes the device, and the
        // AllowWhileIdle call lets it fire in Doze.
        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, reminder.getTimeMillis(), pendingIntent);
    }

    private static void scheduleInexact(AlarmManager alarmManager, EventReminder reminder, PendingIntent pendingIntent) {
        alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, reminder.getTimeMillis(), pendingIntent);
    }
}
