/*
 * onCreateView wires the list and the two buttons and fills the list. backupNow and restore call
 * BackupHelper and report failures in a toast. Restore and delete-all go through confirm, so they
 * run only after "yes".
 */
package app.settings;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.bratavio.taskagenda.R;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import app.reminder.BackupHelper;
import task.reminder.FileUtils;
import task.reminder.FragmentUtils;

/**
 * The data screen: back up now, the backups on the device (a tap restores one) and deleting all
 * data.
 */
public class DataFragment extends Fragment {
    /**
     * Set in onCreateView before the first listBackups, which fills it again after each backup.
     */
    private ListView backupList;

    private void backupNow() {
        try {
            // On failure a toast is shown, and the list is reloaded either way.
            BackupHelper.exportDatabase(getContext(), getString(R.string.app_name));
        } catch (IOException e) {
            Toast.makeText(getContext(), R.string.backup_failed, Toast.LENGTH_SHORT).show();
        }
        listBackups();
    }

    /**
     * Newest first: the names start with the backup's date and time.
     */
    private void listBackups() {
        // listFiles returns null when the folder is missing or cannot be read, and that case
        // becomes an empty list.
        File[] files = FileUtils.getBackupDir().listFiles();
        List<File> backups = files == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(files));
        // Sorts names in descending order, so a name that sorts last comes first in the list.
        Collections.sort(backups, (a, b) -> b.getName().compareTo(a.getName()));
        // The second line of each row shows the file's last change, with a short date and a medium
        // time.
        DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM);
        backupList.setAdapter(new ArrayAdapter<File>(getContext(), android.R.layout.simple_list_item_2, android.R.id.text1, backups) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The parent row sets text1 from the file's toString; it is replaced here with the
                // bare name.
                View row = super.getView(position, convertView, parent);
                File file = getItem(position);
                ((TextView) row.findViewById(android.R.id.text1)).setText(file.getName());
                ((TextView) row.findViewById(android.R.id.text2)).setText(dateFormat.format(new Date(file.lastModified())));
                return row;
            }
        });
    }

    private void restore(File file) {
        try {
            BackupHelper.importBackup(getContext(), file);
            Toast.makeText(getContext(), R.string.backup_restored, Toast.LENGTH_SHORT).show();
        } catch (IOException | RuntimeException e) {
            Toast.makeText(getContext(), R.string.backup_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The "no" button has no listener and only closes the dialog. The action runs only on "yes".
     */
    private void confirm(int message, Runnable action) {
        new AlertDialog.Builder(getContext())
                .setMessage(message)
                .setNegativeButton(R.string.bt_nao, null)
                .setPositiveButton(R.string.bt_sim, (dialog, which) -> action.run())
                .show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        return FragmentUtils.handleUp(this, menuItem) || super.onOptionsItemSelected(menuItem);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_data, container, false);
        FragmentUtils.setUpToolbar(this, rootView, R.string.data_title);

        backupList = rootView.findViewById(R.id.list_backups);
        backupList.setOnItemClickListener((parent, view, position, id) ->
                confirm(R.string.data_restore_confirm, () -> restore((File) parent.getItemAtPosition(position))));
        rootView.findViewById(R.id.btn_backup_now).setOnClickListener(v -> backupNow());
        rootView.findViewById(R.id.btn_delete_all).setOnClickListener(v ->
                confirm(R.string.data_delete_all_confirm, () -> BackupHelper.clearAllData(getContext())));
        listBackups();
        return rootView;
    }
}
