package utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public abstract class PermissionUtils {

    /**
     * Runs the action, which reaches the network, only when the app holds the internet permission.
     */
    public static void runWhenPermitted(Activity activity, Runnable action) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED)
            action.run();
    }
}
