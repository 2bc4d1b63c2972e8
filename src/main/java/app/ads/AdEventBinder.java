package app.ads;

/**
 * An ad event listener handed to the ad manager.
 */
public interface AdEventBinder {
}
