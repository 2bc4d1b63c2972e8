/*
 * Each colour is wrapped in a single-colour ColorStateList, so the fill and the ripple stay the
 * same in all states; the tint replaces the themed fill.
 */
package task.reminder;

import android.content.res.ColorStateList;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Colours a button: its fill, and the ripple shown when pressed.
 */
public abstract class ButtonStyler {

    public static void styleFab(FloatingActionButton fab, int color, int rippleColor) {
        fab.setBackgroundTintList(ColorStateList.valueOf(color));
        fab.setRippleColor(ColorStateList.valueOf(rippleColor));
    }

    /**
     * Same steps as styleFab, applied to a MaterialButton.
     */
    public static void styleButton(MaterialButton button, int color, int rippleColor) {
        button.setBackgroundTintList(ColorStateList.valueOf(color));
        button.setRippleColor(ColorStateList.valueOf(rippleColor));
    }
}
