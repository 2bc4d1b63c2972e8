/*
 * Runs the alarm for one event as a foreground service. start serializes the event into the intent
 * and starts the service in the foreground. onStartCommand restores the event, posts the
 * foreground notification with a full-screen intent to AlarmeActivity, starts the alarm sound and
 * opens the activity. stop, or the system destroying the service, runs onDestroy, which silences
 * the sound and removes the notification. The ringtone field is the state that playAlarm and
 * onDestroy share.
 */
package com.bratavio.taskagenda.Sistema.Services;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.bratavio.taskagenda.Activities.AlarmeActivity;
import com.bratavio.taskagenda.R;

import model.Event;
import notifications.ChannelManager;
import notifications.EventTimeFormatter;
import task.reminder.FragmentUtils;
import utils.SerializationUtils;

/**
 * Plays the device's default alarm sound as a foreground service and opens AlarmeActivity for the
 * event. AlarmeActivity stops the service when it closes.
 */
public class AlarmeFService extends Service {

    /**
     * A fixed id, so a second alarm replaces the first alarm's notification instead of adding
     * another.
     */
    private static final int NOTIFICATION_ID = 1;
    private Ringtone ringtone;

    /**
     * startForegroundService requires the service to call startForeground soon after starting, and
     * onStartCommand does so before any other work.
     */
    public static void start(Context context, Event event) {
        Intent intent = new Intent(context, AlarmeFService.class);
        intent.putExtra("EXTRA_EVENTO_BYTES", SerializationUtils.serialize(event));
        ContextCompat.startForegroundService(context, intent);
    }

    /**
     * Stopping the service runs onDestroy, which stops the sound and removes the notification.
     */
    public static void stop(Context context) {
        context.stopService(new Intent(context, AlarmeFService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With START_NOT_STICKY the service is not restarted with a null intent, so the extra is
        // always there to read.
        Event event = (Event) SerializationUtils.deserialize(intent.getByteArrayExtra("EXTRA_EVENTO_BYTES"));
        Intent alarmScreen = AlarmeActivity.createIntent(this, event);
        alarmScreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // The full-screen intent opens the alarm screen where a background start is not allowed.
        PendingIntent fullScreen = PendingIntent.getActivity(this, 0, alarmScreen, FragmentUtils.getPendingIntentFlags());
        startForeground(NOTIFICATION_ID, new NotificationCompat.Builder(this, ChannelManager.CHANNEL_ALARME)
                .setSmallIcon(R.drawable.icone_38dp_xml)
                .setContentTitle(event.getTitle())
                .setContentText(EventTimeFormatter.formatPeriod(this, event))
                .setCategory(NotificationCompat.CATEGORY_ALARM)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setContentIntent(fullScreen)
                .setFullScreenIntent(fullScreen, true)
                .build());

        // The sound starts before the screen opens, so it plays even when the activity start is
        // blocked.
        playAlarm();
        startActivity(alarmScreen);
        // If the system kills the service, it is not restarted and the alarm does not ring again.
        return START_NOT_STICKY;
    }

    private void playAlarm() {
        // A second alarm while one is ringing stops the old sound first, so only one ringtone
        // plays.
        if (ringtone != null) {
            ringtone.stop();
        }
        ringtone = RingtoneManager.getRingtone(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
        // With no default alarm sound the alarm is silent, but the notification and the screen
        // still appear.
        if (ringtone == null) {
            return;
        }
        // setLooping exists only from API 28; on older devices the sound plays once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            ringtone.setLooping(true);
        }
        // The alarm usage plays the sound on the alarm volume stream.
        ringtone.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ALARM).build());
        ringtone.play();
    }

    @Override
    public void onDestroy() {
        if (ringtone != null) {
            ringtone.stop();
        }
        // true also removes the foreground notification.
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started only, never bound.
        return null;
    }
}
