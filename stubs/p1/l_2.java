package p1;

import callback.AdEventCallback;

/**
 * Stands in for the ads SDK's FullScreenContentCallback. It is the ad's event callback, so the
 * events an app.ads.AdEventForwarder passes on reach b() when the ad is dismissed and c() when
 * it fails to show.
 */
public abstract class l_2 extends AdEventCallback {

    /** onAdDismissedFullScreenContent */
    public void b() {
    }

    /** onAdFailedToShowFullScreenContent */
    public void c(b_2 adError) {
    }

    @Override
    public void onFinished() {
        b();
    }

    @Override
    public void onResultReceived(b_2 adError) {
        c(adError);
    }
}
