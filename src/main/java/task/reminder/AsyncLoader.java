package task.reminder;

import android.os.AsyncTask;

import callbacks.EventLoader;
import callbacks.LoadCallback;

/**
 * Runs a loader off the UI thread and hands its result to the callback on the UI thread. A task
 * cancelled before it ends never calls the callback.
 */
public abstract class AsyncLoader {

    public static AsyncTask load(final EventLoader loader, final LoadCallback callback) {
        return new AsyncTask() {
            @Override
            protected Object doInBackground(Object... objects) {
                return loader.load();
            }

            @Override
            protected void onPostExecute(Object result) {
                callback.onResult(result);
            }
        }.execute();
    }
}
