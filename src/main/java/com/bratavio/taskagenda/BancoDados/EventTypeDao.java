/*
 * Reads and writes event types in the TipoEvento table. Each public method opens the shared
 * database through BaseDao before touching db. Queries select columns, and each row is mapped back
 * with fromCursor. Writes turn an EventType into ContentValues, sending _id only when the type
 * already has one.
 */
package com.bratavio.taskagenda.BancoDados;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import model.EventType;

public class EventTypeDao extends BaseDao {
    /**
     * The table-qualified _id is renamed TevID, and fromCursor looks the id up only under that
     * name, so any query feeding it must use these columns.
     */
    public static final String columns[] = {"TipoEvento._id AS TevID", "TevNome", "TevCor", "TevIcone", "TevPrioridade", "TevAtivo"};

    public static List getColumns() {
        return new ArrayList(Arrays.asList(columns));
    }

    public EventTypeDao(Context context) {
        super(context);
    }

    public static EventType fromCursor(Cursor cursor) {
        int idIndex = cursor.getColumnIndex("TevID");
        // A missing TevID column or a null id yields the shared EventType.EMPTY rather than a new
        // object.
        if (idIndex == -1 || cursor.isNull(idIndex)) {
            return EventType.EMPTY;
        } else {
            EventType tipoEvento = new EventType();
            tipoEvento.setId(cursor.getString(idIndex));
            tipoEvento.setName(cursor.getString(cursor.getColumnIndex("TevNome")));
            tipoEvento.setColor(cursor.getInt(cursor.getColumnIndex("TevCor")));
            tipoEvento.setIcon(cursor.getString(cursor.getColumnIndex("TevIcone")));
            tipoEvento.setPriority(cursor.getInt(cursor.getColumnIndex("TevPrioridade")));
            // Any stored value other than 1 reads as inactive.
            tipoEvento.setActive(cursor.getInt(cursor.getColumnIndex("TevAtivo")) == 1);
            return tipoEvento;
        }
    }

    private List listFromCursor(Cursor cursor) {
        List result = new ArrayList();
        // An empty cursor is already after the last row, giving an empty list.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            result.add(fromCursor(cursor));
            cursor.moveToNext();
        }
        return result;
    }

    private ContentValues toContentValues(EventType eventType) {
        ContentValues dados = new ContentValues();
        // Leaving _id out lets SQLite assign the next AUTOINCREMENT value.
        if (!TextUtils.isEmpty(eventType.getId())) {
            dados.put("_id", eventType.getId());
        }
        dados.put("TevNome", eventType.getName());
        dados.put("TevCor", eventType.getColor());
        dados.put("TevIcone", eventType.getIcon());
        dados.put("TevPrioridade", eventType.getPriority());
        dados.put("TevAtivo", eventType.isActive());
        return dados;
    }

    public List listActive() {
        openDatabase();
        Cursor cursor =
                db.query("TipoEvento", columns, "TevAtivo" + "=" + "'1'", null, null, null, "TevPrioridade");
        List lista = listFromCursor(cursor);
        cursor.close();
        closeDatabase();
        return lista;
    }

    public EventType insert(EventType eventType) {
        ContentValues values = toContentValues(eventType);
        openDatabase();
        // db.insert returns -1 on failure; the type then keeps the id it had.
        long rowId = db.insert("TipoEvento", null, values);
        closeDatabase();
        if (rowId != -1)
            eventType.setId(String.valueOf(rowId));
        return eventType;
    }

    public List insertAll(List eventTypeList) {
        List<EventType> result = new ArrayList<>();
        if (eventTypeList != null && eventTypeList.size() > 0) {
            openDatabase();
            for (Object objectEventType : eventTypeList) {
                EventType eventType = (EventType) objectEventType;
                ContentValues dados = toContentValues(eventType);
                // Types without an id are inserted and take the new row id; types with an id
                // update the matching row, and an id matching no row changes nothing and is not
                // inserted.
                if (TextUtils.isEmpty(eventType.getId())) {
                    long rowId = db.insert("TipoEvento", null, dados);
                    eventType.setId(String.valueOf(rowId));
                } else {
                    db.update("TipoEvento", dados, "_id=?", new String[]{eventType.getId()});
                }
                result.add(eventType);
            }
            closeDatabase();
        }
        return result;
    }

    public void deleteAll() {
        openDatabase();
        db.delete("TipoEvento", null, null);
        closeDatabase();
    }

    public void deleteUnused() {
        openDatabase();
        // Removes only inactive types that no Evento.EveTipo points to; active types stay even
        // when unused.
        String sql = "DELETE FROM TipoEvento WHERE TevAtivo=0 AND _id NOT IN " +
                "(SELECT DISTINCT EveTipo FROM Evento);";
        db.execSQL(sql);
        closeDatabase();
    }
}
