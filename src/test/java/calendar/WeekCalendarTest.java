/*
 * Drives the week calendar and daily agenda tabs of MainActivity under Robolectric on an xxhdpi
 * screen. Events are seeded through EventActions, and the tests then read the week's header row,
 * the per-day event columns, the pending-event label and the intents that taps start. Helpers find
 * a day's cell by column index in row_day_of_week or event_slots and find an event view by its
 * title. Each start idles the main looper for one second of virtual time, so delayed loading and
 * layout settle. A counting Canvas subclass records arc, line and oval calls, so day markers are
 * checked by what they draw rather than by their pixels.
 */
package calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bratavio.taskagenda.Activities.ApplicationImpl;
import com.bratavio.taskagenda.Activities.MainActivity;
import com.bratavio.taskagenda.CustomViews.TextViewBGCirculo;
import com.bratavio.taskagenda.CustomViews.TextViewCalendar;
import com.bratavio.taskagenda.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import app.events.EventDetailFragment;
import app.events.EventEditFragment;
import app.events.EventListFragment;
import app.reminder.BackupSettings;
import app.reminder.EventActions;
import app.reminder.EventTypeSeeder;
import model.Event;
import model.EventTime;
import model.EventType;
import task.reminder.CalendarDate;
import task.reminder.ViewUtils;

