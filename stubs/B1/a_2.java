package B1;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import app.ads.AdEventForwarder;

/**
 * Stands in for the ads SDK's InterstitialAd. Every load gives a placeholder ad, reported on the
 * main thread; showing it opens a plain full-screen dialog that a tap closes, and its show and
 * dismissal reach the callback set with c().
 */
public class a_2 {
    private p1.l_2 callback;

    private a_2() {
    }

    /** load */
    public static void b(Context context, String adUnitId, p1.g_2 request, b_2 loadCallback) {
        new Handler(Looper.getMainLooper()).post(() -> loadCallback.b(new a_2()));
    }

    /** setFullScreenContentCallback */
    public void c(p1.l_2 callback) {
        this.callback = callback;
    }

    /** show */
    public void e(Activity activity) {
        AdEventForwarder events = new AdEventForwarder(callback);
        Dialog ad = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        View placeholder = new View(activity);
        placeholder.setBackgroundColor(Color.DKGRAY);
        placeholder.setOnClickListener(v -> ad.dismiss());
        ad.setContentView(placeholder);
        ad.setOnDismissListener(d -> events.onFinish());
        ad.show();
        events.onStart();
    }
}
