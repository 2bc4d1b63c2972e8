package callback;

import p1.b_2;

/**
 * Receives a full-screen ad's events from AdEventForwarder. Each does nothing unless overridden.
 */
public abstract class AdEventCallback {

    public void onResultReceived(b_2 error) {
    }

    public void onStarted() {
    }

    public void onPaused() {
    }

    public void onStopped() {
    }

    public void onFinished() {
    }
}
