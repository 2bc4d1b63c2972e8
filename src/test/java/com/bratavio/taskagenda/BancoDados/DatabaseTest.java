/*
 * Checks the app's SQLite layer under Robolectric: the current schema version and its tables, the
 * seeding of default event types, upgrades of hand-built databases from versions one to five, the
 * saving and lookup of an event's reminders, and the note DAO. Two static helpers read a table's
 * column list and row count through raw queries and are shared by the schema and upgrade tests.
 * The expected counts, such as three seeded types or two reminders, hold only if each test starts
 * from an empty database.
 */
package com.bratavio.taskagenda.BancoDados;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bratavio.taskagenda.Activities.ApplicationImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import app.reminder.AlarmScheduler;
import app.reminder.EventActions;
import app.reminder.EventTypeSeeder;
import app.reminder.ReminderScheduler;
import model.Event;
import model.EventData;
import model.EventReminder;
import model.EventTime;
import model.EventType;
import model.Note;

/**
 * The schema and its upgrades, the seeded event types, the reminders of an event and the notes.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
    /**
     * The Robolectric application context, used for database paths, DAOs and the scheduler
     * helpers.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private static String columns(SQLiteDatabase db, String table) {
        StringBuilder names = new StringBuilder();
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null);
        while (cursor.moveToNext()) {
            names.append(cursor.getString(1)).append(',');
        }
        cursor.close();
        return names.toString();
    }

    /**
     * COUNT(*) always returns exactly one row, so moveToFirst needs no check.
     */
    private static long count(SQLiteDatabase db, String table) {
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + table, null);
        cursor.moveToFirst();
        long count = cursor.getLong(0);
        cursor.close();
        return count;
    }

    @Test
    public void newDatabaseHasEveryTableAndListsSeededTypesByPriority() {
        SQLiteDatabase db = ApplicationImpl.getInstance().getDatabaseHelper().getWritableDatabase();
        // Getting the writable database creates the file at the helper's current version, expected
        // to be 6.
        assertEquals(6, db.getVersion());
        for (String table : Arrays.asList("Evento", "Alarme", "EventoRecorrente", "EventoVirtualDados", "TipoEvento", "Note")) {
            // The table name is the failure message, so a missing table is named in the report.
            assertTrue(table, columns(db, table).length() > 0);
        }
        // The list is raw, so elements are cast; the types come ordered so that "Important" is
        // first and the third has priority 2.
        List types = EventTypeSeeder.getOrSeedEventTypes(context);
        assertEquals(3, types.size());
        assertEquals("Important", ((EventType) types.get(0)).getName());
        assertEquals(2, ((EventType) types.get(2)).getPriority());

        // With every type gone, the types are seeded again when listed.
        new EventTypeDao(context).deleteAll();
        assertEquals(3, EventTypeSeeder.getOrSeedEventTypes(context).size());
    }

    /**
     * Each old version's schema is the current one without what later versions added.
     */
    @Test
    public void databasesOfVersionsOneToFiveUpgradeToTheCurrentSchema() {
        // Each pass hand-builds the schema that version had: version 1 has Evento and Alarme only,
        // 2 adds the recurrence tables, 3 adds TipoEvento with one custom row, 4 adds
        // AlaModoAlerta and 5 adds EveHoraFim.
        for (int version = 1; version <= 5; version++) {
            // A separate file per version keeps one pass from seeing another pass's tables.
            String name = "old" + version + ".db";
            SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(name), null);
            old.execSQL("CREATE TABLE Evento(_id INTEGER PRIMARY KEY AUTOINCREMENT, EveTipo INTEGER NOT NULL, EveData DATE NOT NULL,"
                    + " EveHora TIME, EveTitulo TEXT NOT NULL, EveDescricao TEXT, EveEventoConcluido BOOLEAN, EveIdRecorrenciaEvento INTEGER"
                    + (version >= 5 ? ", EveHoraFim TIME" : "") + ")");
            old.execSQL("CREATE TABLE Alarme(_id INTEGER PRIMARY KEY AUTOINCREMENT, AlaTipo TEXT, AlaAcao TEXT, AlaReferencia TEXT,"
                    + " AlaAlarmeAtivo BOOLEAN, AlaTimeEmMilisseg INTEGER, AlaMinutosAntes INTEGER, AlaIdEvento INTEGER"
                    + (version >= 4 ? ", AlaModoAlerta TEXT" : "") + ")");
            if (version >= 2) {
                old.execSQL("CREATE TABLE EventoRecorrente(_id INTEGER PRIMARY KEY AUTOINCREMENT, RecTipo INTEGER NOT NULL, RecSequencia INTEGER NOT NULL,"
                        + " RecDiasSemana TEXT, RecDataFim DATE, RecOcorrencias INTEGER, RecIdEventoReferencia INTEGER NOT NULL UNIQUE)");
                old.execSQL("CREATE TABLE EventoVirtualDados(_id INTEGER PRIMARY KEY AUTOINCREMENT, EvdEventoConcluido BOOLEAN,"
                        + " EvdDataReferencia DATE NOT NULL, EvdIdEventoRecorrente INTEGER NOT NULL)");
            }
            if (version >= 3) {
                old.execSQL("CREATE TABLE TipoEvento(_id INTEGER PRIMARY KEY AUTOINCREMENT, TevNome TEXT NOT NULL, TevCor INTEGER NOT NULL,"
                        + " TevIcone TEXT, TevPrioridade INTEGER NOT NULL, TevAtivo BOOLEAN NOT NULL)");
                // One custom type is stored so the upgrade can be seen to keep it: the count stays
                // 1 instead of the 3 seeded defaults.
                old.execSQL("INSERT INTO TipoEvento(TevNome, TevCor, TevPrioridade, TevAtivo) VALUES('Mine', 1, 0, 1)");
            }
            // One event and one alarm row let the test check that existing data survives the
            // upgrade.
            old.execSQL("INSERT INTO Evento(EveTipo, EveData, EveTitulo) VALUES(1, '2024-03-01', 'Kept')");
            old.execSQL("INSERT INTO Alarme(AlaAcao, AlaIdEvento) VALUES('OLD', 1)");
            // setVersion writes SQLite's user_version, which the helper reads to decide which
            // upgrade steps to run up to 6.
            old.setVersion(version);
            old.close();

            // Opening with version 6 triggers the upgrade from the stored version, e.g. from 3 it
            // must add AlaModoAlerta, EveHoraFim and Note.
            SQLiteDatabase db = new DatabaseHelper(context, name, null, 6).getWritableDatabase();
            assertEquals(6, db.getVersion());
            assertTrue(columns(db, "Evento").contains("EveHoraFim,"));
            assertTrue(columns(db, "Alarme").contains("AlaModoAlerta,"));
            assertTrue(columns(db, "EventoVirtualDados").contains("EvdDataReferencia,"));
            assertTrue(columns(db, "Note").contains("NteText,"));
            assertEquals(1, count(db, "Evento"));
            // Versions before 3 had no types: the defaults are seeded; later ones keep their own.
            assertEquals("v" + version, version >= 3 ? 1 : 3, count(db, "TipoEvento"));
            Cursor alarm = db.rawQuery("SELECT AlaAcao FROM Alarme", null);
            alarm.moveToFirst();
            // Upgrading from version 1 is expected to leave AlaAcao null, while versions 2 to 5
            // keep "OLD".
            assertEquals("v" + version, version == 1 ? null : "OLD", alarm.getString(0));
            alarm.close();
            db.close();
        }
    }

    @Test
    public void remindersOfAnEventAreSavedListedFoundAndDeleted() {
        Event event = new Event();
        event.setTypeId("1");
        event.setTitle("Dentist");
        event.setData(new EventData(2030, 5, 20));
        event.setTime(new EventTime(9, 0));
        // The reminders below take event.getId(), so insertEvent has to put the new row's id on
        // the event object.
        EventActions.insertEvent(context, event, false);

        // Two reminder kinds are covered: one relative to the event by minutes before, one at a
        // fixed epoch-millisecond time.
        EventReminder before = new EventReminder();
        before.setType("TIPO_MINUTOS_ANTES");
        before.setMinutesBefore(15);
        before.setAlertMode("MODO_ALERTA_ALARME");
        before.setEventId(event.getId());
        EventReminder fixed = new EventReminder();
        fixed.setType("TIPO_TIME_EM_MILLISSEG");
        fixed.setTimeMillis(1900000000000L);
        fixed.setAlertMode("MODO_ALERTA_NOTIFICACAO");
        fixed.setEventId(event.getId());
        // saveAlarms must give each reminder its row id, since the lookups below use
        // before.getId() and fixed.getId().
        AlarmScheduler.saveAlarms(context, Arrays.asList(before, fixed));

        List listed = ReminderScheduler.loadRemindersFor(context, event);
        assertEquals(2, listed.size());
        EventReminder found = AlarmScheduler.getReminderById(context, fixed.getId());
        assertEquals(1900000000000L, found.getTimeMillis());
        assertEquals(15, (int) AlarmScheduler.getReminderById(context, before.getId()).getMinutesBefore());
        // fixed is saved after before, so its id is the largest in the table.
        assertEquals(Long.valueOf(fixed.getId()), new EventReminderDao(context).findMaxId());

        // Deletes the list freshly loaded from the database rather than the in-memory objects.
        AlarmScheduler.deleteAlarms(context, ReminderScheduler.loadRemindersFor(context, event));
        assertEquals(0, ReminderScheduler.loadRemindersFor(context, event).size());
    }

    @Test
    public void notesAreInsertedUpdatedListedAndDeleted() {
        BDNote notes = new BDNote(context);
        Note shopping = Note.create(true);
        shopping.setTitle("Shopping");
        shopping.setContent("milk");
        Note ideas = Note.create(false);
        ideas.setTitle("Ideas");
        ideas.setContent("<b>trip</b>");
        // insert returns the new row id; storing it on the note lets update and delete find the
        // row.
        shopping.setId(notes.insert(shopping));
        ideas.setId(notes.insert(ideas));

        ideas.setTitle("Plans");
        notes.update(ideas);
        List<Note> listed = notes.list();
        assertEquals(2, listed.size());
        for (Note note : listed) {
            assertEquals(note.getId() == ideas.getId() ? "Plans" : "Shopping", note.getTitle());
        }

        notes.delete(shopping);
        listed = notes.list();
        assertEquals(1, listed.size());
        // The content is stored as given, so HTML markup survives unescaped.
        assertEquals("<b>trip</b>", listed.get(0).getContent());
    }
}
