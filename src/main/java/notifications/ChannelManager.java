package notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import androidx.annotation.RequiresApi;

import com.bratavio.taskagenda.R;

/**
 * The channel of the alarm service's notification. It has no sound of its own, since the service
 * plays the alarm. Created from API 26 by MainActivity.
 */
public abstract class ChannelManager {

    public static final String CHANNEL_ALARME = "CANAL_ALARME";

    @RequiresApi(26)
    public static void createChannels(Context context) {
        NotificationChannel channel = new NotificationChannel(CHANNEL_ALARME,
                context.getString(R.string.modoAlertaAlarme), NotificationManager.IMPORTANCE_HIGH);
        channel.setSound(null, null);
        context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
    }
}
