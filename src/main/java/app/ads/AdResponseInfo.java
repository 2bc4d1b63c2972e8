package app.ads;

/**
 * What the ad manager reports about the last loaded ad.
 */
public final class AdResponseInfo {
}
