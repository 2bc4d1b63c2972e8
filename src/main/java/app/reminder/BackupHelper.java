/*
 * Exports, imports and wipes the app's data. Export copies the SQLite file under a timestamped
 * name. Import first reads the file as a JSON BackupContent and inserts its records, and falls
 * back to copying the file over the live database when that fails. Both restore paths and the wipe
 * end by refreshing the widgets, and the wipe cancels system alarms before the reminder rows that
 * hold their ids are deleted.
 */
package app.reminder;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.bratavio.taskagenda.Activities.ApplicationImpl;
import com.bratavio.taskagenda.BancoDados.BDNote;
import com.bratavio.taskagenda.BancoDados.EventDao;
import com.bratavio.taskagenda.BancoDados.EventReminderDao;
import com.bratavio.taskagenda.BancoDados.EventTypeDao;
import com.bratavio.taskagenda.BancoDados.ReminderDao;
import com.bratavio.taskagenda.BancoDados.TaskDao;
import com.bratavio.taskagenda.Widgets.WidgetNotes.WidgetNotesProvider;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.List;

import model.BackupContent;
import model.Event;
import model.EventReminder;
import model.EventTime;
import model.EventType;
import model.ReminderRecord;
import model.Task;
import sync.WidgetRefresher;
import task.reminder.FileUtils;

public abstract class BackupHelper {

    public static File exportDatabase(Context context, String title) throws IOException {
        File databaseFile = new File(context.getDatabasePath("taskagenda.db").toString());
        File backupFile = new File(FileUtils.getBackupDir(), buildBackupName(title) + ".tsk2");
        FileUtils.copyFile(databaseFile, backupFile);
        return backupFile;
    }

    public static String buildBackupName(String title) {
        // The title must be non-null; every character other than letters, digits, underscore,
        // hyphen, dot and space becomes "_", so "a/b:c" turns into "a_b_c".
        title = title.replaceAll("[^a-zA-Z0-9_\\-\\. ]", "_");
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH is zero-based, hence the +1. The pattern gives zero-padded
        // year-month-day_hour.minute.second_title, so month 3 prints as "03".
        return String.format("%04d-%02d-%02d_%02d.%02d.%02d_%s", calendar.get(Calendar.YEAR), calendar
                .get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND), title);
    }

    public static void importBackup(Context context, File file) throws IOException {
        // Any exception while reading, parsing or restoring leads to the file-copy path. That
        // includes Gson returning null for empty input, which then fails at content.events.
        // Records inserted before a failure stay in place.
        try {
            String json = FileUtils.readFile(file);
            BackupContent backup = new Gson().fromJson(json, BackupContent.class);
            restoreBackupContent(context, backup);
        } catch (Exception e) {
            // Se nao for um backup JSON, restaura o arquivo do banco diretamente
            restoreDatabaseFile(context, file);
        }
    }

    public static void clearAllData(Context context) {
        // This must run before EventReminderDao.deleteAll, because cancelAllAlarms gets the ids to
        // cancel from the stored reminders.
        AlarmScheduler.cancelAllAlarms(context);
        new EventReminderDao(context).deleteAll();
        new EventDao(context).deleteAll();
        new EventTypeDao(context).deleteAll();
        new TaskDao(context).deleteAll();
        new ReminderDao(context).deleteAll();
        new BDNote(context).deleteAll();
        EventActions.refreshWidgets(context);
        WidgetNotesProvider.updateWidgets(context);
    }

    public static void restoreDatabaseFile(Context context, File file) throws IOException {
        // Opening the file read-write first checks that it is an SQLite database. If it is not,
        // the open throws and the live database is never overwritten.
        SQLiteDatabase database = SQLiteDatabase.openDatabase(file.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
        database.close();
        // The app's own connection is closed before its file is replaced underneath it.
        ApplicationImpl.getInstance().getDatabaseHelper().close();
        FileUtils.copyFile(file, context.getDatabasePath("taskagenda.db"));
        new WidgetRefresher().refresh(context);
        EventActions.refreshWidgets(context);
        WidgetNotesProvider.updateWidgets(context);
    }

    /**
     * content must be non-null; each null list inside it is simply skipped.
     */
    public static void restoreBackupContent(Context context, BackupContent content) {
        List<Event> events = content.events;
        if (events != null) {
            EventTime time;
            for (Event ev : events) {
                // Events with no time or an invalid one are still restored, only with their time
                // cleared.
                if ((time = ev.getTime()) == null
                        || !time.isValid()) {
                    ev.setTime(null);
                }
                // refresh is false so widgets are refreshed once at the end instead of once per
                // record.
                EventActions.insertEvent(context, ev, false);
            }
        }

        if (content.eventTypes != null) {
            EventTypeDao eventTypeDao = new EventTypeDao(context);
            for (EventType eventType : content.eventTypes) {
                eventTypeDao.insert(eventType);
            }
        }

        List<EventReminder> alarmes = content.alarms;
        if (alarmes != null) {
            // Alarms are only saved to the reminder table here; nothing in this method registers
            // them with AlarmManager.
            AlarmScheduler.saveAlarms(context, alarmes);
        }

        List<Task> tarefas = content.tasks;
        if (tarefas != null) {
            for (Task task : tarefas) {
                TaskRepository.insertTask(context, task, false);
            }
        }

        List<ReminderRecord> lembretes = content.reminders;
        if (lembretes != null) {
            for (ReminderRecord lembrete : lembretes) {
                EventReminderStore.insertReminder(context, lembrete);
            }
        }

        new WidgetRefresher().refresh(context);
        EventActions.refreshWidgets(context);
        WidgetNotesProvider.updateWidgets(context);
    }
}
