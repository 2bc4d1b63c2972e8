/*
 * Builds the note's options menu as a vertical list of text rows in a popup. create adds a color
 * row with a swatch of the note's current color, then a home-screen row and a delete row, and
 * returns the popup for the caller to show. Each row, built by addItem, closes the popup and then
 * passes a fixed action string to onAction, which the caller must match to act.
 */
package com.bratavio.taskagenda.Fragments.Notes.CadEditNotes;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bratavio.taskagenda.R;

import java.util.function.Consumer;

import model.Note;
import task.reminder.ViewUtils;

/**
 * The note's options menu. Each row hands its action name to onAction after closing the popup.
 * The popup is returned unshown.
 */
abstract class NoteOptionsPopup {

    /**
     * The note is read only for its color, so the swatch shows the color at creation time and does
     * not follow later changes.
     */
    static PopupWindow create(Context context, Note note, Consumer<String> onAction) {
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);

        PopupWindow popup = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popup.setOutsideTouchable(true);

        // addItem returns the row's TextView so the swatch can be attached to the color row after
        // it is added.
        TextView colorItem = addItem(list, popup, R.string.note_color, "NOTE_COLOR_SELECT", onAction);
        // A swatch of the note's current color beside its label.
        GradientDrawable swatch = new GradientDrawable();
        swatch.setShape(GradientDrawable.OVAL);
        swatch.setColor(note.getColor());
        // The ring is 1 pixel wide rather than 1dp, so it looks thinner on dense screens.
        swatch.setStroke(1, Color.GRAY);
        int size = ViewUtils.dpToPx(16);
        // setSize gives the drawable its intrinsic bounds, which
        // setCompoundDrawablesWithIntrinsicBounds needs in order to draw it at 16dp.
        swatch.setSize(size, size);
        // The swatch sits at the end of the label, with a gap as wide as the swatch itself.
        colorItem.setCompoundDrawablesWithIntrinsicBounds(null, null, swatch, null);
        colorItem.setCompoundDrawablePadding(size);

        addItem(list, popup, R.string.add_to_home_screen, "NOTE_ADD_TO_HOME_SCREEN", onAction);
        addItem(list, popup, R.string.delete, "NOTE_DELETE", onAction);
        return popup;
    }

    /**
     * labelId is a string resource id. Rows are stacked in the order this method is called, each
     * with 16dp padding on every side.
     */
    private static TextView addItem(LinearLayout list, PopupWindow popup, int labelId, String action, Consumer<String> onAction) {
        Context context = list.getContext();
        int padding = ViewUtils.dpToPx(16);

        TextView item = new TextView(context);
        item.setText(labelId);
        item.setTextColor(Color.BLACK);
        item.setGravity(Gravity.CENTER_VERTICAL);
        item.setPadding(padding, padding, padding, padding);
        item.setOnClickListener(view -> {
            popup.dismiss();
            onAction.accept(action);
        });
        list.addView(item);
        return item;
    }
}
