/*
 * Converts sizes to pixels, reads the theme colours through MainActivity's theme settings, and
 * applies colours to drawables, progress bars and window bars. The keyboard helpers show or hide
 * the soft input for a view or for an activity's focused view. Every method is static and no field
 * is kept, so calls need no order.
 */
package task.reminder;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;

import com.bratavio.taskagenda.Activities.MainActivity;
import com.google.android.material.snackbar.Snackbar;

public abstract class ViewUtils {

    public static int dpToPx(float dp) {
        // Uses the system display density, not a context's. Example: 16 dp at density 2.75 gives
        // 44 px.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int roundToInt(float value) {
        // Halves round up: 2.5 gives 3 and -2.5 gives -2.
        return Math.round(value);
    }

    public static int getPrimaryColor(Context context) {
        return MainActivity.getThemeSettings(context).getPrimaryColor();
    }

    public static int getAccentColor(Context context) {
        return MainActivity.getThemeSettings(context).getAccentColor();
    }

    /**
     * The colour with the given alpha, 0 to 255.
     */
    public static int withAlpha(int color, int alpha) {
        return androidx.core.graphics.ColorUtils.setAlphaComponent(color, alpha);
    }

    /**
     * A see-through shade of the colour: amount is its alpha, 0 to 255, so small amounts give
     * light tints over the background.
     */
    public static int shade(int color, int amount) {
        // The RGB stays the same. Example: an amount of 51 gives about 20% opacity.
        return withAlpha(color, amount);
    }

    public static void tintDrawable(Drawable drawable, int color) {
        // SRC_IN keeps the drawable's alpha and replaces its colour, so the shape stays and takes
        // the tint. The filter sits on this drawable object, so every place that shows the same
        // object shows the tint.
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    public static void tintProgressBar(Context context, ProgressBar progressBar) {
        // Only the indeterminate animation takes the theme colour.
        progressBar.setIndeterminateTintList(ColorStateList.valueOf(getPrimaryColor(context)));
    }

    /**
     * Shows pressed while pressed and normal otherwise.
     */
    public static DrawableContainer stateDrawable(Drawable normal, Drawable pressed) {
        StateListDrawable states = new StateListDrawable();
        // A StateListDrawable uses the first state set that matches. The empty set matches any
        // state, so it has to be added last.
        states.addState(new int[]{android.R.attr.state_pressed}, pressed);
        states.addState(new int[0], normal);
        return states;
    }

    public static void setStatusBarColor(Activity activity, int color) {
        activity.getWindow().setStatusBarColor(color);
    }

    public static void setNavigationBarColor(Activity activity, int color) {
        activity.getWindow().setNavigationBarColor(color);
    }

    public static Snackbar makeSnackbar(View view, String message, int duration) {
        return Snackbar.make(view, message, duration);
    }

    public static void showKeyboard(View view) {
        // showSoftInput acts on the focused view, so focus comes first.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideKeyboard(Activity activity) {
        View focused = activity.getCurrentFocus();
        // With no focused view there is no window token to hide the keyboard from, so the method
        // does nothing.
        if (focused == null)
            return;
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
    }
}
