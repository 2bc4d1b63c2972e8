/*
 * Drives the three widget providers under Robolectric: each test stores events or notes through
 * the app's own helpers or screens, places a widget either directly on the shadow widget manager
 * or through the app's pin flow, then reads the view the shadow holds for that widget to check its
 * texts and the intent a tap starts. setUp fills the application, widget manager and shadow fields
 * that every helper shares. Each UI step is followed by idling the main looper, so that posted
 * updates and dialog callbacks have run before anything is asserted.
 */
package com.bratavio.taskagenda.Widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bratavio.taskagenda.Activities.ContainerFragmentsActivity;
import com.bratavio.taskagenda.Activities.MainActivity;
import com.bratavio.taskagenda.BancoDados.BDNote;
import com.bratavio.taskagenda.Fragments.Notes.CadEditNotes.NoteEditFragment;
import com.bratavio.taskagenda.R;
import com.bratavio.taskagenda.Widgets.WidgetEventos.WidgetEventosProvider;
import com.bratavio.taskagenda.Widgets.WidgetNotes.WidgetNotesProvider;
import com.bratavio.taskagenda.Widgets.WidgetSingleEvent.WidgetSingleEventProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import app.events.EventDetailFragment;
import app.events.EventListFragment;
import app.reminder.BackupHelper;
import app.reminder.EventActions;
import app.settings.DataFragment;
import app.settings.SettingsFragment;
import model.Event;
import model.EventTime;
import model.Note;
import task.reminder.CalendarDate;

