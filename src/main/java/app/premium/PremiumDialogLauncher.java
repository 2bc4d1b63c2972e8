/*
 * Builds and shows an AlertDialog from the dialog_scrollable_text layout with a given title and
 * message, then wires its tinted purchase button. On click the button opens a RemoveAdsController
 * and closes the dialog. The three prompt methods differ only in the strings and the number passed
 * to String.format. The dialog and controller fields are shared by every call on one instance, so
 * each new dialog or click replaces the previous value.
 */
package app.premium;

import task.reminder.ViewUtils;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.bratavio.taskagenda.Activities.MainActivity;
import com.bratavio.taskagenda.R;

import listeners.ClickListener;

/**
 * Utilitário que encapsula a lógica de exibição dos “Go Pro” dialogs.
 */
public class PremiumDialogLauncher {
    private AlertDialog dialog;
    /**
     * Stays null until the purchase button is first clicked, so getController returns null before
     * that.
     */
    private RemoveAdsController controller;


    public RemoveAdsController getController() {
        return controller;
    }

    protected void bindPurchaseButton(final FragmentActivity activity, View content) {

        final View buy = content.findViewById(R.id.how_to_period_button);
        // The colour is read once, when the button is bound, so a later theme change does not
        // retint a dialog that is already open.
        int temaCor = MainActivity.getThemeSettings(activity).getPrimaryColor();

        Drawable bg = buy.getBackground();
        ViewUtils.tintDrawable(bg, temaCor);

        buy.setOnClickListener(new ClickListener() {
            @Override
            public void handleClick(View view) {
                // The sheet opens before the dismiss. dismiss reads the dialog field at click
                // time, which holds the last dialog this launcher created.
                controller = new RemoveAdsController();
                controller.show(activity);
                dialog.dismiss();
            }
        });
    }


    /**
     * Builds a generic “Go Pro” dialog with the given title and message.
     *
     * @param activity The parent activity.
     * @param title    Dialog title.
     * @param message  Dialog message.
     * @return The AlertDialog instance.
     */
    public AlertDialog showInfoDialog(final FragmentActivity activity, String title, String message) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        final View content = inflater.inflate(R.layout.dialog_scrollable_text, null, false);

        TextView txtTitle = content.findViewById(R.id.dialog_title);
        TextView txtMessage = content.findViewById(R.id.dialog_message);

        txtTitle.setText(title);
        txtMessage.setText(message);

        dialog = new AlertDialog.Builder(activity)
                .setView(content)
                .create();

        // Binding after show works because the click handler reads dialog only when clicked, and
        // dialog is already assigned above.
        dialog.show();

        bindPurchaseButton(activity, content);

        return dialog;
    }


    /**
     * The title format receives the number 2. showEventWidgetLimitPrompt passes 3 to the same limit
     * title.
     */
    public AlertDialog showTrialPrompt(final FragmentActivity activity) {
        return showInfoDialog(
                activity,
                String.format(activity.getString(R.string.go_pro_title), 2),
                activity.getString(R.string.go_pro_message)
        );
    }

    public AlertDialog showNotesWidgetLimitPrompt(FragmentActivity activity) {
        return showInfoDialog(
                activity,
                String.format(activity.getString(R.string.limit_reached_title), 2),
                activity.getString(R.string.limit_title_message)
        );
    }


    public AlertDialog showEventWidgetLimitPrompt(FragmentActivity activity) {
        return showInfoDialog(
                activity,
                String.format(activity.getString(R.string.limit_reached_title), 3),
                activity.getString(R.string.limit_title_message)
        );
    }


}
