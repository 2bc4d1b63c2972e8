/*
 * Shows a full-screen alarm screen for one event that arrives as serialized bytes in the launching
 * intent, and stops the alarm foreground service when that screen goes away. createIntent builds
 * the launch intent, and onCreate decodes the event to show its title and period. A static
 * reference holds the newest screen: onCreate first finishes any earlier one and then takes the
 * slot, and onDestroy stops the service only while this screen still holds it. onStop finishes the
 * screen once the short grace period after opening has passed.
 */
package com.bratavio.taskagenda.Activities;

import notifications.EventTimeFormatter;

import utils.SerializationUtils;

import model.Event;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.bratavio.taskagenda.R;
import com.bratavio.taskagenda.Sistema.Services.AlarmeFService;

public class AlarmeActivity extends AppCompatActivity {

    /**
     * The newest screen created. finishIfShowing reads it, and onDestroy clears it only if it
     * still points at that screen.
     */
    private static AlarmeActivity instance;
    private final int stopGraceMillis = 1000; // 1 second
    long openedAt;

    /**
     * When no screen is registered, instance is null and the exception is swallowed, so a call
     * with nothing showing does nothing.
     */
    public static void finishIfShowing() {
        try {

            instance.finish();
        } catch (Exception ignored) {
        }
    }

    /**
     * The event travels as a byte array under EXTRA_EVENTO_BYTES, the key onCreate reads back. The
     * flags keep the screen out of history and recents and suppress its launch animation.
     */
    public static Intent createIntent(@NonNull Context context, @NonNull Event evento) {
        Intent intent = new Intent(context, AlarmeActivity.class);
        intent.putExtra("EXTRA_EVENTO_BYTES", SerializationUtils.serialize(evento));
        intent.addFlags(
                Intent.FLAG_ACTIVITY_NO_HISTORY
                        | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                        | Intent.FLAG_ACTIVITY_NO_ANIMATION
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // These window flags turn the display on, keep it on, and let the screen appear over the
        // lock screen.
        this.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The older screen finishes asynchronously, so its onDestroy runs after the next line has
        // replaced instance. It then no longer holds the slot and leaves the service running for
        // this new alarm.
        finishIfShowing();

        instance = this;
        setContentView(R.layout.alarme_activity_content);

        // Start of the grace period that onStop measures against.
        openedAt = System.currentTimeMillis();

        findViewById(R.id.relativeLayoutAlarme)
                .setBackgroundColor(MainActivity.getThemeSettings(this).getPrimaryColor());

        Event event =
                (Event) SerializationUtils.deserialize((byte[])
                        getIntent()
                                .getExtras()
                                .getSerializable("EXTRA_EVENTO_BYTES"));
        ((TextView) findViewById(R.id.textViewTitulo))
                .setText(event.getTitle());
        ((TextView) findViewById(R.id.textViewPeriodo))
                .setText(EventTimeFormatter.formatPeriod(this, event));

        Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_alarme_rotate);
        ((ImageView) findViewById(R.id.imageViewAlarme))
                .startAnimation(animation);

        findViewById(R.id.imageButtonAlarmeDesligar)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only finishes here; the service is stopped by onDestroy.
                        AlarmeActivity.this.finish();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the screen stops the alarm service, unless a newer alarm's screen has taken the
        // static slot and needs it. The reference is cleared so finishIfShowing cannot reach a
        // destroyed activity.
        if (instance == this) {
            stopAlarmService();
            instance = null;
        }
    }

    private void stopAlarmService() {
        AlarmeFService.stop(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // A stop within stopGraceMillis of opening is ignored. Opened at 10 000 ms and stopped at 10
        // 600 ms, the screen stays; stopped at 11 200 ms, it finishes.
        if (System.currentTimeMillis() - openedAt > stopGraceMillis) {
            finish();
        }
    }
}
