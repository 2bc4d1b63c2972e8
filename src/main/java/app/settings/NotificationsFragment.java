/*
 * The stored mode is read once to check the matching button. Each later change writes the new mode
 * at once, with no save step.
 */
package app.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import com.bratavio.taskagenda.Activities.ApplicationImpl;
import com.bratavio.taskagenda.R;

/**
 * Notifications settings: the alert mode (notification or alarm) that new reminders start with,
 * stored under KEY_TIPO_LEMBRETE_PADRAO_MODO_ALERTA, where ReminderEditor reads it.
 */
public class NotificationsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_notifications, container, false);

        // Without a stored value the mode is the notification one. Any value other than the alarm
        // mode also checks the notification button.
        String mode = (String) ApplicationImpl.getInstance().getSettingsStore().get(getContext(), "KEY_TIPO_LEMBRETE_PADRAO_MODO_ALERTA", "MODO_ALERTA_NOTIFICACAO", String.class);
        RadioGroup modes = rootView.findViewById(R.id.rg_alert_mode);
        modes.check("MODO_ALERTA_ALARME".equals(mode) ? R.id.rb_alert_alarm : R.id.rb_alert_notification);
        modes.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any button other than the alarm one stores the notification mode.
                String newMode = checkedId == R.id.rb_alert_alarm ? "MODO_ALERTA_ALARME" : "MODO_ALERTA_NOTIFICACAO";
                ApplicationImpl.getInstance().getSettingsStore().put(getContext(), "KEY_TIPO_LEMBRETE_PADRAO_MODO_ALERTA", newMode, String.class);
            }
        });
        return rootView;
    }
}
