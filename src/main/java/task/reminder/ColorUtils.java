package task.reminder;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import com.bratavio.taskagenda.Activities.MainActivity;
import com.bratavio.taskagenda.R;

/**
 * The theme settings: the colour chosen on the colours screen and other stored colours, kept in
 * the shared "PREFERENCES" file; plus the colour arithmetic the screens use.
 */
public class ColorUtils {

    private static final String themeColorKey = "COR_TEMA";

    private final SharedPreferences preferences;
    private final int defaultColor;

    public ColorUtils(Context context) {
        preferences = MainActivity.getPreferences(context);
        defaultColor = context.getResources().getColor(R.color.colorPrimary);
    }

    public int getPrimaryColor() {
        return preferences.getInt(themeColorKey, defaultColor);
    }

    public void setPrimaryColor(int color) {
        preferences.edit().putInt(themeColorKey, color).apply();
    }

    /**
     * The theme colour is also the accent of buttons and highlights.
     */
    public int getAccentColor() {
        return getPrimaryColor();
    }

    public int getColor(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    /**
     * The same hue with 80% of its brightness, as status bars use.
     */
    public static int darken(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= 0.8f;
        return Color.HSVToColor(Color.alpha(color), hsv);
    }

    public static boolean isDark(int color) {
        return androidx.core.graphics.ColorUtils.calculateLuminance(color) < 0.5;
    }

    /**
     * Draws top over bottom, so a translucent top colour takes the bottom one beneath it.
     */
    public static int blend(int top, int bottom) {
        return androidx.core.graphics.ColorUtils.compositeColors(top, bottom);
    }

    /**
     * The colour 60% towards black, for backgrounds in the dark theme.
     */
    public static int toDarkModeColor(int color) {
        return androidx.core.graphics.ColorUtils.blendARGB(color, Color.BLACK, 0.6f);
    }
}
