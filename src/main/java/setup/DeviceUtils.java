/*
 * Makes the app follow the system's night mode and reports whether the current configuration is in
 * night mode.
 */
package setup;

import android.content.Context;
import android.content.res.Configuration;

import androidx.appcompat.app.AppCompatDelegate;

public abstract class DeviceUtils {

    /**
     * The app's light or dark theme follows the device's setting.
     */
    public static void init() {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    public static boolean isDarkTheme(Context context) {
        // Keeps only the night bits of uiMode; an undefined night mode counts as light.
        int nightMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return nightMode == Configuration.UI_MODE_NIGHT_YES;
    }
}
