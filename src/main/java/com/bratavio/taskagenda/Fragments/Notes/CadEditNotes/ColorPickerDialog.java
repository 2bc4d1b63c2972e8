/*
 * Builds a popup row of round color swatches under an anchor view and reports the tapped color
 * through a callback. show creates the row and the popup, adds the swatches through addSwatch in a
 * fixed order, and only then shows the popup. Each swatch's click closes the popup and then passes
 * its own color on, so the callback never runs while the row is still visible.
 */
package com.bratavio.taskagenda.Fragments.Notes.CadEditNotes;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import java.util.function.Consumer;

import task.reminder.ViewUtils;

/**
 * A row of text colors shown under the color button: the two recent colors first, then the
 * palette, then the plain one (0, the editor's own color, drawn as an empty ring).
 */
class ColorPickerDialog {

    /**
     * Fixed swatches, shown in this order after the two recent colors and before the plain one.
     */
    private static final int[] PALETTE = {
            0xFF000000, 0xFFE53935, 0xFFFB8C00, 0xFF43A047, 0xFF1E88E5, 0xFF8E24AA
    };

    private final Context context;

    ColorPickerDialog(Context context) {
        this.context = context;
    }

    /**
     * The two recent colors are drawn as given, even when they are equal or also in PALETTE, so
     * the row always has nine swatches (2 + 6 + 1) and may show a color twice.
     */
    void show(View anchor, int recentColor, int otherRecentColor, Consumer<Integer> onColorPicked) {
        LinearLayout row = new LinearLayout(context);
        int padding = ViewUtils.dpToPx(8);
        row.setPadding(padding, padding, padding, padding);

        // Focusable, with a background and outside touches enabled, so a tap outside the row
        // closes the popup.
        PopupWindow popup = new PopupWindow(row, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popup.setOutsideTouchable(true);

        addSwatch(row, popup, recentColor, onColorPicked);
        addSwatch(row, popup, otherRecentColor, onColorPicked);
        for (int color : PALETTE) {
            addSwatch(row, popup, color, onColorPicked);
        }
        addSwatch(row, popup, 0, onColorPicked);

        popup.showAsDropDown(anchor);
    }

    /**
     * A 32dp oval with a 1dp gray ring and 4dp side margins; color 0 fills nothing, which leaves
     * only the ring.
     */
    private void addSwatch(LinearLayout row, PopupWindow popup, int color, Consumer<Integer> onColorPicked) {
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(color);
        circle.setStroke(ViewUtils.dpToPx(1), Color.GRAY);

        View swatch = new View(context);
        swatch.setBackground(circle);
        swatch.setTag(color);
        // The lambda captures this swatch's color, so each swatch reports its own value even
        // though all of them share one popup and one callback.
        swatch.setOnClickListener(view -> {
            popup.dismiss();
            onColorPicked.accept(color);
        });

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewUtils.dpToPx(32), ViewUtils.dpToPx(32));
        params.setMargins(ViewUtils.dpToPx(4), 0, ViewUtils.dpToPx(4), 0);
        row.addView(swatch, params);
    }
}
