/*
 * The setters only store values. display builds and shows a new AlertDialog from them each time,
 * so changes made after a call apply only to the next one.
 */
package app.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import listeners.ClickListener;

/**
 * A confirmation dialog with a title, an optional icon and up to two buttons. Each button runs
 * its listener, if one is set, with the button's view, and the dialog then closes.
 */
public class ConfirmDialog {
    private String titleText;
    private String positiveText;
    private String negativeText;
    /**
     * Both are false until set, so a dialog gets no buttons unless they are turned on.
     */
    private boolean showPositive;
    private boolean showNegative;
    private int icon;
    private ClickListener onPositiveClick;
    private ClickListener onNegativeClick;

    public void setTitleText(String titleText) {
        this.titleText = titleText;
    }

    public void setPositiveText(String positiveText) {
        this.positiveText = positiveText;
    }

    public void setNegativeText(String negativeText) {
        this.negativeText = negativeText;
    }

    public void setShowPositive(boolean showPositive) {
        this.showPositive = showPositive;
    }

    public void setShowNegative(boolean showNegative) {
        this.showNegative = showNegative;
    }

    /**
     * 0 shows no icon.
     */
    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setOnPositiveClick(ClickListener onPositiveClick) {
        this.onPositiveClick = onPositiveClick;
    }

    public void setOnNegativeClick(ClickListener onNegativeClick) {
        this.onNegativeClick = onNegativeClick;
    }

    public AlertDialog display(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(titleText);
        if (icon != 0) {
            builder.setIcon(icon);
        }
        if (showPositive) {
            // The builder closes the dialog after the listener has run.
            builder.setPositiveButton(positiveText, (dialog, which) -> runListener(onPositiveClick, dialog, which));
        }
        if (showNegative) {
            builder.setNegativeButton(negativeText, (dialog, which) -> runListener(onNegativeClick, dialog, which));
        }
        return builder.show();
    }

    private static void runListener(ClickListener listener, DialogInterface dialog, int which) {
        if (listener != null) {
            // which is the id of the tapped button, so the listener receives that button's view.
            listener.onClick(((AlertDialog) dialog).getButton(which));
        }
    }
}
