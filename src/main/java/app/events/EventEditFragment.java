/*
 * onCreateView fills the fields from the arguments and stored types, then wires the date and time
 * pickers. Each picker writes into the event and calls showDateAndTimes, which also moves the
 * reminder editor's base time. save reads the fields back into the same event object before it
 * stores it.
 */
package app.events;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.bratavio.taskagenda.BancoDados.TaskDao;
import com.bratavio.taskagenda.R;

import java.util.ArrayList;
import java.util.List;

import app.reminder.AlarmScheduler;
import app.reminder.EventActions;
import app.reminder.EventTypeSeeder;
import app.reminder.ReminderScheduler;
import app.reminder.VirtualAlarmRefresher;
import listeners.ClickListener;
import model.Event;
import model.EventTime;
import model.EventType;
import model.Task;
import task.reminder.CalendarDate;
import task.reminder.DateFormats;
import task.reminder.DateTimePickers;
import task.reminder.ReminderEditor;
import task.reminder.ResultCallback;
import task.reminder.FragmentUtils;

/**
 * Edits the event given under "Evento" and the reminders under "Alarme" (as
 * EventActions.openEventWithAlarms puts them): title, date, start and end time, type, description,
 * repetition and reminders. Save stores a new event (no id) or updates the stored one, its
 * recurrence and reminders, schedules the reminders and closes the screen.
 */
public class EventEditFragment extends Fragment {

    /**
     * The reminder sheet's choices, in minutes before the event: -1 adds the preset offsets, null
     * picks a date and time.
     */
    private static final Integer[] reminderOptions = {0, 15, 30, 60, 120, 180, 1440, -1, null};

