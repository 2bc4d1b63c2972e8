/*
 * Entry points for saving, inserting, removing and opening events and tasks. Non-recurring events
 * go to the event table, while recurring ones become a per-date ReminderRecord through
 * EventReminderStore. The save and insert methods take a refresh flag so bulk callers can refresh
 * widgets once at the end. Removal deletes the event's alarms, its row and its tasks. The removal
 * dialog reloads the stored event and, for one with a task, lets the user remove everything or cut
 * the task's recurrence short.
 */
package app.reminder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.bratavio.taskagenda.Activities.ContainerFragmentsActivity;
import com.bratavio.taskagenda.BancoDados.EventDao;
import com.bratavio.taskagenda.BancoDados.TaskDao;
import com.bratavio.taskagenda.R;
import com.bratavio.taskagenda.Widgets.WidgetSingleEvent.WidgetSingleEventProvider;

import java.util.ArrayList;
import java.util.List;

import app.events.EventEditFragment;
import app.events.EventListFragment;
import features.FeatureFlags;
import database.EventQueries;
import model.Event;
import model.EventData;
import model.Task;
import task.reminder.CalendarDate;
import task.reminder.ResultCallback;

public abstract class EventActions {
    public static void saveEvent(Context context, Event event) {
        // Events that are not recurring are written directly. Recurring ones are stored as a
        // reminder record through EventReminderStore.
        if (!event.isRecurring()) {
            updateEvent(context,event,true);
        } else {
            EventReminderStore.saveReminder(context, event, true);
        }
    }

    public static void updateEvent(Context context, Event event,boolean refresh) {
        // Saves a copy, so the caller's event is not modified. For recurring events, the type is
        // taken from the stored event.
        Event ev = new Event(event);
        if (ev.isRecurring()) {
            ev.setTypeId(event.getTypeId());
            // The stored event for this id must exist; its type is reloaded from storage rather
            // than taken from the caller's object.
            ev.setType(EventQueries.loadEvent(context,event.getId(), null).getType());
        }
        new EventDao(context).save(ev);
        if (refresh) {
            refreshWidgets(context);
        }
    }

    public static void saveTask(Context context, Task task, boolean refresh) {
        new TaskDao(context).save(task);
        if (refresh) {
            refreshWidgets(context);
        }
    }

    /**
     * Returns the DAO's insert result; backup restore calls this with refresh false.
     */
    public static long insertEvent(Context context, Event event,boolean refresh) {
        long id = new EventDao(context).insert(event);
        if (refresh) {
            refreshWidgets(context);
        }
        return id;
    }

    public static void openEvent(Activity activity, Event event) {
        openEventWithAlarms(activity,event,null);
    }

    public static void openEventWithAlarms(Activity activity, Event event,List alarms) {
        Bundle args = new Bundle();
        args.putSerializable("Evento", event);
        if (alarms != null) {
            // alarms must be an ArrayList or a subclass of it; any other List type fails this
            // cast.
            args.putSerializable("Alarme", (ArrayList) alarms);
        }
        ContainerFragmentsActivity.startFragmentActivity(activity, EventEditFragment.class.getName(), args);
    }

    private static void removeEvent(Event event, Context context) {
        // The event's stored reminders are cancelled in AlarmManager and their rows deleted before
        // the event row and its tasks are removed.
        AlarmScheduler.deleteAlarms(context, ReminderScheduler.loadRemindersFor(context, event));
        new EventDao(context).deleteById(event.getId());
        new TaskDao(context).deleteByEvent(event);
        refreshWidgets(context);
    }

    public static void openDayEvents(Activity activity, EventData data) {
        Bundle args = new Bundle();
        args.putString("EveData", data.toKey());
        // EventListFragment reads these key names; the date travels as its toKey() string.
        args.putInt("TIPO_EVENTO", 1);
        ContainerFragmentsActivity.startFragmentActivity(activity, EventListFragment.class.getName(), args);
    }

    /**
     * These are the same two refreshes as EventReminderStore.refreshWidgets.
     */
    public static void refreshWidgets(Context context) {
        WidgetSingleEventProvider.updateWidgets(context);
        FeatureFlags.updateAll(context);
    }

    /**
     * An event without a task is removed at once and the callback gets TRUE with no dialog.
     * Otherwise a dialog offers removing everything (item 0) or ending the recurrence (item 1).
     * Item 1 is not offered for a yearly task.
     */
    public static void showRemoveEventDialog(Event event, Context context, final ResultCallback callback) {
        // The stored event decides the branch and supplies the task and first date, while the
        // passed event keeps the chosen occurrence's date used in case 1.
        final Event loaded = EventQueries.loadEvent(context,event.getId(), null);
        Runnable removeRunnable = new Runnable() {
            @Override
            public void run() {
                EventActions.removeEvent(loaded, context);
            }
        };
        // No dialog is shown here; the callback runs synchronously right after the removal.
        if (loaded.getTask() == null) {
            removeRunnable.run();
            callback.onResult(Boolean.TRUE);
        } else {
            List<String> itens = new ArrayList();
            // Position matters. The button2 string at position 0 means remove everything, and the
            // button1 string at position 1 means end the recurrence; the switch below maps by
            // position.
            itens.add(context.getString(R.string.task_alert_remove_event_button2));
            if (loaded.getTask().getKind() != Task.KIND_YEARLY) {
                itens.add(context.getString(R.string.task_alert_remove_event_button1));
            }
            // Position 0 is preselected, and Cancel closes the dialog without calling the
            // callback.
            new AlertDialog.Builder(context).setTitle(context.getString(R.string.alert_remove_event)).setSingleChoiceItems(itens.toArray(new String[0]),
                    0,
                    null).setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.remove, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(final DialogInterface dialog, int which) {
                    switch (((AlertDialog) dialog).getListView().getCheckedItemPosition()) {
                        case 0:
                            removeRunnable.run();
                            break;
                        case 1:
                            // Encerra a recorrencia no dia anterior a esta ocorrencia
                            EventData data = event.getData();
                            // Example: if the chosen occurrence is on the 10th and the stored date
                            // is the 3rd, the task's date becomes the 9th and is saved. If the
                            // chosen occurrence is the stored date itself, the whole event is
                            // removed instead.
                            if (!data.equals(loaded.getData())) {
                                data = new CalendarDate(data).addDays(-1).toEventData();
                                Task task = loaded.getTask();
                                task.setData(data);
                                new TaskDao(context).save(task);
                            } else {
                                removeRunnable.run();
                            }
                            break;
                        default:
                            // With no checked item the dialog returns without calling the
                            // callback.
                            return;
                    }
                    callback.onResult(Boolean.TRUE);
                }
            }).show();
        }
    }
}
