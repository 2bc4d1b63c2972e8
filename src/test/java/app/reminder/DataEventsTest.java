/*
 * Robolectric tests for storing, loading, updating, carrying and removing events, and for
 * expanding recurring events into dated occurrences. insert() saves a single 07:30 event, and
 * recurring() also links a Task that holds the rule. dates() renders any result as "MM-DD", with
 * "x" after a completed entry, so each expected string fixes order, count and completion at once.
 * Removal goes through showRemoveEventDialog, and each Boolean its callback receives is collected
 * in results.
 */
package app.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import database.EventQueries;
import model.Event;
import model.EventData;
import model.EventTime;
import model.Task;
import utils.SerializationUtils;

/**
 * An event's round trip, and a recurring event listed on each of its dates with its completion
 * kept per date.
 */
@RunWith(RobolectricTestRunner.class)
public class DataEventsTest {
    /**
     * A started Activity, so dialogs and started activities can be checked. It also serves as the
     * Context.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Collects every value the removal callback receives, in order.
     */
    private final List results = new ArrayList();

    /**
     * Each event gets the given "yyyy-MM-dd" date, type id and a fixed 07:30 time.
     */
    private Event insert(String title, String date, String type) {
        Event event = new Event();
        event.setTitle(title);
        event.setTypeId(type);
        event.setData(new EventData(date));
        event.setTime(new EventTime(7, 30));
        EventActions.insertEvent(activity, event, true);
        return event;
    }

    /**
     * A Gym event of type "2" with a Task. A null end date and a null count leave that limit
     * unset; weekdays may be null.
     */
    private Event recurring(String start, int kind, int interval, String weekdays, String end, Integer count) {
        Event event = insert("Gym", start, "2");
        Task task = new Task();
        task.setKind(kind);
        task.setInterval(interval);
        task.setWeekdays(weekdays);
        task.setData(end == null ? null : new EventData(end));
        task.setCount(count);
        task.setEventId(event.getId());
        TaskRepository.insertTask(activity, task, false);
        return event;
    }

    /**
     * substring(5) drops "yyyy-", so "2024-01-10" prints as "01-10".
     */
    private static String dates(List events) {
        StringBuilder keys = new StringBuilder();
        for (Object event : events) {
            keys.append(((Event) event).getData().toKey().substring(5)).append(((Event) event).isCompleted() ? "x " : " ");
        }
        return keys.toString().trim();
    }

    private static EventData day(String key) {
        return new EventData(key);
    }

    @Test
    public void eventIsInsertedReadUpdatedCarriedAndDeleted() {
        Event lunch = insert("Lunch", "2030-02-03", "1");
        Event call = insert("Call", "2030-02-03", "3");

        Event loaded = EventQueries.loadEvent(activity, lunch.getId(), null);
        assertEquals("Lunch", loaded.getTitle());
        // Type "1" is expected to be named "Important".
        assertEquals("Important", loaded.getType().getName());
        assertEquals("07:30", loaded.getTime().toKey());

        loaded.setTitle("Long lunch");
        loaded.setCompleted(true);
        EventActions.saveEvent(activity, loaded);
        Event updated = EventQueries.loadEvent(activity, lunch.getId(), null);
        assertEquals("Long lunch", updated.getTitle());
        assertTrue(updated.isCompleted());

        // The event travels in a bundle and as bytes unchanged.
        Bundle bundle = Event.writeToBundle(updated, new Bundle());
        Event carried = (Event) SerializationUtils.deserialize(SerializationUtils.serialize((Event) bundle.getSerializable("Evento")));
        assertEquals("Long lunch", carried.getTitle());
        assertEquals(updated.getData(), carried.getData());

        // The date key the editor gets under "EveData" reads back as the same day.
        EventActions.openDayEvents(activity, updated.getData());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(updated.getData(), new EventData(started.getBundleExtra("FRAGMENT_ARGS").getString("EveData")));

        // An event without recurrence is removed at once.
        EventActions.showRemoveEventDialog(call, activity, results::add);
        assertEquals(Boolean.TRUE, results.get(0));
        assertNull(EventQueries.loadEvent(activity, call.getId(), null));
        assertEquals(1, EventQueries.loadForDay(activity, day("2030-02-03")).size());
    }

