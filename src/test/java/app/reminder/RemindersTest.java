/*
 * Robolectric tests that follow event reminders from storage to what the user sees. Reminders are
 * saved through the event editor or ReminderScheduler and become AlarmManager alarms, which are
 * checked through the shadow. Firing an alarm must post a notification or start the alarm service
 * and screen, and the screen's lifetime decides when the service stops. Opening MainActivity must
 * schedule today's reminders for recurring events and a daily refresh at midnight. setUp runs
 * AsyncTask work inline, so scheduling is finished by the time a save or reschedule call returns.
 * The helpers build reminders and events, open the editor with arguments, and save after the main
 * looper has run.
 */
package app.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.bratavio.taskagenda.Activities.AlarmeActivity;
import com.bratavio.taskagenda.Activities.ContainerFragmentsActivity;
import com.bratavio.taskagenda.Activities.MainActivity;
import com.bratavio.taskagenda.BancoDados.EventReminderDao;
import com.bratavio.taskagenda.R;
import com.bratavio.taskagenda.Sistema.ActionReceiver.ActionReceiver;
import com.bratavio.taskagenda.Sistema.Services.AlarmeFService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.events.EventEditFragment;
import app.settings.SettingsFragment;
import model.Event;
import model.EventData;
import model.EventReminder;
import model.EventTime;
import model.Task;
import notifications.EventTimeFormatter;
import task.reminder.CalendarDate;

/**
 * Reminders end to end: saved in the event editor, scheduled with AlarmManager, fired into a
 * notification or the alarm service and screen, refreshed for recurrences at the app's start.
 */
@RunWith(RobolectricTestRunner.class)
public class RemindersTest {

    private Application app;
    /**
     * The AlarmManager shadow, read by every test for the scheduled alarms and their windows.
     */
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Exact alarms are allowed at the start of each test; the first test turns them off to
        // check inexact scheduling.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        // Runnable::run runs each AsyncTask body on the calling thread, so no test has to wait for
        // background work.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Local time in milliseconds for the given day, hour and minute, as CalendarDate computes it.
     * It is compared directly with alarm trigger times.
     */
    private static long at(EventData day, int hour, int minute) {
        CalendarDate date = new CalendarDate(day);
        date.setHourOfDay(hour);
        date.setMinute(minute);
        return date.getTimeInMillis();
    }

    /**
     * A non-null minutesBefore makes a reminder relative to the event; null makes it absolute at
     * millis. Both fields are set either way, and relative reminders get 0 for millis.
     */
    private static EventReminder reminder(Integer minutesBefore, long millis, String mode) {
        EventReminder reminder = new EventReminder();
        reminder.setType(minutesBefore != null ? "TIPO_MINUTOS_ANTES" : "TIPO_TIME_EM_MILLISSEG");
        reminder.setMinutesBefore(minutesBefore);
        reminder.setTimeMillis(millis);
        reminder.setAlertMode(mode);
        return reminder;
    }

    /**
     * Inserts a titled event of type "1" whose end is one hour after its start. Callers use hours
     * up to 20, so the end stays a valid hour.
     */
    private Event event(String title, EventData day, int hour, int minute) {
        Event event = new Event();
        event.setTitle(title);
        event.setData(day);
        event.setTime(new EventTime(hour, minute));
        event.setEndTime(new EventTime(hour + 1, minute));
        event.setTypeId("1");
        EventActions.insertEvent(app, event, false);
        return event;
    }

    /** Trigger times, which fall on the minute. */
    private Set<Long> scheduledTimes() {
        Set<Long> times = new HashSet<>();
        for (ScheduledAlarm alarm : reminderAlarms()) {
            times.add(alarm.getTriggerAtMs());
        }
        return times;
    }

