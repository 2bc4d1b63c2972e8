/*
 * Re-exposes three ids from the app's generated R.id class as static fields of this holder.
 */
package app.ids;

import com.bratavio.taskagenda.R;

public abstract class ViewIds {
    public static final int textForm12Hour  = R.id.textForm12Hour;
    public static final int relativeSeconds = R.id.relativeSeconds;
    public static final int weekLayout      = R.id.weekLayout;
}
