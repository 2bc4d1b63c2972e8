package task.reminder;

/**
 * Receives one result, such as a picked date, a load or a dialog's answer.
 */
public interface ResultCallback<T> {
    void onResult(T result);
}
