/*
 * Reads and writes notes in the Note table, mapping each row to a Note by column name. Every
 * public method opens the database, runs one statement and closes it again, so no connection is
 * held between calls. list returns all notes in id order.
 */
package com.bratavio.taskagenda.BancoDados;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import model.Note;

/**
 * The Note table. NteText holds the note's content as HTML.
 */
public class BDNote extends BaseDao {
    /**
     * The order here does not matter to fromCursor, which looks up each column by name.
     */
    private static final String columns[] = {"_id", "NteTitle", "NteIsList", "NteText", "NteColor"};

    public BDNote(Context context) {
        super(context);
    }

    private static Note fromCursor(Cursor cursor) {
        Note note = new Note();
        note.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        note.setTitle(cursor.getString(cursor.getColumnIndex("NteTitle")));
        // The list flag is stored as an integer, and only 1 reads as true.
        note.setList(cursor.getInt(cursor.getColumnIndex("NteIsList")) == 1);
        note.setContent(cursor.getString(cursor.getColumnIndex("NteText")));
        note.setColor(cursor.getInt(cursor.getColumnIndex("NteColor")));
        return note;
    }

    private ContentValues toContentValues(Note note) {
        ContentValues dados = new ContentValues();
        dados.put("NteTitle", note.getTitle());
        dados.put("NteIsList", note.isList());
        dados.put("NteText", note.getContent());
        dados.put("NteColor", note.getColor());
        return dados;
    }

    /**
     * Returns the new row id, which is also set on the note; -1 when the insert failed.
     */
    public long insert(Note note) {
        openDatabase();
        long rowId = db.insert("Note", null, toContentValues(note));
        closeDatabase();
        // The id is set even when the insert failed, so a failed note carries -1.
        note.setId(rowId);
        return rowId;
    }

    /**
     * Returns true when the note's row was found and changed.
     */
    public boolean update(Note note) {
        openDatabase();
        // Title, list flag, text and colour are rewritten. The id is never part of the values, so
        // it cannot change.
        int count = db.update("Note", toContentValues(note), "_id=?", new String[]{String.valueOf(note.getId())});
        closeDatabase();
        return count > 0;
    }

    public List<Note> list() {
        openDatabase();
        Cursor cursor = db.query("Note", columns, null, null, null, null, "_id");
        List<Note> lista = new ArrayList<>();
        while (cursor.moveToNext()) {
            lista.add(fromCursor(cursor));
        }
        cursor.close();
        closeDatabase();
        return lista;
    }

    /**
     * Returns true when the note's row was found and deleted.
     */
    public boolean delete(Note note) {
        openDatabase();
        int count = db.delete("Note", "_id=?", new String[]{String.valueOf(note.getId())});
        closeDatabase();
        return count > 0;
    }

    public void deleteAll() {
        openDatabase();
        // A null where clause removes every row.
        db.delete("Note", null, null);
        closeDatabase();
    }
}
