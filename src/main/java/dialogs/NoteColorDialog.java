/*
 * Builds a dialog whose content is a five-column grid of round swatches, one per entry of COLORS,
 * and passes the tapped color to a callback. The dialog is created before the swatches so each
 * click listener can close it.
 */
package dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.GridLayout;

import com.bratavio.taskagenda.R;

import java.util.function.Consumer;

import model.Note;
import task.reminder.ViewUtils;

/**
 * Offers the note colors; the note's current one has a thick ring. A tap closes the dialog and
 * hands the color to onColorChosen.
 */
public class NoteColorDialog {

    /**
     * Ten entries fill exactly two rows of the five-column grid.
     */
    private static final int[] COLORS = {
            Note.DEFAULT_COLOR, 0xFFFFFFFF, 0xFFEF9A9A, 0xFFFFCC80, 0xFFC5E1A5,
            0xFF80CBC4, 0xFF90CAF9, 0xFFCE93D8, 0xFFB0BEC5, 0xFF455A64
    };

    public void show(Context context, int currentColor, Consumer<Integer> onColorChosen) {
        int size = ViewUtils.dpToPx(40);
        int margin = ViewUtils.dpToPx(8);

        GridLayout grid = new GridLayout(context);
        grid.setColumnCount(5);
        grid.setPadding(margin * 2, margin * 2, margin * 2, margin * 2);

        // Built before the loop because every swatch listener captures dialog in order to dismiss
        // it.
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.note_color)
                .setView(grid)
                .create();

        for (int color : COLORS) {
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(color);
            // Only an exact int match with currentColor gets the 4dp ring, so a color outside this
            // list leaves every swatch at 1dp.
            circle.setStroke(ViewUtils.dpToPx(color == currentColor ? 4 : 1), Color.GRAY);

            View swatch = new View(context);
            swatch.setBackground(circle);
            swatch.setTag(color);
            swatch.setOnClickListener(view -> {
                // The dialog is closed before the callback runs, so a callback that opens another
                // dialog is not stacked under this one.
                dialog.dismiss();
                onColorChosen.accept(color);
            });

            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = size;
            params.height = size;
            params.setMargins(margin, margin, margin, margin);
            grid.addView(swatch, params);
        }

        dialog.show();
    }
}
