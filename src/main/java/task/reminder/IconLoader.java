package task.reminder;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads an event type's icon file, such as "00100.png", from the app's assets/icons folder.
 */
public abstract class IconLoader {

    /**
     * Returns null for a missing name or file, so the row shows no icon.
     */
    public static Drawable loadDrawable(Context context, String icon) {
        if (icon == null) {
            return null;
        }
        try (InputStream in = context.getAssets().open("icons/" + icon)) {
            return Drawable.createFromStream(in, icon);
        } catch (IOException e) {
            return null;
        }
    }
}
