package app.ads;

/**
 * An ad request as the ad manager receives it.
 */
public final class AdRequestParcel {
}