/**
 * The three home-screen widgets, placed as the app places them, on events and notes entered here.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    private Application app;
    private AppWidgetManager manager;
    /**
     * Shadow that records the widgets placed and returns the view each one currently shows.
     */
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        manager = AppWidgetManager.getInstance(app);
        widgets = shadowOf(manager);
        // Makes requestPinAppWidget report support; the pin flows in the tests are then expected
        // to leave one placed widget per provider.
        widgets.setRequestPinAppWidgetSupported(true);
        // AsyncTasks run at once on the calling thread, so background work started by the app
        // finishes before the next assertion.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Inserts through EventActions, the app's own path, with a date counted from today (-2 is two
     * days ago, 3 is three days ahead) and a fixed 09:30 time that the row and text checks rely
     * on.
     */
    private Event add(String title, int dayOffset, boolean completed) {
        Event event = new Event();
        event.setTitle(title);
        event.setData(new CalendarDate().addDays(dayOffset).toEventData());
        event.setTime(new EventTime(9, 30));
        event.setTypeId("1");
        event.setCompleted(completed);
        EventActions.insertEvent(app, event, true);
        return event;
    }

    private static void idle() {
        // Runs every task posted to the main looper, such as widget updates and dialog clicks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Starts the container activity on the named fragment using the intent the app builds itself;
     * args may be null.
     */
    private static ContainerFragmentsActivity open(Class<? extends Fragment> screen, Bundle args) {
        Intent intent = ContainerFragmentsActivity.createFragmentIntent(RuntimeEnvironment.getApplication(), screen.getName(), args);
        ContainerFragmentsActivity activity = Robolectric.buildActivity(ContainerFragmentsActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Fails unless exactly one widget of this provider is placed, then returns the view it shows.
     */
    private View placed(Class provider) {
        int[] ids = manager.getAppWidgetIds(new ComponentName(app, provider));
        assertEquals(1, ids.length);
        return widgets.getViewFor(ids[0]);
    }

    /** The titles the events widget lists. */
    private String rows(int widgetId) {
        // A row's text ends in two spaces and then the title, so "... 09:30  Dentist" gives
        // "Dentist"; the result reads like "[Dentist, Review]".
        ViewGroup list = widgets.getViewFor(widgetId).findViewById(R.id.widget_list);
        java.util.List<String> titles = new java.util.ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            String row = ((TextView) list.getChildAt(i)).getText().toString();
            titles.add(row.substring(row.lastIndexOf("  ") + 2));
        }
        return titles.toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * The root's click runs the pending intent the provider set; the next started activity is what
     * that click opened, or null if it opened nothing.
     */
    private static Intent tap(View widget) {
        widget.findViewById(R.id.widget_root).performClick();
        idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** A widget whose item is gone, or was never given, says so, and a tap opens the main screen. */
    private void assertNoItem(View widget, int message) {
        assertEquals(app.getString(message), text(widget, R.id.widget_title));
        assertEquals("", text(widget, R.id.widget_text));
        assertEquals(MainActivity.class.getName(), tap(widget).getComponent().getClassName());
    }

    @Test
    public void eventsWidgetListsTheComingEventsNotDoneAndFollowsChanges() {
        // Only undone events from today on should show, ordered by date: Dentist (+1) before
        // Review (+3), while Past (-2) and the completed Done (+2) are left out.
        add("Past", -2, false);
        add("Review", 3, false);
        add("Done", 2, true);
        add("Dentist", 1, false);
        // createWidget places the widget and runs the provider's update, so its rows can be read
        // straight away.
        int id = widgets.createWidget(WidgetEventosProvider.class, R.layout.widget_eventos);
        assertEquals("[Dentist, Review]", rows(id));
        ViewGroup list = widgets.getViewFor(id).findViewById(R.id.widget_list);
        assertTrue(((TextView) list.getChildAt(0)).getText().toString().endsWith(" 09:30  Dentist"));
        // An insert made after the widget was placed must refresh it, and Today (0 days) comes
        // first.
        add("Today", 0, false);
        assertEquals("[Today, Dentist, Review]", rows(id));
        BackupHelper.clearAllData(app);
        assertEquals("[]", rows(id));
    }

    @Test
    public void singleEventWidgetShowsTheEventChosenFromTheListAndOpensIt() {
        Event event = add("Dentist", 2, false);
        ContainerFragmentsActivity activity = open(EventListFragment.class, null);
        ListView list = activity.findViewById(R.id.list);
        // Long-clicks the row at position 1, then picks the third option of the dialog that opens;
        // this is expected to pin the single-event widget for that event.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(1, null, list), 1, 1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        idle();
        assertEquals("Dentist", text(placed(WidgetSingleEventProvider.class), R.id.widget_title));
        assertTrue(text(placed(WidgetSingleEventProvider.class), R.id.widget_text).endsWith(" 09:30"));

        // An update through EventActions must redraw the pinned widget with the new title.
        event.setTitle("Dentist at 10");
        EventActions.updateEvent(app, event, true);
        View widget = placed(WidgetSingleEventProvider.class);
        assertEquals("Dentist at 10", text(widget, R.id.widget_title));
        Intent opened = tap(widget);
        // The tap opens the container on the detail fragment and passes the same event under the
        // "Evento" argument.
        assertEquals(EventDetailFragment.class.getName(), opened.getStringExtra("FRAGMENT_CLASS_NAME"));
        assertEquals(event.getId(), ((Event) opened.getBundleExtra("FRAGMENT_ARGS").getSerializable("Evento")).getId());

        // Deleting from the detail screen reached by that tap must leave the widget placed but
        // showing the no-event message.
        Robolectric.buildActivity(ContainerFragmentsActivity.class, opened).setup().get().findViewById(R.id.event_detail_delete).performClick();
        assertNoItem(placed(WidgetSingleEventProvider.class), R.string.widget_no_event);
    }

    @Test
    public void notesWidgetShowsTheNoteAddedFromTheEditorAndOpensItInTheEditor() {
        // The note is stored first so the editor opens on a saved note.
        Note note = Note.create(false);
        note.setTitle("Groceries");
        note.setContent("<p>milk</p>");
        new BDNote(app).insert(note);
        ContainerFragmentsActivity activity = open(NoteEditFragment.class, NoteEditFragment.createEditArguments(note));
        // The drawer opens a popup whose second option is expected to pin the notes widget for
        // this note.
        activity.findViewById(R.id.issue_menu_drawer).performClick();
        ViewGroup options = (ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView();
        options.getChildAt(1).performClick();
        idle();

        View widget = placed(WidgetNotesProvider.class);
        assertEquals("Groceries", text(widget, R.id.widget_title));
        // The content is stored as HTML, but the widget shows plain text; trim ignores whitespace
        // left by the conversion.
        assertEquals("milk", text(widget, R.id.widget_text).trim());
        activity = Robolectric.buildActivity(ContainerFragmentsActivity.class, tap(widget)).setup().get();
        ((TextView) activity.findViewById(R.id.nota_conteudo_titulo_edittext)).setText("Milk");
        // Saving the changed title from the menu must refresh the pinned widget.
        shadowOf(activity).clickMenuItem(R.id.salvar);
        assertEquals("Milk", text(placed(WidgetNotesProvider.class), R.id.widget_title));

        // Delete-all from the data settings, once confirmed, must empty the notes widget without
        // removing it.
        open(DataFragment.class, null).findViewById(R.id.btn_delete_all).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNoItem(placed(WidgetNotesProvider.class), R.string.widget_no_note);
    }

    @Test
    public void widgetsPinnedFromSettingsHoldNoItemAndSaySo() {
        ContainerFragmentsActivity settings = open(SettingsFragment.class, null);
        // Each pass reopens the widget chooser and pins one kind, single event and then notes.
        for (int button : new int[]{R.id.btn_single_evento, R.id.btn_notes}) {
            settings.findViewById(R.id.btn_widget).performClick();
            ShadowAlertDialog.getLatestAlertDialog().findViewById(button).performClick();
            idle();
        }
        // The system's first update of a newly placed widget.
        WidgetSingleEventProvider.updateWidgets(app);
        WidgetNotesProvider.updateWidgets(app);
        // Drops activities started so far, so that tap returns only what its own click started.
        shadowOf(app).clearNextStartedActivities();
        assertNoItem(placed(WidgetSingleEventProvider.class), R.string.widget_no_event);
        assertNoItem(placed(WidgetNotesProvider.class), R.string.widget_no_note);
    }
}
