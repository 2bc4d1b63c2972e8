/*
 * All the format toggles reduce to toggle, which takes a test that recognises the format's spans
 * and a factory for new ones. applyColor replaces colour spans instead of toggling them. Both work
 * on the ordered selection bounds and cut existing spans with removeFrom, so text outside the
 * selection keeps its format. All spans set here are exclusive at both ends, so typing at a span's
 * edge does not extend it.
 */
package task.reminder;

import android.graphics.Typeface;
import android.text.Editable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.widget.EditText;

import java.util.function.Supplier;
import java.util.function.Predicate;

/**
 * Formats the selected text of an editor with spans that Html.toHtml keeps. With no selection
 * nothing changes.
 */
public class TextFormatter {

    private final EditText editText;

    public TextFormatter(EditText editText) {
        this.editText = editText;
    }

    public void toggleBold() {
        toggleStyle(Typeface.BOLD);
    }

    public void toggleItalic() {
        toggleStyle(Typeface.ITALIC);
    }

    public void toggleUnderline() {
        // UnderlineSpan has no variants, so any UnderlineSpan counts as the format.
        toggle(span -> span instanceof UnderlineSpan, () -> new UnderlineSpan());
    }

    public void toggleStrikethrough() {
        toggle(span -> span instanceof StrikethroughSpan, () -> new StrikethroughSpan());
    }

    /**
     * Gives the selection the color; 0 removes its color, so it shows in the editor's own.
     */
    public void applyColor(int color) {
        int start = selectionStart();
        int end = selectionEnd();
        if (start >= end) {
            return;
        }
        Editable text = editText.getText();
        // Each colour span overlapping the selection is cut back to the text outside it. Its
        // colour is read first so both pieces keep it.
        for (ForegroundColorSpan span : text.getSpans(start, end, ForegroundColorSpan.class)) {
            int spanColor = span.getForegroundColor();
            removeFrom(text, span, start, end, () -> new ForegroundColorSpan(spanColor));
        }
        // Example: red on 2..8 and applyColor(0) on 4..6 leaves red on 2..4 and 6..8 with no new
        // span.
        if (color != 0) {
            text.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private void toggleStyle(int style) {
        // Only StyleSpans with exactly this style match, so a BOLD_ITALIC span counts as neither
        // bold nor italic.
        toggle(span -> span instanceof StyleSpan && ((StyleSpan) span).getStyle() == style, () -> new StyleSpan(style));
    }

    /**
     * When every selected character already has the format it is removed from the selection;
     * otherwise the whole selection gets it, merged with the spans it touches.
     */
    private void toggle(Predicate<Object> matches, Supplier<Object> newSpan) {
        int start = selectionStart();
        int end = selectionEnd();
        if (start >= end) {
            return;
        }
        Editable text = editText.getText();
        if (isCovered(text, start, end, matches)) {
            for (Object span : text.getSpans(start, end, Object.class)) {
                if (matches.test(span)) {
                    removeFrom(text, span, start, end, newSpan);
                }
            }
            return;
        }
        // The new span widens to cover each matching span it replaces. Example: bold on 0..4 and a
        // selection of 2..8 give a single bold span on 0..8.
        int newStart = start;
        int newEnd = end;
        for (Object span : text.getSpans(start, end, Object.class)) {
            if (matches.test(span)) {
                newStart = Math.min(newStart, text.getSpanStart(span));
                newEnd = Math.max(newEnd, text.getSpanEnd(span));
                text.removeSpan(span);
            }
        }
        text.setSpan(newSpan.get(), newStart, newEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Checks one character at a time that some matching span contains index i. A single gap
     * returns false, so a partly formatted selection is filled in rather than cleared. This costs
     * one getSpans call per character.
     */
    private static boolean isCovered(Editable text, int start, int end, Predicate<Object> matches) {
        for (int i = start; i < end; i++) {
            boolean covered = false;
            for (Object span : text.getSpans(i, i + 1, Object.class)) {
                if (matches.test(span) && text.getSpanStart(span) <= i && text.getSpanEnd(span) > i) {
                    covered = true;
                    break;
                }
            }
            if (!covered) {
                return false;
            }
        }
        return true;
    }

    /**
     * Takes [start, end) out of the span, keeping its parts before and after as new spans.
     */
    private static void removeFrom(Editable text, Object span, int start, int end, Supplier<Object> newSpan) {
        int spanStart = text.getSpanStart(span);
        int spanEnd = text.getSpanEnd(span);
        text.removeSpan(span);
        // Fresh span objects come from the factory because setting the same object again would
        // only move it. Example: a span on 2..10 cut at 4..6 becomes new spans on 2..4 and 6..10.
        if (spanStart < start) {
            text.setSpan(newSpan.get(), spanStart, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (spanEnd > end) {
            text.setSpan(newSpan.get(), end, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * A selection made backwards has start after end, hence min and max. With no selection both
     * ends are equal, and callers return early.
     */
    private int selectionStart() {
        return Math.min(editText.getSelectionStart(), editText.getSelectionEnd());
    }

    private int selectionEnd() {
        return Math.max(editText.getSelectionStart(), editText.getSelectionEnd());
    }
}
