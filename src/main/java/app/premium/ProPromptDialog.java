/*
 * Shows an AlertDialog from the dialog_simple_text layout. Its purchase button closes the dialog
 * and opens a RemoveAdsController, and each show call replaces the stored activity and dialog.
 */
package app.premium;

import task.reminder.ViewUtils;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.bratavio.taskagenda.Activities.MainActivity;
import com.bratavio.taskagenda.R;

import listeners.ClickListener;

/**
 * activity and dialog are both set in show. bindPurchaseButton reads both, so it only works after
 * show has assigned them.
 */
public class ProPromptDialog {

    private FragmentActivity activity;
    private AlertDialog dialog;


    protected void bindPurchaseButton(View content) {

        View buy = content.findViewById(R.id.how_to_period_button);
        int temaCor = MainActivity.getThemeSettings(activity).getPrimaryColor();

        Drawable bg = buy.getBackground();
        ViewUtils.tintDrawable(bg, temaCor);

        buy.setOnClickListener(new ClickListener() {
            @Override
            public void handleClick(View view) {
                // Unlike PremiumDialogLauncher, this closes the dialog before opening the sheet.
                // The controller is not kept, so nothing outside can reach it.
                dialog.dismiss();
                RemoveAdsController controller = new RemoveAdsController();
                controller.show(activity);
            }
        });
    }


    public void show(final FragmentActivity activity) {
        this.activity = activity;
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Only the layout is inflated and no title or message is set, so all text comes from
        // dialog_simple_text itself.
        final View content = inflater.inflate(R.layout.dialog_simple_text, null, false);

        dialog = new AlertDialog.Builder(activity)
                .setView(content)
                .create();

        dialog.show();

        bindPurchaseButton(content);
    }

}
