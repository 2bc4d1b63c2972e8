package scheduling;

import android.content.Context;

import app.reminder.ReminderScheduler;

/**
 * Registers the stored reminders with AlarmManager again, since its alarms do not outlive a reboot
 * or a reinstall. Past reminders, scheduled too when futureOnly is false, fire at once.
 */
public abstract class AlarmScheduler {

    public static void schedule(Context context, boolean futureOnly) {
        ReminderScheduler.scheduleFutureReminders(context);
        if (!futureOnly) {
            ReminderScheduler.schedulePastReminders(context);
        }
    }
}
