package eventlist;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.bratavio.taskagenda.Activities.ApplicationImpl;
import com.bratavio.taskagenda.BancoDados.EventDao;

import java.util.ArrayList;
import java.util.List;

import listing.EventListType;
import task.reminder.ResultCallback;

/**
 * Searches the stored events whose title or description holds the query, in the background, and
 * hands the rows (by date, a header per day) to the callback. An empty query gives no rows.
 */
public class EventListPresenter {

    private final ResultCallback<List<EventListItem>> callback;
    private AsyncTask searchTask;

    public EventListPresenter(ResultCallback<List<EventListItem>> callback) {
        this.callback = callback;
    }

    /**
     * Drops a search still running, so its rows never arrive.
     */
    public void reset() {
        if (searchTask != null) {
            searchTask.cancel(true);
            searchTask = null;
        }
    }

    /**
     * A newer search replaces one still running.
     */
    public void search(final String query) {
        reset();
        final Context context = ApplicationImpl.getInstance();
        searchTask = new AsyncTask<Object, Object, List<EventListItem>>() {
            @Override
            protected List<EventListItem> doInBackground(Object... objects) {
                if (TextUtils.isEmpty(query) || TextUtils.isEmpty(query.trim())) {
                    return new ArrayList<>(0);
                }
                List events = new EventDao(context).search(query.trim());
                return EventAdapter.buildItems(context, events, 11, EventListType.ListKind.LISTA_TODOS, null);
            }

            @Override
            protected void onPostExecute(List<EventListItem> items) {
                callback.onResult(items);
            }
        }.execute();
    }
}
