package com.bratavio.taskagenda.Fragments.Notes.CadEditNotes;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Keeps a list going: a new line typed after a line that starts with the bullet and a space starts
 * with them too, and a new line typed after a bare bullet ends the list instead.
 */
class BulletTextWatcher implements TextWatcher {

    private final EditText editText;

    private final String prefix;

    /**
     * Position of the line break just typed, or -1.
     */
    private int newLineAt = -1;

    private boolean editing;

    BulletTextWatcher(EditText editText, char bullet) {
        this.editText = editText;
        this.prefix = bullet + " ";
    }

    /**
     * Puts the bullet before every line the selection touches, or takes it off them when all
     * already have it.
     */
    void toggleBullets() {
        Editable text = editText.getText();
        int first = lineStart(text, Math.min(editText.getSelectionStart(), editText.getSelectionEnd()));
        int last = lineStart(text, Math.max(editText.getSelectionStart(), editText.getSelectionEnd()));
        boolean allBulleted = true;
        for (int line = first; line <= last; line = nextLineStart(text, line)) {
            allBulleted &= startsWithPrefix(text, line);
        }
        editing = true;
        // From the last line up, so the earlier line starts stay where they are.
        for (int line = last; line >= first; line = line == 0 ? -1 : lineStart(text, line - 1)) {
            if (allBulleted) {
                text.delete(line, line + prefix.length());
            } else if (!startsWithPrefix(text, line)) {
                text.insert(line, prefix);
            }
        }
        editing = false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        newLineAt = !editing && before == 0 && count == 1 && s.charAt(start) == '\n' ? start : -1;
    }

    @Override
    public void afterTextChanged(Editable text) {
        int breakAt = newLineAt;
        newLineAt = -1;
        if (breakAt < 0) {
            return;
        }
        int line = lineStart(text, breakAt);
        if (!startsWithPrefix(text, line)) {
            return;
        }
        editing = true;
        if (breakAt - line == prefix.length()) {
            // The line was a bare bullet: remove it together with the new line break.
            text.delete(line, breakAt + 1);
        } else {
            text.insert(breakAt + 1, prefix);
        }
        editing = false;
    }

    private boolean startsWithPrefix(CharSequence text, int lineStart) {
        return text.length() >= lineStart + prefix.length()
                && text.subSequence(lineStart, lineStart + prefix.length()).toString().equals(prefix);
    }

    private static int lineStart(CharSequence text, int offset) {
        int start = offset;
        while (start > 0 && text.charAt(start - 1) != '\n') {
            start--;
        }
        return start;
    }

    /**
     * Past the end of the text when the line is the last.
     */
    private static int nextLineStart(CharSequence text, int lineStart) {
        int index = lineStart;
        while (index < text.length() && text.charAt(index) != '\n') {
            index++;
        }
        return index + 1;
    }
}
