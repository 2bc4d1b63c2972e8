/*
 * Forwards ad lifecycle callbacks from AdEventListenerBase to the AdEventCallback given at
 * construction, converting the result's AdErrorParcel with toAdError before passing it on. Each
 * handler reads the listener into a local once and does nothing when it is null, so a forwarder
 * built with null drops every event.
 */
package app.ads;

import callback.AdEventCallback;

public final class AdEventForwarder extends AdEventListenerBase {
    private final AdEventCallback adListener;

    public AdEventForwarder(AdEventCallback adEventListener) {
        this.adListener = adEventListener;
    }

    @Override
    public final void onResult(AdErrorParcel error) {
        AdEventCallback listener = this.adListener;
        if (listener != null) {
            // Precondition: error must be non-null whenever a listener is set, because toAdError
            // is called on it before forwarding.
            listener.onResultReceived(error.toAdError());
        }
    }

    @Override
    public final void onStart() {
        AdEventCallback listener = this.adListener;
        if (listener != null) {
            listener.onStarted();
        }
    }

    @Override
    public final void onPause() {
        AdEventCallback listener = this.adListener;
        if (listener != null) {
            listener.onPaused();
        }
    }

    @Override
    public final void onStop() {
        AdEventCallback listener = this.adListener;
        if (listener != null) {
            listener.onStopped();
        }
    }

    @Override
    public final void onFinish() {
        AdEventCallback listener = this.adListener;
        if (listener != null) {
            listener.onFinished();
        }
    }
}
