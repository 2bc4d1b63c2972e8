/*
 * Robolectric tests that drive the event screens end to end: events are stored through
 * EventActions and ReminderScheduler, each fragment is opened inside ContainerFragmentsActivity
 * through createFragmentIntent, and the test then reads list rows, dialogs, started intents,
 * alarms and the database. setUp runs AsyncTask work on the calling thread, so results only land
 * when the main looper is idled, which is why most helpers call idle() after acting. Some tests
 * switch the executor to a pending list to hold loads back and decide when they finish. Rows are
 * reduced to strings, with headers prefixed by "#", so whole list layouts can be compared in one
 * assertion.
 */
package app.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bratavio.taskagenda.Activities.ContainerFragmentsActivity;
import com.bratavio.taskagenda.R;
import com.bratavio.taskagenda.Widgets.WidgetSingleEvent.WidgetSingleEventProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.reminder.EventActions;
import app.reminder.ReminderScheduler;
import database.EventQueries;
import eventlist.EventListItem;
import model.Event;
import model.EventData;
import model.EventReminder;
import model.EventTime;
import model.Task;
import permissions.EventListActions;
import task.reminder.CalendarDate;

/**
 * The event list, its long-press options, search, detail and editor, each opened in
 * ContainerFragmentsActivity as the app opens them, on events entered here.
 */
@RunWith(RobolectricTestRunner.class)
public class EventScreensTest {

    /**
     * The Robolectric application, fetched again before each test and used as the context for
     * storing and reading events.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // AsyncTask work runs at once; its result arrives when the main looper idles.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private static EventData day(int offset) {
        // Offsets count from today, so day(0) is today and day(800) falls more than two years
        // ahead; relative days keep the tests valid on any run date.
        return new CalendarDate().addDays(offset).toEventData();
    }

    /**
     * Inserts the event, then builds one notification reminder per minutes value and hands them to
     * the scheduler; e.g. 15 and 60 give two reminders, and no values give an empty list.
     */
    private Event add(String title, EventData date, int hour, String typeId, int... reminderMinutes) {
        Event event = new Event();
        event.setTitle(title);
        event.setDescription("about " + title);
        event.setData(date);
        event.setTime(new EventTime(hour, 0));
        event.setTypeId(typeId);
        EventActions.insertEvent(app, event, false);
        List<EventReminder> reminders = new ArrayList<>();
        for (int minutes : reminderMinutes) {
            EventReminder reminder = new EventReminder();
            reminder.setType("TIPO_MINUTOS_ANTES");
            reminder.setMinutesBefore(minutes);
            reminder.setAlertMode("MODO_ALERTA_NOTIFICACAO");
            reminders.add(reminder);
        }
        ReminderScheduler.rescheduleReminders(app, reminders, event, false);
        return event;
    }

    private ActivityController<ContainerFragmentsActivity> open(Class<? extends Fragment> screen, Bundle args) {
        // The fragment class name and its arguments travel in the intent the way the screens start
        // one another, and setup() runs the activity up to resumed.
        Intent intent = ContainerFragmentsActivity.createFragmentIntent(app, screen.getName(), args);
        ActivityController<ContainerFragmentsActivity> controller =
                Robolectric.buildActivity(ContainerFragmentsActivity.class, intent).setup();
        // Idling lets the screen's first load deliver its rows before the caller reads them.
        idle();
        return controller;
    }

    private static Bundle listArgs(int type, EventData date) {
        Bundle args = new Bundle();
        // TIPO_EVENTO picks the kind of list and EveData carries the day as its key string.
        args.putInt("TIPO_EVENTO", type);
        args.putString("EveData", date.toKey());
        return args;
    }