    @Test
    public void recurringEventShowsOnEachDateKeepsCompletionPerDateAndEnds() {
        // Mondays and Wednesdays of January 2024.
        recurring("2024-01-01", Task.KIND_WEEKLY, 1, "2,4", "2024-01-31", null);
        Event done = insert("Done", "2024-01-05", "1");
        done.setCompleted(true);
        done.setTime(null);
        EventActions.saveEvent(activity, done);
        insert("Open", "2024-01-05", "1");

        List month = EventQueries.loadForMonth(activity, day("2024-01-15"));
        assertEquals("01-01 01-03 01-05x 01-05 01-08 01-10 01-15 01-17 01-22 01-24 01-29 01-31", dates(month));
        // With the default Sunday start the week of the 10th runs from the 7th to the 13th, so it
        // holds only the 8th and the 10th.
        assertEquals("01-08 01-10", dates(EventQueries.loadForWeek(activity, day("2024-01-10"))));
        assertEquals("01-10", dates(EventQueries.loadForDay(activity, day("2024-01-10"))));

        Event wednesday = (Event) EventQueries.loadForDay(activity, day("2024-01-10")).get(0);
        // Completing one occurrence marks only that date; the 8th and 15th stay open.
        wednesday.setCompleted(true);
        EventActions.saveEvent(activity, wednesday);
        assertEquals("01-08 01-10x 01-15", dates(EventQueries.loadBetween(activity, day("2024-01-06"), day("2024-01-16"))));
        // Overdue: every past occurrence and event not completed.
        List overdue = EventQueries.loadOverdue(activity);
        assertEquals(10, overdue.size());
        assertFalse(dates(overdue).contains("01-10"));
        assertFalse(dates(overdue).contains("x"));

        // Ending the recurrence at the occurrence of the 17th keeps only the dates before it.
        Event seventeenth = (Event) EventQueries.loadForDay(activity, day("2024-01-17")).get(0);
        // Item 1 of the dialog's list is the choice that ends the series at this occurrence.
        // Idling the looper runs the removal before the checks.
        EventActions.showRemoveEventDialog(seventeenth, activity, results::add);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getListView().setItemChecked(1, true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Boolean.TRUE, results.get(0));
        assertEquals("01-01 01-03 01-05x 01-05 01-08 01-10x 01-15", dates(EventQueries.loadBetween(activity, day("2024-01-01"), day("2024-03-01"))));
        // The task's end date becomes the day before the 17th.
        assertEquals("2024-01-16", TaskRepository.getTask(activity, seventeenth.getTask().getId()).getData().toKey());
    }

    @Test
    public void recurrenceRulesGiveTheirDates() {
        // Every third day, four times in all: the count runs from the first date, not the span.
        recurring("2024-01-30", Task.KIND_DAILY, 3, null, null, 4);
        assertEquals("02-05 02-08", dates(EventQueries.loadBetween(activity, day("2024-02-03"), day("2024-03-31"))));
        assertEquals(1, TaskRepository.getTasksBetween(activity, day("2024-02-03"), day("2024-03-31")).size());
        // Confirming with the default choice removes the whole daily series. The yearly check
        // below would otherwise also list 30 Jan and 2 Feb.
        EventActions.showRemoveEventDialog((Event) EventQueries.loadForDay(activity, day("2024-01-30")).get(0), activity, results::add);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // Monthly on the 31st falls on the last day of shorter months.
        recurring("2024-01-31", Task.KIND_MONTHLY, 1, null, "2024-04-30", null);
        // 2024 is a leap year, so February gives the 29th. The end date of 30 April stops the
        // series there.
        assertEquals("01-31 02-29 03-31 04-30", dates(EventQueries.loadBetween(activity, day("2024-01-01"), day("2024-12-31"))));
        assertEquals(0, TaskRepository.getTasksBetween(activity, day("2024-05-01"), day("2024-12-31")).size());

        // Every other week on the start's weekday, and yearly.
        recurring("2030-01-07", Task.KIND_WEEKLY, 2, null, null, null);
        recurring("2029-03-04", Task.KIND_YEARLY, 1, null, null, null);
        assertEquals("01-07 01-21 02-04 02-18 03-04 03-04", dates(EventQueries.loadBetween(activity, day("2030-01-01"), day("2030-03-04"))));
    }
}
