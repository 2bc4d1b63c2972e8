package wrapper;

/**
 * An object handed to the ad manager in a wrapper.
 */
public final class ObjectWrapper {
}
