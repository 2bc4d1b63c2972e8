package strategy;

/**
 * The strategy used when nothing else is chosen.
 */
public class DefaultStrategy implements Strategy {
}
