package app.ads;

/**
 * An ad state listener handed to the ad manager.
 */
public interface AdStateBinder {
}
