/*
 * A screen for backing up the database to the signed-in account's drive and restoring it. onCreate
 * binds the views and wires the buttons to toggleSignIn, backup and restore, while the switch
 * writes BackupSettings' auto backup flag. After a sign-in change or a backup, refresh redraws the
 * account name and enables backup and restore only while signed in. It also shows the last backup
 * time. uploadBackup is static so AutoBackupWorker can run the same upload without this screen.
 */
package com.bratavio.taskagenda.Activities.Backup;

import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bratavio.taskagenda.R;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.api.services.drive.Drive;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;

import app.reminder.BackupHelper;
import app.reminder.BackupSettings;
import task.reminder.ViewUtils;

/**
 * Backup to Google Drive: sign in or out, back up now, restore the newest backup, and the auto
 * backup switch that AutoBackupWorker reads.
 */
public class BackupCloudDriveActivity extends AppCompatActivity {
    private TextView accountText;
    private TextView lastBackupText;
    private Button signInButton;
    private Button backupButton;
    private Button restoreButton;

    /**
     * Uploads a copy of the database to the signed-in account's drive and stores the time.
     */
    public static void uploadBackup(Context context) throws IOException {
        // The export is a temporary file that is deleted after upload. The time is stored only if
        // the upload did not throw, so a failed run leaves the last backup time, and
        // AutoBackupWorker's day check, unchanged.
        File copy = BackupHelper.exportDatabase(context, "drive");
        new Drive(context, GoogleSignIn.getLastSignedInAccount(context)).upload(copy);
        copy.delete();
        BackupSettings.setLastBackupTime(System.currentTimeMillis());
    }

    private void toggleSignIn() {
        // A present account means the button reads sign out. The stored logged flag is kept in
        // step because AutoBackupWorker checks it.
        if (GoogleSignIn.getLastSignedInAccount(this) != null) {
            GoogleSignIn.signOut(this);
            BackupSettings.setBackupUserLogged(false);
        } else if (GoogleSignIn.signIn(this) != null) {
            BackupSettings.setBackupUserLogged(true);
        } else {
            Toast.makeText(this, R.string.backup_failed, Toast.LENGTH_SHORT).show();
        }
        // Runs in every branch so the button text and the enabled buttons match the new sign-in
        // state.
        refresh();
    }

    private void backup() {
        try {
            uploadBackup(this);
            Toast.makeText(this, R.string.drive_backup_done, Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            Toast.makeText(this, R.string.backup_failed, Toast.LENGTH_SHORT).show();
        }
        refresh();
    }

    private void restore() {
        // A null from getNewest means the drive holds no backup. An exception from the import is
        // shown as a failed backup rather than thrown.
        File newest = new Drive(this, GoogleSignIn.getLastSignedInAccount(this)).getNewest();
        try {
            if (newest == null) {
                Toast.makeText(this, R.string.drive_no_backup, Toast.LENGTH_SHORT).show();
            } else {
                BackupHelper.importBackup(this, newest);
                Toast.makeText(this, R.string.backup_restored, Toast.LENGTH_SHORT).show();
            }
        } catch (IOException | RuntimeException e) {
            Toast.makeText(this, R.string.backup_failed, Toast.LENGTH_SHORT).show();
        }
    }

    private void refresh() {
        String account = GoogleSignIn.getLastSignedInAccount(this);
        boolean signedIn = account != null;
        accountText.setText(signedIn ? account : getString(R.string.drive_not_signed_in));
        signInButton.setText(signedIn ? R.string.drive_sign_out : R.string.drive_sign_in);
        backupButton.setEnabled(signedIn);
        restoreButton.setEnabled(signedIn);
        long last = BackupSettings.getLastBackupTime();
        // A stored time of 0 or less is shown as never; any other value is shown as a short date
        // and time in the device locale.
        lastBackupText.setText(getString(R.string.google_drive_last_synchronization) + " "
                + (last > 0 ? DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date(last))
                : getString(R.string.google_drive_never)));
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup_drive);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(ViewUtils.getPrimaryColor(this));
        setSupportActionBar(toolbar);
        setTitle(R.string.drive_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        accountText = findViewById(R.id.tv_drive_account);
        lastBackupText = findViewById(R.id.tv_drive_last_backup);
        signInButton = findViewById(R.id.btn_drive_sign_in);
        backupButton = findViewById(R.id.btn_drive_backup);
        restoreButton = findViewById(R.id.btn_drive_restore);
        CompoundButton autoBackup = findViewById(R.id.switch_auto_backup);
        autoBackup.setChecked(BackupSettings.isAutoBackup());
        // The switch writes the setting on every change, with no separate save step.
        autoBackup.setOnCheckedChangeListener((button, checked) -> BackupSettings.setAutoBackup(checked));
        signInButton.setOnClickListener(v -> toggleSignIn());
        backupButton.setOnClickListener(v -> backup());
        restoreButton.setOnClickListener(v -> restore());
        refresh();
    }
}
