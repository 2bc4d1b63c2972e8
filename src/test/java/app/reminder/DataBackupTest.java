/*
 * Robolectric tests that settings survive a new preference store and that the database survives a
 * backup file, both the export format and a Gson JSON file. Every test reads and writes through
 * the Robolectric application context. Events are placed in July 2031, and titles() reads that
 * month back as one string, so each check covers what was listed, in what order and which entries
 * are completed. The order matters in each test: data is written, then exported or cleared, then
 * imported, then read again.
 */
package app.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.bratavio.taskagenda.Activities.ApplicationImpl;
import com.bratavio.taskagenda.BancoDados.BDNote;
import com.bratavio.taskagenda.BancoDados.EventReminderDao;
import com.bratavio.taskagenda.BancoDados.EventTypeDao;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.List;

import database.EventQueries;
import model.BackupContent;
import model.Event;
import model.EventData;
import model.EventReminder;
import model.EventTime;
import model.EventType;
import model.Note;
import model.ReminderRecord;
import model.Task;
import task.reminder.FileUtils;

/**
 * The preferences, and the backup files.
 */
@RunWith(RobolectricTestRunner.class)
public class DataBackupTest {
    /**
     * The Robolectric application, handed to every query, DAO and helper call below.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * first and last bound July 1 to 31, 2031, the only month these tests put events in.
     */
    private final EventData first = new EventData(2031, 7, 1);
    private final EventData last = new EventData(2031, 7, 31);

    /**
     * Joins the titles in the order loadBetween returns them, with "x" right after a completed
     * one. trim drops the last space, so an empty month gives "" and a plain then a completed Run
     * give "Run Runx".
     */
    private String titles() {
        StringBuilder titles = new StringBuilder();
        for (Object event : EventQueries.loadBetween(context, first, last)) {
            titles.append(((Event) event).getTitle()).append(((Event) event).isCompleted() ? "x " : " ");
        }
        return titles.toString().trim();
    }

    /**
     * Builds an unsaved event on the given July 2031 day with type "1". Callers pass a null id and
     * then read getId() after insertEvent, so they rely on the insert filling it in.
     */
    private Event event(String id, String title, int day) {
        Event event = new Event();
        event.setId(id);
        event.setTitle(title);
        event.setTypeId("1");
        event.setData(new EventData(2031, 7, day));
        // Hour 25 is out of range on purpose; the JSON test expects such a time to come back as
        // null.
        event.setTime(new EventTime(25, 0));
        return event;
    }

    @Test
    public void preferencesKeepEachValue() {
        PreferenceStore store = ApplicationImpl.getInstance().getSettingsStore();
        // The default week starts on Sunday, which the week count below depends on.
        assertFalse(store.isWeekStartMonday(context));
        // 6, 7 and 13 July 2031 are a Sunday, a Monday and the next Sunday. With a Sunday start
        // the week of the 6th holds the 6th and 7th (2). With a Monday start the 6th closes the
        // week of June 30, so it holds only the 6th (1), as checked after the switch.
        for (int day : new int[]{6, 7, 13}) {
            EventActions.insertEvent(context, event(null, "Day " + day, day), false);
        }
        // Sunday 2031-07-06 starts its week, or ends the one from Monday June 30.
        assertEquals(2, EventQueries.loadForWeek(context, new EventData(2031, 7, 6)).size());
        store.put(context, "NAME", "Ana", String.class);
        store.put(context, "COUNT", 3, Integer.class);
        store.setWeekStartMonday(context, true);
        // BackupSettings is read back through the same preferences: the new store finds 1234 under
        // "TIME_LAST_BACKUP".
        BackupSettings.setLastBackupTime(1234L);
        BackupSettings.setAutoBackup(false);
        BackupSettings.setCircleEventMarker(false);
        assertTrue(BackupSettings.getLastBackupTime() == 1234L && !BackupSettings.isAutoBackup() && !BackupSettings.isCircleEventMarker());
        // No backup user was logged in, so this flag stays false.
        assertFalse(BackupSettings.isBackupUserLogged());

        // A new store reads the values back from the stored preferences.
        PreferenceStore fresh = new PreferenceStore();
        assertEquals("Ana", fresh.get(context, "NAME", "", String.class));
        assertEquals(3, fresh.get(context, "COUNT", 0, Integer.class));
        assertEquals(1234L, fresh.get(context, "TIME_LAST_BACKUP", 0L, Long.class));
        assertTrue(fresh.isWeekStartMonday(context));
        assertEquals(1, EventQueries.loadForWeek(context, new EventData(2031, 7, 6)).size());
        // Floats are not a supported type. put must throw, and the AssertionError fails the test
        // if it returns normally.
        try {
            fresh.put(context, "RATIO", 0.5f, Float.class);
            throw new AssertionError("a float was stored");
        } catch (UnsupportedOperationException expected) {
        }
    }

