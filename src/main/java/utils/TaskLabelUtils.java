package utils;

import android.content.Context;

import com.bratavio.taskagenda.R;

public abstract class TaskLabelUtils {

    /**
     * The label of the app's task in the recent apps list.
     */
    public static String getAppLabel(Context context) {
        return context.getString(R.string.app_name);
    }
}
