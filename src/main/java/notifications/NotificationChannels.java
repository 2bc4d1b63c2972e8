/*
 * Registers the reminder channel CANAL_EVENTOS at high importance, named by the
 * modoAlertaNotificacao string, keeping the default notification sound.
 */
package notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import androidx.annotation.RequiresApi;

import com.bratavio.taskagenda.R;

/**
 * The channel of the reminders shown as notifications. Created from API 26 by MainActivity.
 */
public abstract class NotificationChannels {

    public static final String CHANNEL_EVENTOS = "CANAL_EVENTOS";

    @RequiresApi(26)
    public static void createChannels(Context context) {
        NotificationChannel channel = new NotificationChannel(CHANNEL_EVENTOS,
                context.getString(R.string.modoAlertaNotificacao), NotificationManager.IMPORTANCE_HIGH);
        // Creating a channel whose id already exists does not reset the user's changes to it.
        context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
    }
}
