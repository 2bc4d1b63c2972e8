package com.bratavio.taskagenda.Activities.Backup;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.IOException;

import app.reminder.BackupSettings;

/**
 * Runs every half day through AlarmManager and uploads a backup to Google Drive when auto backup
 * is on, an account is signed in and the last backup is a day old or more.
 */
public class AutoBackupWorker extends BroadcastReceiver {

    /**
     * Keeps the schedule already set, so opening screens does not keep pushing the next run back.
     */
    public static void schedule(Context context) {
        Intent intent = new Intent(context, AutoBackupWorker.class);
        if (PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE) != null) {
            return;
        }
        PendingIntent operation = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + AlarmManager.INTERVAL_HOUR,
                AlarmManager.INTERVAL_HALF_DAY, operation);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (BackupSettings.isAutoBackup() && BackupSettings.isBackupUserLogged()
                && System.currentTimeMillis() - BackupSettings.getLastBackupTime() >= AlarmManager.INTERVAL_DAY) {
            try {
                BackupCloudDriveActivity.uploadBackup(context);
            } catch (IOException e) {
                // Tried again on the next run.
            }
        }
    }
}
