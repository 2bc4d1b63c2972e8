package scheduling;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

import com.bratavio.taskagenda.Sistema.ActionReceiver.ActionReceiver;

import app.reminder.VirtualAlarmRefresher;
import task.reminder.CalendarDate;
import task.reminder.FragmentUtils;

/**
 * Sets the daily alarm, at each midnight, that schedules the reminders of the day's occurrences of
 * recurring events (ActionReceiver runs VirtualAlarmRefresher). Setting it again replaces it.
 */
public abstract class NotificationScheduler {

    public static void schedule(Context context, boolean refreshNow) {
        CalendarDate midnight = new CalendarDate();
        midnight.clearTime();
        midnight.addDays(1);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                ActionReceiver.createIntent(context, ActionReceiver.ACTION_ATUALIZAR_ALARMES_VIRTUAIS),
                FragmentUtils.getPendingIntentFlags());
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, midnight.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);

        // Today's reminders, without waiting for the next midnight.
        if (refreshNow) {
            VirtualAlarmRefresher.refreshVirtualAlarms(context);
        }
    }
}
