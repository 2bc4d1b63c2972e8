package callback;

/**
 * Receives a billing query's answer: either a result or an error, the other being null.
 */
public interface QueryCallback {
    void onResult(Object result, Object error);
}
