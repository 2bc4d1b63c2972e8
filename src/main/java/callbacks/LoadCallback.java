package callbacks;

/**
 * Receives on the main thread the value an EventLoader produced.
 */
public interface LoadCallback<T> {
    void onResult(T value);
}
