/*
 * Maps the Alarme table's reminder rows to EventReminder objects and back. fromCursor and
 * listFromCursor are shared so that EventDao can read reminders with its own filters.
 * listFromCursor closes the cursor it is given. Each write method opens the database, does its
 * work and closes it, and saveAll writes all its rows within a single open.
 */
package com.bratavio.taskagenda.BancoDados;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import model.EventReminder;

/**
 * The Alarme table: the reminders of the events.
 */
public class EventReminderDao extends BaseDao {
    /**
     * Public so that EventDao queries the same columns that fromCursor reads by name.
     */
    public static final String columns[] = {"_id", "AlaTipo", "AlaAcao", "AlaReferencia", "AlaAlarmeAtivo", "AlaTimeEmMilisseg", "AlaMinutosAntes", "AlaModoAlerta", "AlaIdEvento"};

    public EventReminderDao(Context context) {
        super(context);
    }

    public static EventReminder fromCursor(Cursor cursor) {
        EventReminder reminder = new EventReminder();
        reminder.setId(cursor.getString(cursor.getColumnIndex("_id")));
        reminder.setType(cursor.getString(cursor.getColumnIndex("AlaTipo")));
        reminder.setAction(cursor.getString(cursor.getColumnIndex("AlaAcao")));
        reminder.setExtra(cursor.getString(cursor.getColumnIndex("AlaReferencia")));
        reminder.setEnabled(cursor.getInt(cursor.getColumnIndex("AlaAlarmeAtivo")) == 1);
        reminder.setTimeMillis(cursor.getLong(cursor.getColumnIndex("AlaTimeEmMilisseg")));
        int minutesIndex = cursor.getColumnIndex("AlaMinutosAntes");
        // Minutes before is nullable: a NULL column becomes a null Integer rather than 0.
        reminder.setMinutesBefore(cursor.isNull(minutesIndex) ? null : cursor.getInt(minutesIndex));
        reminder.setAlertMode(cursor.getString(cursor.getColumnIndex("AlaModoAlerta")));
        reminder.setEventId(cursor.getString(cursor.getColumnIndex("AlaIdEvento")));
        return reminder;
    }

    /**
     * Reads the cursor to its end and closes it, so callers must not use it afterwards. The caller
     * still closes the database.
     */
    static List listFromCursor(Cursor cursor) {
        List result = new ArrayList();
        while (cursor.moveToNext()) {
            result.add(fromCursor(cursor));
        }
        cursor.close();
        return result;
    }

    private ContentValues toContentValues(EventReminder reminder) {
        ContentValues values = new ContentValues();
        // An id is written only when one is set. A new reminder gets a row id from the table,
        // while an existing one keeps its id and replaces its row.
        if (!TextUtils.isEmpty(reminder.getId())) {
            values.put("_id", reminder.getId());
        }
        values.put("AlaTipo", reminder.getType());
        values.put("AlaAcao", reminder.getAction());
        values.put("AlaReferencia", reminder.getExtra());
        values.put("AlaAlarmeAtivo", reminder.isEnabled());
        values.put("AlaTimeEmMilisseg", reminder.getTimeMillis());
        values.put("AlaMinutosAntes", reminder.getMinutesBefore());
        values.put("AlaModoAlerta", reminder.getAlertMode());
        values.put("AlaIdEvento", reminder.getEventId());
        return values;
    }

    /**
     * Reminders with no id are inserted and get their new row id; the others replace their row.
     * The same objects are returned.
     */
    public List saveAll(List reminders) {
        openDatabase();
        for (Object object : reminders) {
            EventReminder reminder = (EventReminder) object;
            // With CONFLICT_REPLACE, a reminder whose id already exists replaces that row instead
            // of failing. rowId is -1 only when the write failed, and the reminder then keeps the
            // id it had.
            long rowId = db.insertWithOnConflict("Alarme", null, toContentValues(reminder), SQLiteDatabase.CONFLICT_REPLACE);
            if (rowId != -1) {
                reminder.setId(String.valueOf(rowId));
            }
        }
        closeDatabase();
        return reminders;
    }

    public List listAll() {
        openDatabase();
        List result = listFromCursor(db.query("Alarme", columns, null, null, null, null, "_id"));
        closeDatabase();
        return result;
    }

    public EventReminder findById(String id) {
        openDatabase();
        List result = listFromCursor(db.query("Alarme", columns, "_id=?", new String[]{id}, null, null, null));
        closeDatabase();
        return result.isEmpty() ? null : (EventReminder) result.get(0);
    }

    /**
     * Null while the table has never held a row.
     */
    public Long findMaxId() {
        openDatabase();
        Cursor cursor = db.rawQuery("SELECT MAX(_id) FROM Alarme", null);
        Long maxId = null;
        // MAX over an empty table returns one row holding NULL, which is left as a null result.
        if (cursor.moveToFirst() && !cursor.isNull(0)) {
            maxId = cursor.getLong(0);
        }
        cursor.close();
        closeDatabase();
        return maxId;
    }

    public void delete(EventReminder reminder) {
        // A reminder with no id has no row, so nothing is deleted and the database is not opened.
        if (TextUtils.isEmpty(reminder.getId())) {
            return;
        }
        openDatabase();
        db.delete("Alarme", "_id=?", new String[]{reminder.getId()});
        closeDatabase();
    }

    public void removeAll(List reminders) {
        // Each delete opens and closes the database on its own.
        for (Object reminder : reminders) {
            delete((EventReminder) reminder);
        }
    }

    public void deleteAll() {
        openDatabase();
        db.delete("Alarme", null, null);
        closeDatabase();
    }
}