    @Test
    public void databaseIsExportedClearedAndImportedBack() throws Exception {
        // Trip on the 2nd and Swim on the 3rd. A weekly task with an end date of the 10th adds a
        // second Swim, which gives "Trip Swim Swim" after import.
        EventActions.insertEvent(context, event(null, "Trip", 2), false);
        Event weekly = event(null, "Swim", 3);
        EventActions.insertEvent(context, weekly, false);
        Task task = new Task();
        task.setKind(Task.KIND_WEEKLY);
        task.setEventId(weekly.getId());
        task.setData(new EventData(2031, 7, 10));
        TaskRepository.insertTask(context, task, false);
        EventReminder reminder = new EventReminder();
        reminder.setType("TIPO_MINUTOS_ANTES");
        reminder.setMinutesBefore(10);
        reminder.setEventId(weekly.getId());
        // One reminder, 10 minutes before Swim; exactly one must come back after import.
        AlarmScheduler.saveAlarms(context, Arrays.asList(reminder));
        Note note = Note.create(false);
        note.setTitle("Keys");
        new BDNote(context).insert(note);

        // The slash in "July/plans" becomes an underscore. The file lands directly in the backup
        // directory, not in a subfolder.
        File file = BackupHelper.exportDatabase(context, "July/plans");
        assertEquals(FileUtils.getBackupDir(), file.getParentFile());
        assertTrue(file.getName().endsWith("_July_plans.tsk2"));

        // Clearing must empty events, reminders, active event types and notes before the import
        // proves anything.
        BackupHelper.clearAllData(context);
        assertEquals("", titles());
        assertEquals(0, new EventReminderDao(context).listAll().size());
        assertEquals(0, new EventTypeDao(context).listActive().size());
        assertEquals(0, new BDNote(context).list().size());

        BackupHelper.importBackup(context, file);
        assertEquals("Trip Swim Swim", titles());
        assertEquals(1, new EventReminderDao(context).listAll().size());
        assertEquals("Keys", new BDNote(context).list().get(0).getTitle());
    }

    @Test
    public void jsonBackupIsRestoredThroughGson() throws Exception {
        // BackupContent is filled by hand through its public lists and written with Gson, so
        // importBackup must accept this JSON as well as an exported file.
        BackupContent content = new BackupContent();
        content.events = Arrays.asList(event("7", "Concert", 20), event("8", "Run", 21));
        Task task = new Task();
        task.setId("4");
        task.setKind(Task.KIND_DAILY);
        task.setEventId("8");
        // A daily task with count 2 on event 8 of the 21st gives the 21st and the 22nd. The
        // ReminderRecord marks the 22nd completed, so the expected string is "Concert Run Runx".
        task.setCount(2);
        content.tasks = Arrays.asList(task);
        ReminderRecord done = new ReminderRecord();
        done.setTaskId("4");
        done.setData(new EventData(2031, 7, 22));
        done.setCompleted(true);
        content.reminders = Arrays.asList(done);
        EventReminder reminder = new EventReminder();
        reminder.setType("TIPO_TIME_EM_MILLISSEG");
        // The absolute trigger time must come back unchanged.
        reminder.setTimeMillis(1945000000000L);
        reminder.setEventId("7");
        content.alarms = Arrays.asList(reminder);
        EventType type = new EventType();
        type.setName("Music");
        type.setPriority(5);
        content.eventTypes = Arrays.asList(type);
        File file = new File(FileUtils.getBackupDir(), "backup.json");
        FileWriter writer = new FileWriter(file);
        writer.write(new Gson().toJson(content));
        writer.close();

        BackupHelper.importBackup(context, file);
        // An invalid time is stored as no time.
        assertEquals(null, EventQueries.loadEvent(context, "7", null).getTime());
        assertEquals("Concert Run Runx", titles());
        List alarms = new EventReminderDao(context).listAll();
        assertEquals(1945000000000L, ((EventReminder) alarms.get(0)).getTimeMillis());
        List types = new EventTypeDao(context).listActive();
        // The imported type is expected last among the active types, after any that were already
        // there.
        assertEquals("Music", ((EventType) types.get(types.size() - 1)).getName());
    }
}
