/*
 * Wraps the app's shared preferences with an in-memory map. get reads through the map and fills it
 * from preferences on a miss; put updates the map and writes the preference in the background with
 * apply. The Class argument picks the typed accessor, limited to Boolean, String, Integer and
 * Long.
 */
package app.reminder;

import android.content.Context;
import android.content.SharedPreferences;

import com.bratavio.taskagenda.Activities.MainActivity;
import com.bratavio.taskagenda.R;

import java.util.HashMap;
import java.util.Map;

public class PreferenceStore {
    private Map cache = new HashMap();

    public Object get(Context context, String key, Object defaultValue, Class type) {
        // A null entry counts as a miss, so a key whose stored or default value is null is read
        // from preferences on every call. Once a value is cached, it is returned without checking
        // the requested type or default.
        Object value = cache.get(key);
        if (value == null) {
            if (Boolean.class.equals(type))
                value = MainActivity.getPreferences(context).getBoolean(key, (Boolean) defaultValue);
            else if (String.class.equals(type))
                value = MainActivity.getPreferences(context).getString(key, (String) defaultValue);
            else if (Integer.class.equals(type))
                value = MainActivity.getPreferences(context).getInt(key, (Integer) defaultValue);
            else if (Long.class.equals(type))
                value = MainActivity.getPreferences(context).getLong(key, (Long) defaultValue);
            cache.put(key, value);
        }
        return value;
    }

    public boolean isWeekStartMonday(Context context) {
        // The default comes from a boolean resource and applies only until the key is first
        // written.
        boolean defaultValue = context.getResources().getBoolean(R.bool.semana_comeca_segunda_feira_default);
        return (boolean) get(context, "SEMANA_COMECA_SEGUNDA_FEIRA_KEY", defaultValue, Boolean.class);
    }

    public void setWeekStartMonday(Context contexto, boolean boleana) {
        put(contexto, "SEMANA_COMECA_SEGUNDA_FEIRA_KEY", boleana, Boolean.class);
    }

    public void put(Context context, String key, Object value, Class type) {
        cache.put(key, value);

        SharedPreferences.Editor editor;
        if (Boolean.class.equals(type))
            editor = MainActivity.getPreferences(context).edit().putBoolean(key, (Boolean) value);
        else if (String.class.equals(type))
            editor = MainActivity.getPreferences(context).edit().putString(key, (String) value);
        else if (Integer.class.equals(type))
            editor = MainActivity.getPreferences(context).edit().putInt(key, (Integer) value);
        else if (Long.class.equals(type))
            editor = MainActivity.getPreferences(context).edit().putLong(key, (Long) value);
        else
            throw new UnsupportedOperationException(
                    "Ainda não foi implementada a opção shared preferences para salvar esse tipo de dado.");
        // apply writes in the background, but the map was already updated, so get sees the new
        // value at once.
        editor.apply();
    }
}
