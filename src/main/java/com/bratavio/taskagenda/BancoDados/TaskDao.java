package com.bratavio.taskagenda.BancoDados;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import model.Event;
import model.EventData;
import model.Task;

/**
 * The EventoRecorrente table: one recurrence per event.
 */
public class TaskDao extends BaseDao {
    public static final String columns[] = {"EventoRecorrente._id AS RecID", "RecTipo", "RecSequencia", "RecDiasSemana", "RecDataFim", "RecOcorrencias", "RecIdEventoReferencia"};

    public TaskDao(Context context) {
        super(context);
    }

    /**
     * Null when the cursor has no RecID or it is null, as with an event that has no recurrence.
     */
    public static Task fromCursor(Cursor cursor) {
        int idIndex = cursor.getColumnIndex("RecID");
        if (idIndex == -1 || cursor.isNull(idIndex)) {
            return null;
        }
        Task task = new Task();
        task.setId(cursor.getString(idIndex));
        task.setKind(cursor.getInt(cursor.getColumnIndex("RecTipo")));
        task.setInterval(cursor.getInt(cursor.getColumnIndex("RecSequencia")));
        task.setWeekdays(cursor.getString(cursor.getColumnIndex("RecDiasSemana")));
        String end = cursor.getString(cursor.getColumnIndex("RecDataFim"));
        task.setData(TextUtils.isEmpty(end) ? null : new EventData(end));
        int countIndex = cursor.getColumnIndex("RecOcorrencias");
        task.setCount(cursor.isNull(countIndex) ? null : cursor.getInt(countIndex));
        task.setEventId(cursor.getString(cursor.getColumnIndex("RecIdEventoReferencia")));
        return task;
    }

    private List listFromCursor(Cursor cursor) {
        List result = new ArrayList();
        while (cursor.moveToNext()) {
            result.add(fromCursor(cursor));
        }
        cursor.close();
        return result;
    }

    private ContentValues toContentValues(Task task) {
        ContentValues values = new ContentValues();
        if (!TextUtils.isEmpty(task.getId())) {
            values.put("_id", task.getId());
        }
        values.put("RecTipo", task.getKind());
        values.put("RecSequencia", task.getInterval());
        values.put("RecDiasSemana", task.getWeekdays());
        values.put("RecDataFim", task.getData() == null ? null : task.getData().toKey());
        values.put("RecOcorrencias", task.getCount());
        values.put("RecIdEventoReferencia", task.getEventId());
        return values;
    }

    /**
     * Keeps a given id, so restored tasks still match their events and records. Returns the row
     * id, or -1 when the row could not be written.
     */
    public long insert(Task task) {
        openDatabase();
        long rowId = db.insert("EventoRecorrente", null, toContentValues(task));
        closeDatabase();
        if (rowId != -1) {
            task.setId(String.valueOf(rowId));
        }
        return rowId;
    }

    /**
     * A task without an id is inserted; one with an id replaces its row.
     */
    public void save(Task task) {
        if (TextUtils.isEmpty(task.getId())) {
            insert(task);
        } else {
            openDatabase();
            db.update("EventoRecorrente", toContentValues(task), "_id=?", new String[]{task.getId()});
            closeDatabase();
        }
    }

    public Task findById(String id) {
        openDatabase();
        List result = listFromCursor(db.query("EventoRecorrente", columns, "_id=?", new String[]{id}, null, null, null));
        closeDatabase();
        return result.isEmpty() ? null : (Task) result.get(0);
    }

    /**
     * Tasks whose event starts on or before end and whose last day, if any, is on or after begin.
     */
    public List findBetween(EventData begin, EventData end) {
        openDatabase();
        Cursor cursor = db.rawQuery("SELECT " + TextUtils.join(", ", columns)
                + " FROM EventoRecorrente INNER JOIN Evento ON Evento._id = RecIdEventoReferencia"
                + " WHERE EveData <= ? AND (RecDataFim IS NULL OR RecDataFim >= ?)", new String[]{end.toKey(), begin.toKey()});
        List result = listFromCursor(cursor);
        closeDatabase();
        return result;
    }

    public void deleteByEvent(Event event) {
        openDatabase();
        db.delete("EventoRecorrente", "RecIdEventoReferencia=?", new String[]{event.getId()});
        closeDatabase();
    }

    public void deleteAll() {
        openDatabase();
        db.delete("EventoRecorrente", null, null);
        closeDatabase();
    }
}
