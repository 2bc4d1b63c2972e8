package com.bratavio.taskagenda.Fragments.Notes.CadEditNotes;

import android.content.Context;

import com.bratavio.taskagenda.Activities.MainActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the text colors last picked in the note editor, most recent first, as one
 * comma-separated preference.
 */
abstract class NotesPrefs {

    private static final String KEY_RECENT_COLORS = "NOTES_RECENT_TEXT_COLORS";

    private static final String DEFAULT_RECENT_COLORS = 0xFFE53935 + "," + 0xFF1E88E5;

    /**
     * Always holds at least the two default colors when nothing was saved yet.
     */
    static List<Integer> getRecentColors(Context context) {
        String stored = MainActivity.getPreferences(context).getString(KEY_RECENT_COLORS, DEFAULT_RECENT_COLORS);
        List<Integer> colors = new ArrayList<>();
        for (String color : stored.split(",")) {
            colors.add(Integer.parseInt(color));
        }
        return colors;
    }

    static void saveRecentColors(Context context, List<Integer> colors) {
        StringBuilder value = new StringBuilder();
        for (Integer color : colors) {
            if (value.length() > 0) {
                value.append(',');
            }
            value.append(color);
        }
        MainActivity.getPreferences(context).edit().putString(KEY_RECENT_COLORS, value.toString()).apply();
    }
}
