package app.settings;

import android.os.Build;

import java.util.Locale;

public abstract class DeviceInfo {

    /**
     * The device's brand in lower case, as "xiaomi".
     */
    public static String getBrand() {
        return Build.BRAND.toLowerCase(Locale.US);
    }

    /**
     * Maker and model, as "Xiaomi Redmi Note 8".
     */
    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }
}
