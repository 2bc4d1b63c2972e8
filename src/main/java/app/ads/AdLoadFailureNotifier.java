package app.ads;

import com.google.android.gms.internal.ads.Qp;

/**
 * Tells a load callback that the load failed because Google Play services must be updated.
 */
public final class AdLoadFailureNotifier implements Runnable {
    /** The internal-error code. */
    private static final int ERROR_CODE = 0;
    private static final String MESSAGE = "Google Play services is missing or out of date.";

    private final Qp callback;

    public AdLoadFailureNotifier(Qp callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.a(new AdErrorParcel(ERROR_CODE, MESSAGE));
    }
}
