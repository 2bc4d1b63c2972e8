package app.ads;

/**
 * Receives a full-screen ad's events: a failure to show, then its start, pause, stop and finish.
 */
public abstract class AdEventListenerBase {

    public abstract void onResult(AdErrorParcel error);

    public abstract void onStart();

    public abstract void onPause();

    public abstract void onStop();

    public abstract void onFinish();
}