    /** The alarms set for ActionReceiver (the container screen also sets the auto-backup's). */
    private List<ScheduledAlarm> reminderAlarms() {
        List<ScheduledAlarm> result = new ArrayList<>();
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Keeps only the alarms whose saved intent targets ActionReceiver, which leaves out
            // other alarms such as the auto-backup one.
            if (ActionReceiver.class.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                result.add(alarm);
            }
        }
        return result;
    }

    /**
     * Opens EventEditFragment in the container screen with the event under "Evento" and an
     * optional copy of the reminders under "Alarme". With a null list the reminders already stored
     * are expected to survive a save.
     */
    private ActivityController<ContainerFragmentsActivity> openEditor(Event event, List alarmList) {
        Bundle args = new Bundle();
        args.putSerializable("Evento", event);
        if (alarmList != null) {
            args.putSerializable("Alarme", new ArrayList(alarmList));
        }
        return Robolectric.buildActivity(ContainerFragmentsActivity.class,
                ContainerFragmentsActivity.createFragmentIntent(app, EventEditFragment.class.getName(), args)).setup();
    }

    /**
     * The title is filled in because the editor events are created without one. Idling lets the
     * save's posted work finish.
     */
    private void save(ContainerFragmentsActivity editor) {
        ((EditText) editor.findViewById(R.id.event_edit_title)).setText("Dentist");
        editor.findViewById(R.id.event_edit_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void editorSchedulesFutureRemindersExactOrInexactAndDeleteCancelsThem() {
        // Tomorrow keeps the relative reminders in the future: 15 minutes before 10:00 is 09:45.
        EventData tomorrow = new CalendarDate().addDays(1).toEventData();
        Event event = new Event();
        event.setData(tomorrow);
        event.setTime(new EventTime(10, 0));
        long fixed = at(tomorrow, 8, 5);
        // One hour ago, so this reminder is stored but never scheduled.
        long past = System.currentTimeMillis() - 3600000;
        save(openEditor(event, Arrays.asList(reminder(15, 0, "MODO_ALERTA_NOTIFICACAO"),
                reminder(null, fixed, "MODO_ALERTA_NOTIFICACAO"), reminder(null, past, "MODO_ALERTA_NOTIFICACAO"))).get());

        // The past reminder is stored but not scheduled; the others fire at their time, exactly.
        assertEquals(3, new EventReminderDao(app).listAll().size());
        assertEquals(new HashSet<>(Arrays.asList(at(tomorrow, 9, 45), fixed)), scheduledTimes());
        for (ScheduledAlarm alarm : reminderAlarms()) {
            assertEquals(ShadowAlarmManager.WINDOW_EXACT, alarm.getWindowLengthMs());
        }

        // Editing replaces them; without the exact-alarm permission they are set inexactly.
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        Event stored = database.EventQueries.loadEvent(app, event.getId(), null);
        save(openEditor(stored, null).get());
        assertEquals(3, new EventReminderDao(app).listAll().size());
        assertEquals(2, reminderAlarms().size());
        for (ScheduledAlarm alarm : reminderAlarms()) {
            assertEquals(ShadowAlarmManager.WINDOW_HEURISTIC, alarm.getWindowLengthMs());
        }

        // The event has no recurrence, so removal runs at once, cancelling its alarms and deleting
        // its reminders. The callback's value is not needed.
        EventActions.showRemoveEventDialog(stored, app, value -> { });
        assertTrue(reminderAlarms().isEmpty());
        assertTrue(new EventReminderDao(app).listAll().isEmpty());
    }

    @Test
    public void firedReminderPostsNotificationWithTitleAndPeriod() {
        EventData tomorrow = new CalendarDate().addDays(1).toEventData();
        Event event = event("Team meeting", tomorrow, 9, 30);
        // 30 minutes before 09:30 means the alarm fires at 09:00 tomorrow; fireAlarm then sends it
        // without waiting.
        ReminderScheduler.rescheduleReminders(app, new ArrayList(Arrays.asList(reminder(30, 0, "MODO_ALERTA_NOTIFICACAO"))), event, false);

        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals("Team meeting", notification.extras.getString(Notification.EXTRA_TITLE));
        String period = notification.extras.getString(Notification.EXTRA_TEXT);
        assertEquals(EventTimeFormatter.formatPeriod(app, event), period);
        // The expected text depends on whether the device uses a 24-hour or a 12-hour clock, so
        // both forms are accepted.
        assertTrue(period, period.contains("09:30 - 10:30") || period.contains("9:30 AM - 10:30 AM"));
        assertEquals("CANAL_EVENTOS", notification.getChannelId());
        // The alarm service's notification (id 1) leaves reminder 1's in place.
        AlarmeFService.start(app, event);
        // startCommand(0, 1) passes flags 0 and start id 1. Two notifications afterwards show that
        // the service's notification did not replace the reminder's.
        Robolectric.buildService(AlarmeFService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        assertEquals(2, shadowOf(manager).getAllNotifications().size());
    }

    /** Sets when the screen opened (Robolectric's first screens take seconds to set up). */
    private static void openedAgo(AlarmeActivity activity, long millis) throws Exception {
        Field openedAt = AlarmeActivity.class.getDeclaredField("openedAt");
        openedAt.setAccessible(true);
        openedAt.setLong(activity, System.currentTimeMillis() - millis);
    }

    @Test
    public void alarmModeStartsServiceAndAlarmScreenThatClosesIt() throws Exception {
        EventData tomorrow = new CalendarDate().addDays(1).toEventData();
        Event event = event("Take pills", tomorrow, 20, 0);
        // A reminder 0 minutes before 20:00 in alarm mode. Firing it must start both
        // AlarmeFService and AlarmeActivity rather than post a notification.
        ReminderScheduler.rescheduleReminders(app, new ArrayList(Arrays.asList(reminder(0, 0, "MODO_ALERTA_ALARME"))), event, false);
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();

        Intent serviceIntent = shadowOf(app).getNextStartedService();
        assertEquals(AlarmeFService.class.getName(), serviceIntent.getComponent().getClassName());
        AlarmeFService service = Robolectric.buildService(AlarmeFService.class, serviceIntent).create().startCommand(0, 1).get();
        assertEquals("Take pills", shadowOf(service).getLastForegroundNotification().extras.getString(Notification.EXTRA_TITLE));

        Intent screenIntent = shadowOf(app).getNextStartedActivity();
        ActivityController<AlarmeActivity> screen = Robolectric.buildActivity(AlarmeActivity.class, screenIntent).setup();
        AlarmeActivity activity = screen.get();
        assertEquals("Take pills", ((TextView) activity.findViewById(R.id.textViewTitulo)).getText().toString());
        assertEquals(EventTimeFormatter.formatPeriod(app, event),
                ((TextView) activity.findViewById(R.id.textViewPeriodo)).getText().toString());
        // The screen's background is expected to take the theme's primary color.
        assertEquals(MainActivity.getThemeSettings(app).getPrimaryColor(),
                ((ColorDrawable) activity.findViewById(R.id.relativeLayoutAlarme).getBackground()).getColor());

        // Leaving within the grace second keeps the screen; the button closes it and the service.
        openedAgo(activity, 0);
        screen.pause().stop();
        assertFalse(activity.isFinishing());
        screen.start().resume();
        activity.findViewById(R.id.imageButtonAlarmeDesligar).performClick();
        assertTrue(activity.isFinishing());
        // Destroying the finished screen is what stops AlarmeFService.
        screen.pause().stop().destroy();
        assertEquals(AlarmeFService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void alarmScreenClosesWhenLeftAfterGraceSecondOrOnNewAlarm() throws Exception {
        Event event = event("Gym", new CalendarDate().addDays(1).toEventData(), 7, 0);
        ActivityController<AlarmeActivity> first = Robolectric.buildActivity(AlarmeActivity.class, AlarmeActivity.createIntent(app, event)).setup();
        // 1100 ms is past the one-second grace, so stopping finishes the screen.
        openedAgo(first.get(), 1100);
        first.pause().stop();
        assertTrue(first.get().isFinishing());

        ActivityController<AlarmeActivity> second = Robolectric.buildActivity(AlarmeActivity.class, AlarmeActivity.createIntent(app, event)).setup();
        // Opening a third screen finishes the second.
        ActivityController<AlarmeActivity> third = Robolectric.buildActivity(AlarmeActivity.class, AlarmeActivity.createIntent(app, event)).setup();
        assertTrue(second.get().isFinishing());
        // The replaced screen, destroyed after the new one opened, leaves the new alarm ringing.
        second.destroy();
        assertNull(shadowOf(app).getNextStoppedService());
        // A fourth screen finishes the third and stays open itself, so only the newest screen is
        // kept.
        ActivityController<AlarmeActivity> fourth = Robolectric.buildActivity(AlarmeActivity.class, AlarmeActivity.createIntent(app, event)).setup();
        assertTrue(third.get().isFinishing());
        assertFalse(fourth.get().isFinishing());
    }

    @Test
    public void appStartSchedulesTodaysRecurringRemindersOnceAndDailyRefresh() throws InterruptedException {
        // Today's 23:58 must still be ahead for the whole test: in the day's last four minutes,
        // waits for the next day.
        java.util.Calendar now = java.util.Calendar.getInstance();
        // Seconds left today. At 23:57:00 that is 86400 - 86220 = 180, which is at most 240, so
        // the test sleeps 181 s into the next day. 240 s covers the 23:58 and 23:59 times used
        // below.
        int secondsLeft = 86400 - (now.get(java.util.Calendar.HOUR_OF_DAY) * 3600
                + now.get(java.util.Calendar.MINUTE) * 60 + now.get(java.util.Calendar.SECOND));
        if (secondsLeft <= 240) {
            Thread.sleep((secondsLeft + 1) * 1000L);
        }
        EventData today = new CalendarDate().toEventData();
        Event daily = new Event();
        daily.setTitle("Stretch");
        // The recurring event starts yesterday at 23:59, with a Task that has only its event id
        // set. Its base time is already past, so only the one-off event's alarm exists before the
        // app starts.
        daily.setData(new CalendarDate().addDays(-1).toEventData());
        daily.setTime(new EventTime(23, 59));
        daily.setTypeId("1");
        EventActions.insertEvent(app, daily, false);
        Task task = new Task();
        task.setEventId(daily.getId());
        EventActions.saveTask(app, task, false);
        daily.setTask(task);
        ReminderScheduler.rescheduleReminders(app, new ArrayList(Arrays.asList(reminder(0, 0, "MODO_ALERTA_NOTIFICACAO"))), daily, false);
        // A one-off event today: its own reminder fires, with no second copy.
        Event once = event("Call", today, 23, 59);
        ReminderScheduler.rescheduleReminders(app, new ArrayList(Arrays.asList(reminder(0, 0, "MODO_ALERTA_NOTIFICACAO"))), once, false);
        assertEquals(1, alarms.getScheduledAlarms().size());

        // Starting MainActivity must add today's 23:59 copy of the recurring reminder and a daily
        // refresh at next midnight. Those two plus the one-off's alarm make 3, and the one-off is
        // not scheduled twice.
        Robolectric.buildActivity(MainActivity.class).setup();

        List<ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(3, scheduled.size());
        int atReminder = 0;
        for (ScheduledAlarm alarm : scheduled) {
            if (alarm.getIntervalMs() == AlarmManager.INTERVAL_DAY) {
                assertEquals(at(new CalendarDate().addDays(1).toEventData(), 0, 0), alarm.getTriggerAtMs());
            } else {
                assertEquals(at(today, 23, 59), alarm.getTriggerAtMs());
                atReminder++;
            }
        }
        assertEquals(2, atReminder);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // App start is expected to have created two notification channels.
        assertEquals(2, manager.getNotificationChannels().size());

        // Edited in the editor, the daily event's copy for today follows its time, then goes with its reminder.
        Event stored = database.EventQueries.loadEvent(app, daily.getId(), null);
        // Moving the time to 23:58 must move today's copy with it, while the one-off stays at
        // 23:59.
        stored.setTime(new EventTime(23, 58));
        save(openEditor(stored, null).get());
        long midnight = at(new CalendarDate().addDays(1).toEventData(), 0, 0);
        assertEquals(new HashSet<>(Arrays.asList(midnight, at(today, 23, 58), at(today, 23, 59))), scheduledTimes());
        ContainerFragmentsActivity editor = openEditor(stored, null).get();
        // ivRemove deletes the reminder in the editor. The timed idle lets the UI finish before
        // saving, after which only the one-off's reminder is stored and scheduled.
        editor.findViewById(R.id.ivRemove).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
        save(editor);
        assertEquals(new HashSet<>(Arrays.asList(midnight, at(today, 23, 59))), scheduledTimes());
        assertEquals(1, new EventReminderDao(app).listAll().size());
    }

    @Test
    public void notificationsSettingSetsTheEditorsDefaultAlertMode() {
        // From the settings screen, btn_notifications opens the alert-mode screen, where
        // notification is checked by default.
        ContainerFragmentsActivity settings = Robolectric.buildActivity(ContainerFragmentsActivity.class,
                ContainerFragmentsActivity.createFragmentIntent(app, SettingsFragment.class.getName(), null)).setup().get();
        settings.findViewById(R.id.btn_notifications).performClick();
        ContainerFragmentsActivity screen = Robolectric.buildActivity(ContainerFragmentsActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        assertTrue(((android.widget.RadioButton) screen.findViewById(R.id.rb_alert_notification)).isChecked());
        // Choosing alarm mode must change the alert mode of the default reminder the editor saves
        // for a new event.
        screen.findViewById(R.id.rb_alert_alarm).performClick();

        Event event = new Event();
        event.setData(new CalendarDate().addDays(1).toEventData());
        event.setTime(new EventTime(12, 0));
        save(openEditor(event, null).get());
        List stored = new EventReminderDao(app).listAll();
        assertEquals(1, stored.size());
        assertEquals("MODO_ALERTA_ALARME", ((EventReminder) stored.get(0)).getAlertMode());
    }

    @Test
    public void cancelRecentAlarmsCancelsLastIdsAndRefreshesWidgets() {
        // Reminders at 0, 60 and 120 minutes before 08:00 in two days fire at 08:00, 07:00 and
        // 06:00.
        Event event = event("Trip", new CalendarDate().addDays(2).toEventData(), 8, 0);
        ReminderScheduler.rescheduleReminders(app, new ArrayList(Arrays.asList(reminder(0, 0, "MODO_ALERTA_NOTIFICACAO"),
                reminder(60, 0, "MODO_ALERTA_NOTIFICACAO"), reminder(120, 0, "MODO_ALERTA_NOTIFICACAO"))), event, false);
        assertEquals(3, alarms.getScheduledAlarms().size());

        AlarmScheduler.cancelRecentAlarms(app, 2);

        // Ids 3 and 2 are cancelled; id 1, the at-time reminder, stays.
        assertEquals(1, alarms.getScheduledAlarms().size());
        // Whole minutes are compared, so any seconds in the trigger time do not matter.
        assertEquals(at(event.getData(), 8, 0) / 60000, alarms.getNextScheduledAlarm().getTriggerAtMs() / 60000);
        Set<String> updated = new HashSet<>();
        // Each distinct widget class that received an update broadcast is counted; three are
        // expected.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())) {
                updated.add(intent.getComponent().getShortClassName());
            }
        }
        assertEquals(3, updated.size());
    }
}
