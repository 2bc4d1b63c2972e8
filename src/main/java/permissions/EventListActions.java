package permissions;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.List;

/**
 * Checks and requests what reminders need: the notification permission (Android 13 and later)
 * and exact alarms (Android 12 and later). Requests go through the fragment when one is given,
 * so its onRequestPermissionsResult gets the answer, and carry requestCode.
 */
public class EventListActions {

    private static final String exactAlarmAskedKey = "PERMISSAO_ALARME_EXATO_PEDIDA";

    private final Activity activity;
    private final Fragment fragment;
    private final int requestCode;

    public EventListActions(Activity activity, int requestCode) {
        this(activity, null, requestCode);
    }

    public EventListActions(Activity activity, Fragment fragment, int requestCode) {
        this.activity = activity;
        this.fragment = fragment;
        this.requestCode = requestCode;
    }

    /**
     * An empty list has no reminders to deliver, so nothing is asked.
     */
    public void checkEvents(List events) {
        if (events != null && !events.isEmpty()) {
            checkPermissions();
        }
    }

    public void checkPermissions() {
        if (needsNotificationPermission()) {
            String[] permissions = {Manifest.permission.POST_NOTIFICATIONS};
            if (fragment != null) {
                fragment.requestPermissions(permissions, requestCode);
            } else {
                ActivityCompat.requestPermissions(activity, permissions, requestCode);
            }
        } else {
            checkExactAlarms();
        }
    }

    /**
     * Once notifications are granted, exact alarms are checked next. A refusal is kept: reminders
     * stay scheduled but cannot be shown.
     */
    public void handlePermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != this.requestCode) {
            return;
        }
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (Manifest.permission.POST_NOTIFICATIONS.equals(permissions[i])
                    && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                checkExactAlarms();
            }
        }
    }

    private boolean needsNotificationPermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Exact alarms are granted only in the system settings, which are opened once, so the user is
     * not sent there on every start.
     */
    private void checkExactAlarms() {
        if (Build.VERSION.SDK_INT < 31) {
            return;
        }
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        if (alarmManager.canScheduleExactAlarms() || preferences.getBoolean(exactAlarmAskedKey, false)) {
            return;
        }
        preferences.edit().putBoolean(exactAlarmAskedKey, true).apply();
        Intent intent = new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM,
                Uri.parse("package:" + activity.getPackageName()));
        activity.startActivity(intent);
    }
}
