/*
 * Each resume reloads the event by id and date, keeps it in the event field and fills the views
 * through showEvent. showEvent also stores the event's reminders, which the edit button passes on.
 * The static describeTime and startOf need no fragment state, and EventEditFragment uses startOf
 * for its pickers and reminder defaults.
 */
package app.events;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bratavio.taskagenda.R;

import java.util.ArrayList;
import java.util.List;

import app.reminder.EventActions;
import app.reminder.ReminderScheduler;
import database.EventQueries;
import listeners.ClickListener;
import model.Event;
import model.EventTime;
import task.reminder.CalendarDate;
import task.reminder.DateFormats;
import task.reminder.ReminderEditor;
import task.reminder.ResultCallback;
import task.reminder.FragmentUtils;

/**
 * Shows one event, given under "Evento" as Event.writeToBundle puts it: title, date, time, type,
 * description and reminders. It is read again from storage on every resume, so an edit shows on
 * return; an occurrence of a recurrence keeps its own date. Edit opens the editor on the stored
 * event, delete goes through EventActions.showRemoveEventDialog.
 */
public class EventDetailFragment extends Fragment {

    /**
     * Kept from onCreateView so that showEvent, which runs on each resume, can find the views.
     */
    private View rootView;
    /**
     * Starts as the argument copy and is replaced by the stored event on each resume.
     */
    private Event event;
    /**
     * Set by showEvent and never null after it has run, since a null load becomes an empty list.
     * The edit button copies it.
     */
    private List reminders;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_event_detail, container, false);
        // The arguments must hold an Event under "Evento"; its id and date are what onResume
        // reloads by.
        event = (Event) getArguments().getSerializable("Evento");
        FragmentUtils.setUpToolbar(this, rootView, R.string.events_menu_description);
        rootView.findViewById(R.id.event_detail_edit).setOnClickListener(new ClickListener() {
            @Override
            public void handleClick(View view) {
                // Passes no date, unlike onResume, so the editor gets the event as stored rather
                // than the shown occurrence.
                Event stored = EventQueries.loadEvent(getActivity(), event.getId(), null);
                // Passes a copy, so changes made by the editor do not reach this screen's list;
                // the screen rebuilds its list on the next resume anyway.
                EventActions.openEventWithAlarms(getActivity(), stored, new ArrayList(reminders));
            }
        });
        rootView.findViewById(R.id.event_detail_delete).setOnClickListener(new ClickListener() {
            @Override
            public void handleClick(View view) {
                EventActions.showRemoveEventDialog(event, getActivity(), new ResultCallback<Boolean>() {
                    @Override
                    public void onResult(Boolean deleted) {
                        // The callback can arrive after the fragment has left its activity, so
                        // getActivity is checked before closing.
                        if (deleted && getActivity() != null) {
                            getActivity().finish();
                        }
                    }
                });
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The shown date is passed back, so an occurrence of a recurrence reloads with its own
        // date and not the stored one.
        Event stored = EventQueries.loadEvent(getActivity(), event.getId(), event.getData());
        // A null result means no stored event matches, for example after a delete from the editor.
        // The screen closes, and showEvent is skipped because it would read a null event.
        if (stored == null) {
            getActivity().finish();
            return;
        }
        event = stored;
        showEvent();
    }

    private void showEvent() {
        Context context = getActivity();
        ((TextView) rootView.findViewById(R.id.event_detail_title)).setText(event.getTitle());
        ((TextView) rootView.findViewById(R.id.event_detail_date)).setText(DateUtils.formatDateTime(context,
                event.getData().toMillis(),
                DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR));
        ((TextView) rootView.findViewById(R.id.event_detail_time)).setText(describeTime(context, event));
        ((TextView) rootView.findViewById(R.id.event_detail_type)).setText(
                event.getType() == null ? null : event.getType().getName());
        ((TextView) rootView.findViewById(R.id.event_detail_description)).setText(event.getDescription());

        // A null result is replaced by an empty list. Otherwise the edit button's new
        // ArrayList(reminders) would throw a NullPointerException.
        List loaded = ReminderScheduler.loadRemindersFor(context, event);
        reminders = loaded == null ? new ArrayList() : loaded;
        // A new editor is built on every call, so rows from an earlier resume are not kept. The
        // start is set before the records are loaded and the rows rebuilt.
        ReminderEditor reminderEditor = new ReminderEditor(context, rootView);
        reminderEditor.setDefaultDateTime(startOf(event));
        reminderEditor.loadRecords(reminders);
        reminderEditor.rebuildRows();
    }

    /**
     * "09:00 – 10:00", only the start when there is no end, and "All day" without a time.
     */
    public static String describeTime(Context context, Event event) {
        // A null start returns "All day" before the end is read, so an end time without a start is
        // never shown.
        EventTime start = event.getTime();
        if (start == null) {
            return context.getString(R.string.event_all_day);
        }
        String text = DateFormats.formatTime(context, start, ":");
        EventTime end = event.getEndTime();
        if (end != null) {
            text += " – " + DateFormats.formatTime(context, end, ":");
        }
        return text;
    }

    /**
     * The event's day at its start time, or at the start of the day without a time.
     */
    static CalendarDate startOf(Event event) {
        // For an event at 14:30 the date gets hour 14 and minute 30; without a time only the date
        // is used.
        CalendarDate start = new CalendarDate(event.getData());
        if (event.getTime() != null) {
            start.setHourOfDay(event.getTime().getHour());
            start.setMinute(event.getTime().getMinute());
        }
        return start;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // If handleUp handles the item, super is not asked.
        return FragmentUtils.handleUp(this, item) || super.onOptionsItemSelected(item);
    }
}
