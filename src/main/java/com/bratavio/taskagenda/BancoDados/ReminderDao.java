/*
 * Stores per-date completion records for recurring tasks in EventoVirtualDados, keyed by task id
 * and date key. update writes a record over the row with the same task and date, or inserts it
 * when no row matched, so callers need not know whether a record exists. findByEvent and
 * findMapByTask read the same key from the other side: one date of an event's task, or every date
 * of a task.
 */
package com.bratavio.taskagenda.BancoDados;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import model.Event;
import model.EventData;
import model.ReminderRecord;
import model.Task;

/**
 * The EventoVirtualDados table: completion of each occurrence of a recurrence, keyed by task and
 * date.
 */
public class ReminderDao extends BaseDao {
    public static final String columns[] = {"_id", "EvdEventoConcluido", "EvdDataReferencia", "EvdIdEventoRecorrente"};

    public ReminderDao(Context context) {
        super(context);
    }

    private static ReminderRecord fromCursor(Cursor cursor) {
        ReminderRecord record = new ReminderRecord();
        record.setId(cursor.getString(cursor.getColumnIndex("_id")));
        record.setCompleted(cursor.getInt(cursor.getColumnIndex("EvdEventoConcluido")) == 1);
        // The stored date key is parsed back into an EventData, so dates round-trip through toKey.
        record.setData(new EventData(cursor.getString(cursor.getColumnIndex("EvdDataReferencia"))));
        record.setTaskId(cursor.getString(cursor.getColumnIndex("EvdIdEventoRecorrente")));
        return record;
    }

    private List listWhere(String selection, String[] args) {
        openDatabase();
        Cursor cursor = db.query("EventoVirtualDados", columns, selection, args, null, null, null);
        List result = new ArrayList();
        while (cursor.moveToNext()) {
            result.add(fromCursor(cursor));
        }
        cursor.close();
        closeDatabase();
        return result;
    }

    private ContentValues toContentValues(ReminderRecord record) {
        ContentValues values = new ContentValues();
        if (!TextUtils.isEmpty(record.getId())) {
            values.put("_id", record.getId());
        }
        values.put("EvdEventoConcluido", record.isCompleted());
        values.put("EvdDataReferencia", record.getData().toKey());
        values.put("EvdIdEventoRecorrente", record.getTaskId());
        return values;
    }

    public long insert(ReminderRecord record) {
        openDatabase();
        long rowId = db.insert("EventoVirtualDados", null, toContentValues(record));
        closeDatabase();
        // On failure the record keeps the id it had and -1 is returned.
        if (rowId != -1) {
            record.setId(String.valueOf(rowId));
        }
        return rowId;
    }

    /**
     * Writes the record over the one of the same task and date, or adds it when there is none.
     */
    public ReminderRecord update(ReminderRecord record) {
        ContentValues values = toContentValues(record);
        // The id is dropped so the match is by task and date only, and an update never moves a row
        // to another id.
        values.remove("_id");
        openDatabase();
        int rows = db.update("EventoVirtualDados", values, "EvdIdEventoRecorrente=? AND EvdDataReferencia=?",
                new String[]{record.getTaskId(), record.getData().toKey()});
        closeDatabase();
        // Zero rows means there is no record for that task and date yet, and the insert then gives
        // the record its new id.
        if (rows == 0) {
            insert(record);
        }
        return record;
    }

    /**
     * The record of the event's task on the event's date, or null.
     */
    public ReminderRecord findByEvent(Event event) {
        // An event with no task cannot have occurrence records, so no query is run.
        if (event.getTask() == null) {
            return null;
        }
        List result = listWhere("EvdIdEventoRecorrente=? AND EvdDataReferencia=?",
                new String[]{event.getTask().getId(), event.getData().toKey()});
        return result.isEmpty() ? null : (ReminderRecord) result.get(0);
    }

    /**
     * The task's records by date key.
     */
    public Map findMapByTask(Task task) {
        Map map = new HashMap();
        for (Object object : listWhere("EvdIdEventoRecorrente=?", new String[]{task.getId()})) {
            ReminderRecord record = (ReminderRecord) object;
            // A second record with the same date key replaces the first in the map.
            map.put(record.getData().toKey(), record);
        }
        return map;
    }

    public void deleteAll() {
        openDatabase();
        db.delete("EventoVirtualDados", null, null);
        closeDatabase();
    }
}
