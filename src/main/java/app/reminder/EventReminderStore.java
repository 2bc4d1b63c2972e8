/*
 * Reads and writes ReminderRecord rows, which hold per-date state such as completion for one
 * occurrence of a task-backed event. Records are found either by event or in a per-task map keyed
 * by each occurrence date's toKey() string. When none is found, an unsaved record is built from
 * the event's task id and date.
 */
package app.reminder;

import android.content.Context;

import com.bratavio.taskagenda.BancoDados.ReminderDao;
import com.bratavio.taskagenda.Widgets.WidgetSingleEvent.WidgetSingleEventProvider;

import java.util.Map;

import features.FeatureFlags;
import model.Event;
import model.ReminderRecord;
import model.Task;
import task.reminder.CollectionUtils;

public abstract class EventReminderStore {

    /**
     * Reuses the stored record for this event, or builds a new one, and copies the event's completion
     * into it. The record is written with update in both cases.
     */
    public static void saveReminder(Context context,Event event, boolean refresh) {
        ReminderRecord lem = getOrCreateReminder(context,event);
        lem.setCompleted(event.isCompleted());
        updateReminder(context,lem);
        if (refresh) {
            refreshWidgets(context);
        }
    }

    public static long insertReminder(Context context,ReminderRecord reminder) {
        return new ReminderDao(context).insert(reminder);
    }

    /**
     * event.getTask() must be non-null. The returned record is not stored until it is passed to
     * insert or update.
     */
    public static ReminderRecord createReminder(Event event) {
        ReminderRecord LembreteApp = new ReminderRecord();
        LembreteApp.setTaskId(event.getTask().getId());
        LembreteApp.setData(event.getData());
        return LembreteApp;
    }

    public static void refreshWidgets(Context context) {
        WidgetSingleEventProvider.updateWidgets(context);
        FeatureFlags.updateAll(context);
    }

    public static ReminderRecord getReminder(Context context,Event event) {
        return new ReminderDao(context).findByEvent(event);
    }

    public static Map getRemindersMap(Context context, Task task) {
        return new ReminderDao(context).findMapByTask(task);
    }

    public static ReminderRecord getOrCreateReminder(Context context, Event event) {
        // Returns the stored record when the DAO finds one, otherwise a new unsaved record.
        ReminderRecord lembrete = getReminder(context,event);
        if (lembrete == null) {
            lembrete = createReminder(event);
        }
        return lembrete;
    }

    public static ReminderRecord findReminderIn(Event event, Map reminders) {
        if (!CollectionUtils.isMapEmpty(reminders)) {
            // The key is the date's toKey() string, so the map from getRemindersMap must use the
            // same keys. A null or empty map, as judged by isMapEmpty, goes straight to building a
            // new record.
            String key = event.getData().toKey();
            if (reminders.containsKey(key)) {
                return (ReminderRecord) reminders.get(key);
            }
        }
        return createReminder(event);
    }

    public static ReminderRecord updateReminder(Context context,ReminderRecord reminder) {
        return new ReminderDao(context).update(reminder);
    }
}
