package com.bratavio.taskagenda.BancoDados;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import model.Event;
import model.EventData;
import model.EventTime;
import task.reminder.CalendarDate;

/**
 * The Evento table, read with its type and recurrence joined, and the queries on the reminders
 * (Alarme) of its events. Dates are stored as "yyyy-MM-dd" and times as "HH:mm".
 */
public class EventDao extends BaseDao {
    private static final String FROM = " FROM Evento"
            + " LEFT JOIN TipoEvento ON TipoEvento._id = Evento.EveTipo"
            + " LEFT JOIN EventoRecorrente ON EventoRecorrente.RecIdEventoReferencia = Evento._id";
    private static final String VIRTUAL_ACTION = "ACAO_ALARME_RECORRENTE_EVENTO_VIRTUAL";

    public EventDao(Context context) {
        super(context);
    }

    private static String selectColumns() {
        List columns = new ArrayList();
        columns.add("Evento._id AS EveID");
        columns.add("EveTipo");
        columns.add("EveData");
        columns.add("EveHora");
        columns.add("EveHoraFim");
        columns.add("EveTitulo");
        columns.add("EveDescricao");
        columns.add("EveEventoConcluido");
        columns.addAll(EventTypeDao.getColumns());
        for (String column : TaskDao.columns) {
            columns.add(column);
        }
        return "SELECT " + TextUtils.join(", ", columns);
    }

    private static Event fromCursor(Cursor cursor) {
        Event event = new Event();
        event.setId(cursor.getString(cursor.getColumnIndex("EveID")));
        event.setTypeId(cursor.getString(cursor.getColumnIndex("EveTipo")));
        event.setType(EventTypeDao.fromCursor(cursor));
        event.setData(new EventData(cursor.getString(cursor.getColumnIndex("EveData"))));
        String time = cursor.getString(cursor.getColumnIndex("EveHora"));
        event.setTime(TextUtils.isEmpty(time) ? null : new EventTime(time));
        String endTime = cursor.getString(cursor.getColumnIndex("EveHoraFim"));
        event.setEndTime(TextUtils.isEmpty(endTime) ? null : new EventTime(endTime));
        event.setTitle(cursor.getString(cursor.getColumnIndex("EveTitulo")));
        event.setDescription(cursor.getString(cursor.getColumnIndex("EveDescricao")));
        event.setCompleted(cursor.getInt(cursor.getColumnIndex("EveEventoConcluido")) == 1);
        event.setTask(TaskDao.fromCursor(cursor));
        return event;
    }

    private List query(String where, String[] args) {
        openDatabase();
        Cursor cursor = db.rawQuery(selectColumns() + FROM + " WHERE " + where + " ORDER BY EveData, EveHora", args);
        List result = new ArrayList();
        while (cursor.moveToNext()) {
            result.add(fromCursor(cursor));
        }
        cursor.close();
        closeDatabase();
        return result;
    }

    private ContentValues toContentValues(Event event) {
        ContentValues values = new ContentValues();
        if (!TextUtils.isEmpty(event.getId())) {
            values.put("_id", event.getId());
        }
        values.put("EveTipo", event.getTypeId());
        values.put("EveData", event.getData().toKey());
        values.put("EveHora", event.getTime() == null ? null : event.getTime().toKey());
        values.put("EveHoraFim", event.getEndTime() == null ? null : event.getEndTime().toKey());
        values.put("EveTitulo", event.getTitle());
        values.put("EveDescricao", event.getDescription());
        values.put("EveEventoConcluido", event.isCompleted());
        return values;
    }

    /**
     * Keeps a given id, so restored reminders and tasks still point at their event. Returns the
     * row id, or -1 when the row could not be written.
     */
    public long insert(Event event) {
        openDatabase();
        long rowId = db.insert("Evento", null, toContentValues(event));
        closeDatabase();
        if (rowId != -1) {
            event.setId(String.valueOf(rowId));
        }
        return rowId;
    }

    /**
     * An event without an id is inserted; one with an id replaces its row.
     */
    public void save(Event event) {
        if (TextUtils.isEmpty(event.getId())) {
            insert(event);
        } else {
            openDatabase();
            db.update("Evento", toContentValues(event), "_id=?", new String[]{event.getId()});
            closeDatabase();
        }
    }

    public Event findById(String id) {
        List result = query("Evento._id=?", new String[]{id});
        return result.isEmpty() ? null : (Event) result.get(0);
    }

    /**
     * Events on a day from begin to end, both included, and recurring events that may occur in
     * that span (they start by end and have no last day before begin). A null begin sets no lower
     * bound.
     */
    public List listBetween(EventData begin, EventData end) {
        String from = begin == null ? "" : begin.toKey();
        return query("(EventoRecorrente._id IS NULL AND EveData >= ? AND EveData <= ?)"
                        + " OR (EventoRecorrente._id IS NOT NULL AND EveData <= ? AND (RecDataFim IS NULL OR RecDataFim >= ?))",
                new String[]{from, end.toKey(), end.toKey(), from});
    }

    /**
     * Stored events whose title or description holds the text (search screen).
     */
    public List search(String text) {
        String like = "%" + text + "%";
        return query("EveTitulo LIKE ? OR EveDescricao LIKE ?", new String[]{like, like});
    }

    /**
     * Deleting the row also deletes its reminders, recurrence and occurrence records (ON DELETE
     * CASCADE).
     */
    public void deleteById(String id) {
        openDatabase();
        db.delete("Evento", "_id=?", new String[]{id});
        closeDatabase();
    }

    public void deleteAll() {
        openDatabase();
        db.delete("Evento", null, null);
        closeDatabase();
    }

    private List listReminders(String where, String[] args) {
        openDatabase();
        List result = EventReminderDao.listFromCursor(
                db.query("Alarme", EventReminderDao.columns, where, args, null, null, "AlaTimeEmMilisseg"));
        closeDatabase();
        return result;
    }

    /**
     * Active reminders that fire after now.
     */
    public List listFutureReminders(CalendarDate now) {
        return listReminders("AlaAlarmeAtivo=1 AND AlaTimeEmMilisseg>?", new String[]{String.valueOf(now.getTimeInMillis())});
    }

    /**
     * Active reminders whose time is now or past.
     */
    public List listPastReminders(CalendarDate now) {
        return listReminders("AlaAlarmeAtivo=1 AND AlaTimeEmMilisseg<=?", new String[]{String.valueOf(now.getTimeInMillis())});
    }

    /**
     * The copies made for the occurrences of the event's recurrence.
     */
    public List listOccurrenceReminders(String eventId) {
        return listReminders("AlaIdEvento=? AND AlaAcao=?", new String[]{eventId, VIRTUAL_ACTION});
    }

    /**
     * The event's own reminders, in time order, without the occurrence copies.
     */
    public List listOwnReminders(String eventId) {
        return listReminders("AlaIdEvento=? AND (AlaAcao IS NULL OR AlaAcao<>?)", new String[]{eventId, VIRTUAL_ACTION});
    }
}
