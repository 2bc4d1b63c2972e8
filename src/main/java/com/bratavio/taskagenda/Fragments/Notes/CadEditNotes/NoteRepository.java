package com.bratavio.taskagenda.Fragments.Notes.CadEditNotes;

import android.content.Context;

import com.bratavio.taskagenda.BancoDados.BDNote;
import com.bratavio.taskagenda.Widgets.WidgetNotes.WidgetNotesProvider;

import java.util.function.Consumer;

import model.Note;

/**
 * Stores the editor's note, redraws the notes widgets and then hands the result to the callback.
 */
abstract class NoteRepository {

    /**
     * The callback receives the new row id, which is also set on the note.
     */
    static void insert(Context context, Note note, Consumer<Long> callback) {
        long id = new BDNote(context).insert(note);
        WidgetNotesProvider.updateWidgets(context);
        callback.accept(id);
    }

    static void update(Context context, Note note, Consumer<Boolean> callback) {
        boolean updated = new BDNote(context).update(note);
        WidgetNotesProvider.updateWidgets(context);
        callback.accept(updated);
    }

    static void delete(Context context, Note note, Consumer<Boolean> callback) {
        boolean deleted = new BDNote(context).delete(note);
        WidgetNotesProvider.updateWidgets(context);
        callback.accept(deleted);
    }
}
