/*
 * Builds the dialog in code: a padded TextView filled by HelpUtils.showAppVersion is the body
 * under the app-name title, and the OK button has no listener, so it only closes the dialog.
 */
package settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.bratavio.taskagenda.R;

import app.settings.HelpUtils;
import task.reminder.ViewUtils;

/**
 * The about dialog: the app's name and version.
 */
public class AboutDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        TextView versionView = new TextView(getActivity());
        // 24 dp in pixels pads the top and sides; the bottom gets none.
        int padding = ViewUtils.dpToPx(24);
        versionView.setPadding(padding, padding, padding, 0);
        HelpUtils.showAppVersion(getActivity(), versionView);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.app_name)
                .setView(versionView)
                .setPositiveButton(R.string.ef_label_ok, null)
                .create();
    }
}