/** The week calendar and daily agenda tabs of the main screen, on a 3x density screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
public class WeekCalendarTest {

    private ApplicationImpl app;
    /**
     * First event type from the seeder; every event the helper adds uses it.
     */
    private EventType type;

    @Before
    public void setUp() {
        app = (ApplicationImpl) RuntimeEnvironment.getApplication();
        // Runs AsyncTask work on the calling thread, so event loads finish inside the looper
        // idles.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        type = (EventType) EventTypeSeeder.getOrSeedEventTypes(app).get(0);
    }

    private void add(String title, CalendarDate day, int hour, boolean completed) {
        Event event = new Event();
        event.setTitle(title);
        event.setData(day.toEventData());
        // Events start on the hour, so the minutes are always zero here.
        event.setTime(new EventTime(hour, 0));
        event.setTypeId(type.getId());
        event.setCompleted(completed);
        EventActions.insertEvent(app, event, false);
    }

    private static CalendarDate weekStart(int plusDays) {
        CalendarDate day = new CalendarDate();
        // Moves to the first day of the current week, so column i of the calendar is weekStart(i)
        // under either week-start setting the tests use.
        day.resetToCurrentWeek();
        return day.addDays(plusDays);
    }

    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idles one second of virtual time rather than only the tasks already due, so delayed
        // posts run as well.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return activity;
    }

    private static ViewGroup child(View root, int id, int index) {
        // Child by column index; both rows hold one child per day, seven in all.
        return (ViewGroup) ((ViewGroup) root.findViewById(id)).getChildAt(index);
    }

    private static String cell(View root, int column, int id) {
        return ((TextView) child(root, R.id.row_day_of_week, column).findViewById(id)).getText().toString();
    }

    private static String dayNumber(View root, int column) {
        return cell(root, column, R.id.datePart1);
    }

    private static int marker(View root, int column) {
        // Background colour of the indicator: the theme colour on a day with events and
        // calendar_slot on an empty day.
        return ((ColorDrawable) child(root, R.id.row_day_of_week, column).findViewById(R.id.has_events_indicator).getBackground()).getColor();
    }

    private static TextView eventView(ViewGroup column, String title) {
        // Returns the first direct TextView child whose text equals the title, or null; nested
        // views are not searched.
        for (int i = 0; i < column.getChildCount(); i++)
            if (column.getChildAt(i) instanceof TextView && title.equals(((TextView) column.getChildAt(i)).getText().toString()))
                return (TextView) column.getChildAt(i);
        return null;
    }

    private static Intent next(MainActivity activity, String fragment) {
        // Pops the next started intent and checks that it hosts the expected fragment.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(fragment, intent.getStringExtra("FRAGMENT_CLASS_NAME"));
        return intent;
    }

    private static void add(View root, int option) {
        root.findViewById(R.id.fab).performClick();
        // The fab offers a list: item 0 is today, item 1 is tomorrow, and item 2 is a picked date
        // and time.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
    }

    private static Event edited(MainActivity activity) {
        return (Event) next(activity, EventEditFragment.class.getName()).getBundleExtra("FRAGMENT_ARGS").getSerializable("Evento");
    }

    private static void ok() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void weekShowsEventsInTheirDayAndHourAndOpensWhatIsTapped() {
        app.getSettingsStore().setWeekStartMonday(app, true);
        add("Dentist", weekStart(2), 10, false);
        add("Gym", weekStart(5), 8, false);
        add("Paid bills", weekStart(5), 9, true);
        MainActivity activity = start();
        View root = activity.findViewById(R.id.event_slots).getRootView();

        assertEquals("Mon", cell(root, 0, R.id.datePart2));
        for (int i = 0; i < 7; i++)
            assertEquals(String.valueOf(weekStart(i).getDayOfMonth()), dayNumber(root, i));
        TextView dentist = eventView(child(root, R.id.event_slots, 2), "Dentist");
        // At one dp per minute of the day, a 10:00 event sits 600 dp below the top of its column,
        // which is 1800 px at 3x density.
        assertEquals(ViewUtils.dpToPx(600), ((FrameLayout.LayoutParams) dentist.getLayoutParams()).topMargin);
        assertTrue(eventView(child(root, R.id.event_slots, 5), "Gym") != null && eventView(child(root, R.id.event_slots, 5), "Paid bills") != null);
        assertEquals(MainActivity.getThemeSettings(activity).getPrimaryColor(), marker(root, 2));
        assertEquals(activity.getColor(R.color.calendar_slot), marker(root, 0));
        // With Monday first, a weekday value of 2 gives (2+5)%7 = 0 and a value of 1 gives column
        // 6.
        int todayColumn = (new CalendarDate().getDayOfWeek() + 5) % 7;
        assertSame(child(root, R.id.event_slots, todayColumn), root.findViewById(R.id.time_indicator).getParent());
        // Dentist and Gym are pending; Paid bills is completed and not counted.
        assertEquals("2 pending events", ((TextView) root.findViewById(R.id.add_event)).getText().toString());

        // next_month steps one week here; the new first day is weekStart(7), and Dentist leaves
        // column 2.
        root.findViewById(R.id.next_month).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(String.valueOf(weekStart(7).getDayOfMonth()), dayNumber(root, 0));
        assertNull(eventView(child(root, R.id.event_slots, 2), "Dentist"));
        assertEquals("All done", ((TextView) root.findViewById(R.id.add_event)).getText().toString());
        // 52 weeks ahead holds today's weekday and often its week of the year, but not today.
        for (int week = 1; week < 52; week++)
            root.findViewById(R.id.next_month).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Away from the current week, today's column loses its StateListDrawable highlight and
        // shows the alternating slot colour: calendar_slot on even columns, calendar_odd_slot on
        // odd ones.
        assertFalse(child(root, R.id.row_day_of_week, todayColumn).getBackground() instanceof StateListDrawable);
        assertEquals(activity.getColor(todayColumn % 2 == 0 ? R.color.calendar_slot : R.color.calendar_odd_slot),
                ((ColorDrawable) child(root, R.id.event_slots, todayColumn).getBackground()).getColor());
        // Tapping the week title jumps back to the current week and restores the highlight.
        root.findViewById(R.id.calendar_week).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(String.valueOf(weekStart(0).getDayOfMonth()), dayNumber(root, 0));
        assertTrue(child(root, R.id.row_day_of_week, todayColumn).getBackground() instanceof StateListDrawable);

        child(root, R.id.row_day_of_week, 3).performClick();
        // A day header opens the event list with that day's date key and TIPO_EVENTO 1.
        Bundle args = next(activity, EventListFragment.class.getName()).getBundleExtra("FRAGMENT_ARGS");
        assertEquals(weekStart(3).toEventData().toKey(), args.getString("EveData"));
        assertEquals(1, args.getInt("TIPO_EVENTO"));

        // A touch at 9:xx in Thursday's column offers an event that day at 9:00.
        ViewGroup thursday = child(root, R.id.event_slots, 3);
        // The y value is 9 × 60 + 20 = 560 dp, at one dp per minute; only the hour, 9, is checked
        // on the offered event.
        thursday.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, ViewUtils.dpToPx(9 * 60 + 20), 0));
        thursday.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Event offered = edited(activity);
        assertEquals(weekStart(3).toEventData(), offered.getData());
        assertEquals(9, offered.getTime().getHour());

        // Tapping an event view opens its detail screen with the event serialised under Evento.
        dentist.performClick();
        Event shown = (Event) next(activity, EventDetailFragment.class.getName()).getBundleExtra("FRAGMENT_ARGS").getSerializable("Evento");
        assertEquals("Dentist", shown.getTitle());

        // The add button: today, tomorrow, then the date and time picked.
        add(root, 0);
        assertEquals(new CalendarDate().toEventData(), edited(activity).getData());
        add(root, 1);
        assertEquals("Add event for tomorrow", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[1].toString());
        assertEquals(new CalendarDate().addDays(1).toEventData(), edited(activity).getData());
        add(root, 2);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2031, 0, 9);
        ok();
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(16, 45);
        ok();
        Event picked = edited(activity);
        assertEquals("2031-01-09 16:45", picked.getData().toKey() + " " + picked.getTime().toKey());
    }

    @Test
    public void weekTurnsSundayFirstWhenTheSettingChangesAndRefreshesAfterARestart() {
        app.getSettingsStore().setWeekStartMonday(app, true);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The setting changes while the activity is stopped; the restart must rebuild the week
        // Sunday-first and show the event added in the meantime.
        main.pause().stop();
        app.getSettingsStore().setWeekStartMonday(app, false);
        add("Picnic", weekStart(6), 12, false);
        main.restart().start().resume();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View root = main.get().findViewById(R.id.event_slots).getRootView();
        assertEquals("Sun", cell(root, 0, R.id.datePart2));
        // In a Sunday-first week, weekStart(6) lands in column 6.
        assertTrue(eventView(child(root, R.id.event_slots, 6), "Picnic") != null);

        // After recreate, notifyFragments alone must pick up the new event, so Picnic and Swim
        // give two pending.
        main.recreate();
        add("Swim", weekStart(1), 12, false);
        main.get().notifyFragments();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("2 pending events", ((TextView) main.get().findViewById(R.id.add_event)).getText().toString());
    }

    @Test
    public void dailyAgendaShowsTodayAndRefreshesWhenAsked() {
        add("Call mom", new CalendarDate(), 18, false);
        MainActivity activity = start();
        ((ViewPager) activity.findViewById(R.id.list_view_pager)).setCurrentItem(1);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View agenda = activity.findViewById(R.id.agenda_list);
        assertTrue(texts(agenda).contains("Call mom"));

        add("Buy bread", new CalendarDate(), 19, false);
        // notifyFragments reloads the agenda without a restart, and the list is looked up again in
        // case its view was replaced.
        activity.notifyFragments();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        agenda = activity.findViewById(R.id.agenda_list);
        assertTrue(texts(agenda).contains("Buy bread"));

        View fab = agenda.findViewById(R.id.fab_add);
        // Sliding halfway must move the agenda's fab down by half its height.
        for (Object page : activity.getSupportFragmentManager().getFragments())
            if (page instanceof AgendaFragment)
                ((AgendaFragment) page).onSlide(0.5f);
        assertEquals(fab.getHeight() * 0.5f, fab.getTranslationY(), 0.01f);
    }

    private static List<String> texts(View view) {
        // Collects the text of every TextView under the view, depth first, starting with the view
        // itself.
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }

    /**
     * Canvas that only counts arc, line and oval calls and draws nothing, so each marker style is
     * identified by the calls it makes.
     */
    private static class CountingCanvas extends Canvas {
        int arcs, lines, ovals;

        @Override
        public void drawArc(RectF oval, float start, float sweep, boolean useCenter, Paint paint) {
            arcs++;
        }

        @Override
        public void drawLine(float x1, float y1, float x2, float y2, Paint paint) {
            lines++;
        }

        @Override
        public void drawOval(RectF oval, Paint paint) {
            ovals++;
        }
    }

    @Test
    public void dayMarkerDrawsRingOrBarsPerEventTypeAndCircleViewItsCircle() {
        add("Call mom", new CalendarDate(), 18, false);
        MainActivity activity = start();
        TextViewCalendar day = activity.findViewById(R.id.agenda_day);
        assertEquals(String.valueOf(new CalendarDate().getDayOfMonth()), day.getText().toString());

        // Circle marker on, with today's single event type, draws one arc for the ring.
        BackupSettings.setCircleEventMarker(true);
        CountingCanvas ring = new CountingCanvas();
        day.draw(ring);
        assertEquals(1, ring.arcs);

        // TreeSet ordered by priority, so two types with equal priority would collapse into one;
        // with the circle off, each of the two types draws one bar line and no arc.
        TreeSet<EventType> two = new TreeSet<>((a, b) -> a.getPriority() - b.getPriority());
        two.addAll(EventTypeSeeder.getOrSeedEventTypes(app).subList(0, 2));
        day.setTiposEventos(two);
        BackupSettings.setCircleEventMarker(false);
        CountingCanvas bars = new CountingCanvas();
        day.draw(bars);
        assertEquals(0, bars.arcs);
        assertEquals(2, bars.lines);

        // A 40 by 40 px circle view draws its background as a single oval.
        TextViewBGCirculo circle = new TextViewBGCirculo(activity, null);
        circle.setCorCirculo(0xFF00FF00);
        circle.measure(View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY), 0);
        circle.layout(0, 0, 40, 40);
        CountingCanvas canvas = new CountingCanvas();
        circle.draw(canvas);
        assertEquals(1, canvas.ovals);
    }
}
