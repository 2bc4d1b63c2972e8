/*
 * Fragment-hosted dialog with a single tinted dismiss button. showIn replaces any instance found
 * under the tag. Every dismissal, whether by the button, by pause or otherwise, reports
 * Boolean.TRUE to an optional callback.
 */
package app.premium;

import task.reminder.ResultCallback;
import task.reminder.ViewUtils;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.bratavio.taskagenda.Activities.MainActivity;
import com.bratavio.taskagenda.R;

import listeners.ClickListener;

public class PremiumThanksDialog extends DialogFragment {

    private ResultCallback dismissCallback;

    private PremiumThanksDialog() {}

    /** Exibe um novo diálogo, removendo a instância anterior, se existir. */
    public static PremiumThanksDialog showIn(FragmentActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        // remove instância anterior, se existir
        PremiumThanksDialog old = (PremiumThanksDialog) fm.findFragmentByTag("PremiumThanksDialog");
        if (old != null) {
            // commit() only schedules the removal. show() below schedules its own add, and the
            // manager runs them in that order.
            fm.beginTransaction().remove(old).commit();
        }
        PremiumThanksDialog dlg = new PremiumThanksDialog();
        dlg.show(fm, "PremiumThanksDialog");
        return dlg;
    }

    @Override
    public void onPause() {
        // Dismissing on every pause means the dialog never outlives the activity leaving the
        // foreground, and the callback still fires.
        dismiss();
        super.onPause();
    }

    /** Registra um callback que será chamado após o dismissal. */
    public void setDismissCallback(ResultCallback cb) {
        this.dismissCallback = cb;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissCallback != null) {
            // The value is always Boolean.TRUE, so a receiver learns only that the dialog was
            // dismissed.
            dismissCallback.onResult(Boolean.TRUE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to run before the dialog is built, which happens after onCreate, for the no-title
        // style to take effect.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null root, the layout's own layout_ attributes are not applied to its top view.
        View v = inflater.inflate(R.layout.activity_premium_thanks_dialog, null);

        View dismiss = v.findViewById(R.id.dismiss_button);

        // Aplica cor do tema ao fundo do botão
        int temaCor = MainActivity.getThemeSettings(getActivity()).getPrimaryColor();
        ViewUtils.tintDrawable(dismiss.getBackground(), temaCor);

        dismiss.setOnClickListener(new ClickListener() {
            @Override public void handleClick(View v) {
                PremiumThanksDialog.this.dismiss();
            }
        });

        return v;
    }
}
