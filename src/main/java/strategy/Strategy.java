package strategy;

/**
 * A strategy that ThrowableExtensions.createStrategy hands out.
 */
public interface Strategy {
}