    private static void idle() {
        // Runs every main-looper message that is due now; delayed ones stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> rows(ListView list) {
        // Headers become "#" plus their title and event items their event title, e.g. a header and
        // two events give ["#title", "A", "B"].
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            EventListItem item = (EventListItem) list.getAdapter().getItem(i);
            rows.add(item.isHeader ? "#" + item.title : item.event.getTitle());
        }
        return rows;
    }

    private static AlertDialog longPress(ListView list, int position) {
        // Builds the row view from the adapter and calls the long-click listener directly rather
        // than simulating a touch, then returns the options dialog it showed.
        View row = list.getAdapter().getView(position, null, list);
        list.getOnItemLongClickListener().onItemLongClick(list, row, position, position);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static AlertDialog confirm(AlertDialog dialog) {
        // Presses the positive button, idles so any posted follow-up runs, and returns the newest
        // alert dialog, which may be a new one opened by the press.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String text(ContainerFragmentsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void pickSort(ContainerFragmentsActivity activity, int itemId) {
        activity.findViewById(R.id.menu_sort).performClick();
        // The sort menu opens as a popup whose content is a ListView of MenuItems; the item with
        // the wanted id is clicked by its position.
        ListView items = (ListView) shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (((MenuItem) items.getAdapter().getItem(i)).getItemId() == itemId) {
                items.performItemClick(null, i, i);
            }
        }
        idle();
    }

    @Test
    public void allEventsListShowsDayHeadersAndARowOpensTheDetail() {
        // Added out of date order; day 800 is not listed, so four rows remain: two day headers and
        // two events.
        add("Dentist", day(1), 9, "1");
        add("Gym", day(0), 18, "2");
        add("Far away", day(800), 9, "1");
        ContainerFragmentsActivity activity = open(EventListFragment.class, null).get();

        ListView list = activity.findViewById(R.id.list);
        List<String> rows = rows(list);
        assertEquals(4, rows.size());
        // Each event is on its own day, so headers and events alternate, and today's Gym comes
        // before tomorrow's Dentist.
        assertTrue(rows.get(0).startsWith("#") && rows.get(2).startsWith("#"));
        assertEquals(Arrays.asList("Gym", "Dentist"), Arrays.asList(rows.get(1), rows.get(3)));
        assertEquals(activity.getString(R.string.all_events_title), activity.getSupportActionBar().getSubtitle());
        assertEquals(View.GONE, activity.findViewById(R.id.empty_state_view).getVisibility());
        // Listed events lead to the notification permission request.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // Position 3 is Dentist; the click starts a new container whose intent carries the detail
        // fragment's name and the event under "Evento".
        list.performItemClick(null, 3, 3);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EventDetailFragment.class.getName(), next.getStringExtra("FRAGMENT_CLASS_NAME"));
        assertEquals("Dentist", ((Event) next.getBundleExtra("FRAGMENT_ARGS").getSerializable("Evento")).getTitle());
    }

    @Test
    public void sortMenuGroupsOrReversesAndTheOrderSurvivesRecreation() {
        add("Alpha", day(0), 9, "3");
        add("Beta", day(1), 9, "1");
        add("Gamma", day(2), 9, "1");
        ActivityController<ContainerFragmentsActivity> controller = open(EventListFragment.class, null);
        ContainerFragmentsActivity activity = controller.get();

        // Alpha has type 3 and the others type 1, so grouping puts Beta and Gamma under the
        // importante header first and Alpha under eventos.
        pickSort(activity, R.id.menu_sort_group);
        assertEquals(Arrays.asList("#" + activity.getString(R.string.importante), "Beta", "Gamma",
                "#" + activity.getString(R.string.eventos), "Alpha"), rows(activity.findViewById(R.id.list)));
        pickSort(activity, R.id.menu_sort_reverse);
        List<String> reversed = rows(activity.findViewById(R.id.list));
        // Only the event rows at 1, 3 and 5 are compared, since each event then sits under a
        // header of its own.
        assertEquals(Arrays.asList("Gamma", "Beta", "Alpha"), Arrays.asList(reversed.get(1), reversed.get(3), reversed.get(5)));

        // An order picked while the screen's own load still runs lists the events read afresh.
        List<Runnable> pending = new ArrayList<>();
        // From here loads are queued instead of run, so the recreated screen's own load is still
        // outstanding when the order is picked.
        ShadowPausedAsyncTask.overrideExecutor(pending::add);
        controller.recreate();
        pickSort(controller.get(), R.id.menu_sort_reverse);
        // The queued loads finish after the pick, and the final rows must still match the reversed
        // list from before recreation.
        pending.forEach(Runnable::run);
        idle();
        assertEquals(reversed, rows(controller.get().findViewById(R.id.list)));
    }

    @Test
    public void dayListHasNoHeadersAndItsCheckBoxMarksTheEventDone() {
        // Late is stored before Early but must list second, so the day list is ordered by time
        // rather than by insertion.
        Event late = add("Late", day(2), 20, "1");
        add("Early", day(2), 8, "1");
        add("Next day", day(3), 8, "1");
        ContainerFragmentsActivity activity = open(EventListFragment.class, listArgs(1, day(2))).get();

        ListView list = activity.findViewById(R.id.list);
        assertEquals(Arrays.asList("Early", "Late"), rows(list));
        // The subtitle names the day, so the day number with a space on each side must appear in
        // it.
        assertTrue(activity.getSupportActionBar().getSubtitle().toString().contains(" " + day(2).getDay() + " "));
        // The checkbox in Late's row at position 1 flips the stored completed flag on each click,
        // read back from the database each time.
        View box = list.getAdapter().getView(1, null, list).findViewById(R.id.event_row_done);
        box.performClick();
        assertTrue(EventQueries.loadEvent(app, late.getId(), null).isCompleted());
        box.performClick();
        assertFalse(EventQueries.loadEvent(app, late.getId(), null).isCompleted());

        // The add button opens the editor on the listed day.
        activity.findViewById(R.id.fab_add).performClick();
        Bundle args = shadowOf(activity).getNextStartedActivity().getBundleExtra("FRAGMENT_ARGS");
        assertEquals(day(2), ((Event) args.getSerializable("Evento")).getData());
    }

    @Test
    public void overdueListShowsItsEmptyStateAndTheTabletListItsHeader() {
        Bundle overdue = new Bundle();
        // The overdue list is opened with no date; with nothing overdue it shows its empty state
        // and, unlike a list with events, requests no permission.
        overdue.putInt("TIPO_EVENTO", -1);
        ContainerFragmentsActivity activity = open(EventListFragment.class, overdue).get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_state_view).getVisibility());
        assertEquals(activity.getString(R.string.all_reminders), activity.getSupportActionBar().getSubtitle());
        assertNull(shadowOf(activity).getLastRequestedPermission());

        Bundle tablet = listArgs(2, day(0));
        // EVENTOS_TABLET switches the list to the header with a menu title and a period title.
        tablet.putBoolean("EVENTOS_TABLET", true);
        activity = open(EventListFragment.class, tablet).get();
        assertEquals(activity.getString(R.string.events_menu_description), text(activity, R.id.menu_title));
        // The week's seven days, the last one included.
        assertEquals(DateUtils.formatDateRange(app, day(0).toMillis(), day(6).toMillis() + 1, DateUtils.FORMAT_SHOW_DATE),
                text(activity, R.id.period_title));
    }

    @Test
    public void longPressDeletesAfterConfirmationOrEndsARecurrence() {
        Event gone = add("Gone", day(0), 9, "1");
        Event daily = add("Daily", day(1), 7, "1");
        // A daily task tied to Daily makes the list show one Daily row on each day from day 1,
        // which the second half relies on.
        Task task = new Task();
        task.setKind(Task.KIND_DAILY);
        task.setEventId(daily.getId());
        EventActions.saveTask(app, task, false);
        ListView list = open(EventListFragment.class, null).get().findViewById(R.id.list);

        // Item 0 of the options is delete, and it only asks for confirmation; nothing is removed
        // until confirm.
        shadowOf(longPress(list, rows(list).indexOf("Gone"))).clickOnItem(0);
        confirm(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(EventQueries.loadEvent(app, gone.getId(), null));
        // The same ListView is read again without reopening, so the list has to refresh itself
        // after the delete.
        assertFalse(rows(list).contains("Gone"));

        // Removing the occurrence on day 3 ends the recurrence on day 2.
        int third = rows(list).indexOf("Daily") + 4;
        // With Gone deleted, index + 4 steps over day 2's header, day 2's row and day 3's header
        // to reach day 3's occurrence, which this assertion guards.
        assertEquals(day(3), ((EventListItem) list.getAdapter().getItem(third)).event.getData());
        shadowOf(longPress(list, third)).clickOnItem(0);
        // Confirming a repeating event's delete opens a second dialog of choices; checking item 1
        // and confirming ends the recurrence, as the stored task date shows.
        AlertDialog choice = confirm(ShadowAlertDialog.getLatestAlertDialog());
        choice.getListView().setItemChecked(1, true);
        confirm(choice);
        assertEquals(day(2), EventQueries.loadEvent(app, daily.getId(), null).getTask().getData());
        // Once the recurrence ends on day 2, only the day 1 and day 2 occurrences remain within
        // the next 30 days.
        assertEquals(2, EventQueries.loadBetween(app, day(0), day(30)).size());
    }

    @Test
    public void longPressDuplicatesWithRemindersOrAsksForPremiumForAWidget() {
        // Type 2 and one reminder 15 minutes before, so the copy can be checked for both.
        add("Original", day(2), 9, "2", 15);
        ContainerFragmentsActivity activity = open(EventListFragment.class, null).get();
        ListView list = activity.findViewById(R.id.list);

        AlertDialog options = longPress(list, 1);
        // The all-events list offers three options; the search list offers two.
        assertEquals(3, shadowOf(options).getItems().length);
        shadowOf(options).clickOnItem(1);
        Bundle args = shadowOf(activity).getNextStartedActivity().getBundleExtra("FRAGMENT_ARGS");
        Event copy = (Event) args.getSerializable("Evento");
        // The copy keeps the title and the reminders but carries an empty id.
        assertEquals("", copy.getId());
        assertEquals("Original", copy.getTitle());
        assertEquals(15, (int) ((EventReminder) ((List) args.getSerializable("Alarme")).get(0)).getMinutesBefore());

        // Three existing single-event widgets are what make the widget option answer with the
        // limit dialog showing 3 in its title.
        shadowOf(AppWidgetManager.getInstance(app)).createWidgets(WidgetSingleEventProvider.class, R.layout.widget_single_event, 3);
        shadowOf(longPress(list, 1)).clickOnItem(2);
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title);
        assertEquals(String.format(activity.getString(R.string.limit_reached_title), 3), title.getText().toString());
    }

    @Test
    public void searchMatchesTitlesAndDescriptionsAndAnEmptyQueryShowsNothing() {
        add("Dentist", day(1), 9, "1");
        add("Gym", day(0), 18, "2");
        // The search screen is TaskListFragment, whose list and empty view have ids of their own.
        ContainerFragmentsActivity activity = open(TaskListFragment.class, null).get();
        EditText query = activity.findViewById(R.id.query_editText);
        ListView list = activity.findViewById(R.id.ef_list);

        // Matching ignores case, so "gym" finds Gym; a result is one header plus the event, hence
        // two rows.
        query.setText("gym");
        idle();
        assertEquals(Arrays.asList("Gym"), rows(list).subList(1, 2));
        assertEquals(2, rows(list).size());
        assertEquals(View.GONE, activity.findViewById(R.id.ef_list_empty).getVisibility());
        // "about dent" only matches the description "about Dentist", so descriptions are searched
        // too.
        query.setText("about dent");
        idle();
        assertEquals("Dentist", rows(list).get(1));
        // An empty query clears the list and shows the empty view rather than listing every event.
        query.setText("");
        idle();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ef_list_empty).getVisibility());

        query.setText("gym");
        idle();
        list.performItemClick(null, 1, 1);
        assertEquals(EventDetailFragment.class.getName(),
                shadowOf(activity).getNextStartedActivity().getStringExtra("FRAGMENT_CLASS_NAME"));
        assertEquals(2, shadowOf(longPress(list, 1)).getItems().length);

        // A search still running after half a second shows the loading indicator until it ends.
        List<Runnable> pending = new ArrayList<>();
        // Searches are queued rather than run, so the loading view's timing can be checked before
        // any result arrives.
        ShadowPausedAsyncTask.overrideExecutor(pending::add);
        View loading = activity.findViewById(R.id.loading_view);
        query.setText("dentist");
        // Idling runs only what is due now, so the loading view stays hidden before the delay has
        // passed.
        idle();
        assertEquals(View.GONE, loading.getVisibility());
        // Advancing 600 ms passes the half-second delay while the search is still queued, so the
        // loading view appears.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, loading.getVisibility());
        pending.forEach(Runnable::run);
        idle();
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals("Dentist", rows(list).get(1));

        // Long press, delete and confirm: the search runs again without the event.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        shadowOf(longPress(list, 1)).clickOnItem(0);
        confirm(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void detailShowsTheEventWithItsRemindersThenEditsOrDeletesIt() {
        Event event = add("Concert", day(5), 20, "2", 15, 60);
        // Event.writeToBundle turns the stored event into the detail screen's arguments.
        ContainerFragmentsActivity activity = open(EventDetailFragment.class, Event.writeToBundle(event, new Bundle())).get();

        assertEquals("Concert", text(activity, R.id.event_detail_title));
        assertEquals("about Concert", text(activity, R.id.event_detail_description));
        assertEquals(activity.getString(R.string.tevnome_mediana_prioridade), text(activity, R.id.event_detail_type));
        assertTrue(text(activity, R.id.event_detail_time).contains(":00"));
        assertTrue(text(activity, R.id.event_detail_date).contains(String.valueOf(day(5).getDay())));
        // One row per reminder, two here, and the no-reminders text is hidden.
        assertEquals(2, ((ViewGroup) activity.findViewById(R.id.llEditRows)).getChildCount());
        assertEquals(View.GONE, activity.findViewById(R.id.tvNoReminders).getVisibility());

        // Edit starts the editor with the same event id and both reminders under "Alarme".
        activity.findViewById(R.id.event_detail_edit).performClick();
        Bundle args = shadowOf(activity).getNextStartedActivity().getBundleExtra("FRAGMENT_ARGS");
        assertEquals(event.getId(), ((Event) args.getSerializable("Evento")).getId());
        assertEquals(2, ((List) args.getSerializable("Alarme")).size());

        // Delete removes the event with no confirmation step and finishes the screen.
        activity.findViewById(R.id.event_detail_delete).performClick();
        assertTrue(activity.isFinishing());
        assertNull(EventQueries.loadEvent(app, event.getId(), null));
    }

    @Test
    public void editorInsertsANewEventWithItsRecurrenceAndSchedulesItsReminders() {
        // A new event has no title, so the first save must set an error on the title field and
        // keep the screen open.
        Event fresh = new Event();
        fresh.setData(day(3));
        Bundle args = new Bundle();
        args.putSerializable("Evento", fresh);
        ContainerFragmentsActivity activity = open(EventEditFragment.class, args).get();
        EditText title = activity.findViewById(R.id.event_edit_title);

        activity.findViewById(R.id.event_edit_save).performClick();
        assertNotNull(title.getError());
        assertFalse(activity.isFinishing());

        title.setText("Piano lesson");
        ((EditText) activity.findViewById(R.id.event_edit_description)).setText("Bring notes");
        ((Spinner) activity.findViewById(R.id.event_edit_type)).setSelection(1);
        ((Spinner) activity.findViewById(R.id.event_edit_repeat)).setSelection(Task.KIND_WEEKLY);
        // Start and end times come from time pickers, each confirmed through its positive button.
        activity.findViewById(R.id.event_edit_start).performClick();
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(10, 30);
        confirm((AlertDialog) ShadowDialog.getLatestDialog());
        activity.findViewById(R.id.event_edit_end).performClick();
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(11, 45);
        confirm((AlertDialog) ShadowDialog.getLatestDialog());
        // DatePickerDialog takes a zero-based month, hence getMonth() - 1 for the picked day 4.
        EventData date = day(4);
        activity.findViewById(R.id.event_edit_date).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(date.getYear(), date.getMonth() - 1, date.getDay());
        confirm((AlertDialog) ShadowDialog.getLatestDialog());
        // A new event starts with an at-time reminder; the sheet adds one 30 minutes before.
        activity.findViewById(R.id.ibAdd).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvTimes)).performItemClick(null, 2, 2);
        // Saving finishes the screen; idling lets the posted work complete before the database is
        // read.
        activity.findViewById(R.id.event_edit_save).performClick();
        idle();

        assertTrue(activity.isFinishing());
        // Loading only day 4 finds exactly this event, so the picked date replaced the starting
        // day 3.
        List stored = EventQueries.loadBetween(app, date, date);
        assertEquals(1, stored.size());
        Event event = (Event) stored.get(0);
        assertEquals("Piano lesson", event.getTitle());
        assertEquals("Bring notes", event.getDescription());
        assertEquals("10:30", event.getTime().toKey());
        assertEquals("11:45", event.getEndTime().toKey());
        assertEquals("2", event.getTypeId());
        assertEquals(Task.KIND_WEEKLY, event.getTask().getKind());
        // A weekly repeat adds a second occurrence by day 11, seven days after day 4.
        assertEquals(2, EventQueries.loadBetween(app, date, day(11)).size());
        List reminders = ReminderScheduler.loadRemindersFor(app, event);
        // In firing order: 30 minutes before, then at the time.
        assertEquals(Arrays.asList(30, 0), Arrays.asList(((EventReminder) reminders.get(0)).getMinutesBefore(),
                ((EventReminder) reminders.get(1)).getMinutesBefore()));
        // Trigger times of every scheduled alarm are gathered so each reminder's fire time can be
        // looked up among them.
        List<Long> triggers = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            triggers.add(alarm.getTriggerAtMs());
        }
        for (Object reminder : reminders) {
            assertTrue(triggers.contains(((EventReminder) reminder).getTimeMillis()));
        }
    }

    @Test
    public void editorUpdatesAStoredEventAndReplacesItsReminders() {
        // One stored reminder, so the editor opens with one reminder row.
        Event stored = add("Meeting", day(2), 9, "1", 15);
        Bundle args = new Bundle();
        args.putSerializable("Evento", stored);
        ContainerFragmentsActivity activity = open(EventEditFragment.class, args).get();
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.llEditRows)).getChildCount());

        ((EditText) activity.findViewById(R.id.event_edit_title)).setText("Team meeting");
        activity.findViewById(R.id.event_edit_save).performClick();
        idle();

        assertEquals("Team meeting", EventQueries.loadEvent(app, stored.getId(), null).getTitle());
        // The update keeps a single event on that day, and the reminder count stays at one instead
        // of doubling.
        assertEquals(1, EventQueries.loadBetween(app, day(2), day(2)).size());
        assertEquals(1, ReminderScheduler.loadRemindersFor(app, stored).size());
        // A freshly opened list shows the new title at row 1, right after the day header.
        ListView list = open(EventListFragment.class, null).get().findViewById(R.id.list);
        assertEquals("Team meeting", rows(list).get(1));
    }

    @Test
    public void permissionsAreRequestedAndAGrantOpensTheExactAlarmSettingsOnce() {
        // Exact alarms are not allowed here, which is what makes a granted notification permission
        // lead to the exact alarm settings.
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        ContainerFragmentsActivity activity = open(EventListFragment.class, listArgs(1, day(0))).get();
        EventListActions actions = new EventListActions(activity, 1);
        String[] asked = {Manifest.permission.POST_NOTIFICATIONS};

        actions.checkPermissions();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertEquals(Arrays.asList(asked), Arrays.asList(request.requestedPermissions));
        // Drains whatever start is already recorded so the later checks see only what the
        // permission results start.
        shadowOf(activity).getNextStartedActivity();

        // A result with request code 2 is ignored, and a denial with code 1 starts nothing.
        actions.handlePermissionsResult(2, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        actions.handlePermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(activity).getNextStartedActivity());
        actions.handlePermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, shadowOf(activity).getNextStartedActivity().getAction());

        // Once the permission is held, checkPermissions asks nothing new: the last request is
        // still the earlier one and no settings screen opens again.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        actions.checkPermissions();
        assertEquals(request, shadowOf(activity).getLastRequestedPermission());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
