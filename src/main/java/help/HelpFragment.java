package help;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.bratavio.taskagenda.R;

import app.settings.HelpUtils;
import callbacks.ToolbarHost;
import task.reminder.ViewUtils;

/**
 * The help screen: opens the help page, and on the brands that stop background work, explains how
 * to keep reminders on.
 */
public class HelpFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_help, container, false);
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(ViewUtils.getPrimaryColor(getActivity()));
        setHasOptionsMenu(true);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setTitle(R.string.help);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        rootView.findViewById(R.id.help_page).setOnClickListener(v -> HelpUtils.openHelpPage(activity));
        HelpUtils.bindHelpButton(activity, rootView.findViewById(R.id.help_device));
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            ((ToolbarHost) getActivity()).handleBack();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
