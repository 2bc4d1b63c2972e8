/*
 * Inflates the help layout, titles its toolbar with the help string, and hands two views to
 * HelpUtils: one opens the help page when tapped, the other is bound by HelpUtils. The Up menu
 * item goes to FragmentUtils before default handling.
 */
package help;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bratavio.taskagenda.R;

import app.settings.HelpUtils;
import task.reminder.FragmentUtils;

/**
 * The help screen: opens the help page, and on the brands that stop background work, explains how
 * to keep reminders on.
 */
public class HelpFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_help, container, false);
        FragmentUtils.setUpToolbar(this, rootView, R.string.help);
        // The activity is taken once here, and the click lambda uses this value rather than
        // calling getActivity at tap time.
        FragmentActivity activity = getActivity();

        rootView.findViewById(R.id.help_page).setOnClickListener(v -> HelpUtils.openHelpPage(activity));
        HelpUtils.bindHelpButton(activity, rootView.findViewById(R.id.help_device));
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The superclass handles the item only when FragmentUtils.handleUp returns false.
        return FragmentUtils.handleUp(this, item) || super.onOptionsItemSelected(item);
    }
}