    /**
     * The views and the editor are kept so that save and showDateAndTimes can read them after
     * onCreateView.
     */
    private View rootView;
    private Event event;
    /**
     * Stored event types in spinner order; the spinner position indexes this list directly.
     */
    private List types;
    private ReminderEditor reminderEditor;
    private EditText titleEdit;
    private EditText descriptionEdit;
    private Spinner typeSpinner;
    private Spinner repeatSpinner;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_event_edit, container, false);
        final Context context = getActivity();
        Bundle args = getArguments();
        event = (Event) args.getSerializable("Evento");
        // An event counts as new only when its id is null or empty.
        boolean isNew = TextUtils.isEmpty(event.getId());
        // A new event starts at the next full hour, so its minutes-before reminders have a time.
        if (isNew && event.getTime() == null) {
            // At 23:40 the hour is (23 + 1) % 24 = 0, so the event starts at 00:00 on its own
            // date, not on the next day.
            event.setTime(new EventTime((new CalendarDate().getHourOfDay() + 1) % 24, 0));
        }

        FragmentUtils.setUpToolbar(this, rootView, isNew ? R.string.event_new : R.string.event_edit);

        titleEdit = rootView.findViewById(R.id.event_edit_title);
        titleEdit.setText(event.getTitle());
        descriptionEdit = rootView.findViewById(R.id.event_edit_description);
        descriptionEdit.setText(event.getDescription());

        types = EventTypeSeeder.getOrSeedEventTypes(context);
        List<String> typeNames = new ArrayList<>();
        // Stays 0, the first type, when the event's type id matches none. If ids repeat, the last
        // match wins.
        int typeIndex = 0;
        for (int i = 0; i < types.size(); i++) {
            EventType type = (EventType) types.get(i);
            typeNames.add(type.getName());
            // Each type needs a non-null id; a null event type id simply matches nothing.
            if (type.getId().equals(event.getTypeId())) {
                typeIndex = i;
            }
        }
        ArrayAdapter<String> typeAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, typeNames);
        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeSpinner = rootView.findViewById(R.id.event_edit_type);
        typeSpinner.setAdapter(typeAdapter);
        typeSpinner.setSelection(typeIndex);

        repeatSpinner = rootView.findViewById(R.id.event_edit_repeat);
        // The repeat spinner's position is used as the task kind, so position 0 means no
        // repetition. This holds both here and in save.
        repeatSpinner.setSelection(event.getTask() == null ? 0 : event.getTask().getKind());

        rootView.findViewById(R.id.event_edit_date).setOnClickListener(new ClickListener() {
            @Override
            public void handleClick(View view) {
                // The picker opens at the event's start, and only the date is changed; the start
                // time is kept.
                DateTimePickers.showDate(context, EventDetailFragment.startOf(event), new ResultCallback<CalendarDate>() {
                    @Override
                    public void onResult(CalendarDate picked) {
                        event.setData(picked.toEventData());
                        showDateAndTimes();
                    }
                });
            }
        });
        rootView.findViewById(R.id.event_edit_start).setOnClickListener(new ClickListener() {
            @Override
            public void handleClick(View view) {
                DateTimePickers.showTimePicker(context, EventDetailFragment.startOf(event), new ResultCallback<CalendarDate>() {
                    @Override
                    public void onResult(CalendarDate picked) {
                        event.setTime(new EventTime(picked.getHourOfDay(), picked.getMinute()));
                        showDateAndTimes();
                    }
                });
            }
        });
        rootView.findViewById(R.id.event_edit_end).setOnClickListener(new ClickListener() {
            @Override
            public void handleClick(View view) {
                // The end picker opens at the current end time, or at the start time when there is
                // no end yet.
                CalendarDate end = EventDetailFragment.startOf(event);
                if (event.getEndTime() != null) {
                    end.setHourOfDay(event.getEndTime().getHour());
                    end.setMinute(event.getEndTime().getMinute());
                }
                DateTimePickers.showTimePicker(context, end, new ResultCallback<CalendarDate>() {
                    @Override
                    public void onResult(CalendarDate picked) {
                        event.setEndTime(new EventTime(picked.getHourOfDay(), picked.getMinute()));
                        showDateAndTimes();
                    }
                });
            }
        });

        reminderEditor = new ReminderEditor(context, rootView, reminderOptions, true);
        reminderEditor.setupAddButton();
        reminderEditor.scrollToEnd(rootView.findViewById(R.id.event_edit_scroll));
        // Reminders from the arguments come first. Otherwise an existing event's stored reminders
        // are used, and a new event with neither gets one default reminder. An empty list loads no
        // rows and adds no default.
        List alarms = (List) args.getSerializable("Alarme");
        if (alarms == null && !isNew) {
            alarms = ReminderScheduler.loadRemindersFor(context, event);
        }
        if (alarms == null) {
            reminderEditor.addDefaultReminder(false);
        } else {
            reminderEditor.loadRecords(alarms);
        }
        // Runs after reminderEditor exists, because showDateAndTimes sets its base time.
        showDateAndTimes();

        rootView.findViewById(R.id.event_edit_save).setOnClickListener(new ClickListener() {
            @Override
            public void handleClick(View view) {
                save();
            }
        });
        return rootView;
    }

    /**
     * Reminder labels count from the event's start, so they are refreshed with it.
     */
    private void showDateAndTimes() {
        Context context = getActivity();
        ((Button) rootView.findViewById(R.id.event_edit_date)).setText(DateUtils.formatDateTime(context,
                event.getData().toMillis(),
                DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR));
        ((Button) rootView.findViewById(R.id.event_edit_start)).setText(formatTime(context,
                event.getTime(), R.string.event_start_time));
        ((Button) rootView.findViewById(R.id.event_edit_end)).setText(formatTime(context,
                event.getEndTime(), R.string.event_end_time));
        // Keeps the editor's default time at the event's start after every date or time pick.
        reminderEditor.setDefaultDateTime(EventDetailFragment.startOf(event));
    }

    /**
     * Gives the label alone when there is no time, otherwise the label, a space and the time, as
     * "Start 09:00".
     */
    private static String formatTime(Context context, EventTime time, int label) {
        String text = context.getString(label);
        if (time != null) {
            text += " " + DateFormats.formatTime(context, time, ":");
        }
        return text;
    }

    /**
     * The event row is written first, without its recurrence, so a new event gets its id; then
     * the recurrence (repetition 0 removes it; a new event gets a recurrence of its own) and the
     * reminders, which replace the stored ones.
     */
    private void save() {
        // A title that is empty after trimming stops the save before anything is stored, and the
        // error shows on the field.
        String title = titleEdit.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            titleEdit.setError(getString(R.string.event_title_required));
            return;
        }
        Context context = getActivity();
        event.setTitle(title);
        event.setDescription(descriptionEdit.getText().toString().trim());
        // With no types the event keeps its current type.
        if (!types.isEmpty()) {
            event.setType((EventType) types.get(typeSpinner.getSelectedItemPosition()));
        }
        // Read again here because insertEvent gives the event its id, so isNew must be known
        // before that call.
        boolean isNew = TextUtils.isEmpty(event.getId());
        // The task is kept aside while the event row is written without it, then set up again
        // below.
        Task task = event.getTask();
        event.setTask(null);
        if (isNew) {
            EventActions.insertEvent(context, event, false);
        } else {
            // The alarms of the reminders stored so far are cancelled before the update.
            // rescheduleReminders below then sets up alarms only for the editor's rows.
            AlarmScheduler.deleteAlarms(context, ReminderScheduler.loadRemindersFor(context, event));
            EventActions.updateEvent(context, event, false);
        }
        int kind = repeatSpinner.getSelectedItemPosition();
        if (kind == 0) {
            // Only an existing event that had a recurrence has a stored task row to delete.
            if (task != null && !isNew) {
                new TaskDao(context).deleteByEvent(event);
            }
        } else {
            if (task == null) {
                task = new Task();
            } else if (isNew) {
                task.setId(null);
            }
            task.setKind(kind);
            // For a new event this id was set by insertEvent just above.
            task.setEventId(event.getId());
            EventActions.saveTask(context, task, false);
            // Puts the recurrence back on the event, so the reminder calls below see it.
            event.setTask(task);
        }
        // The editor's current rows become the event's reminders.
        ReminderScheduler.rescheduleReminders(context, reminderEditor.toRecords(), event, false);
        // Today's reminder copies of a recurring event follow the edit.
        ReminderScheduler.deleteOccurrenceReminders(context, event.getId());
        // Closing the screen comes last, after the alarms and widgets have been updated from the
        // stored data.
        VirtualAlarmRefresher.refreshVirtualAlarms(context);
        EventActions.refreshWidgets(context);
        getActivity().finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // If handleUp handles the item, super is not asked.
        return FragmentUtils.handleUp(this, item) || super.onOptionsItemSelected(item);
    }
}
