/*
 * Holds per-instance caches of tinted markers and event icons, and starts loading the active event
 * types in the background as soon as it is created. getEventTypes returns the list once the
 * background load has stored it; before that, it cancels the task and loads on the calling thread.
 */
package app.reminder;

import callbacks.EventLoader;
import callbacks.LoadCallback;

import model.EventType;

import task.reminder.AsyncLoader;
import task.reminder.IconLoader;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import androidx.annotation.Nullable;

import com.bratavio.taskagenda.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventIconCache {

	private Context context;
	private Map iconCache;
	private Map tintCache;
	private List eventTypes;
	private AsyncTask loadTask;

	public EventIconCache(@Nullable Context context) {

		this.context = context;

		loadTask = AsyncLoader.load(new EventLoader() {
			@Override
			public List load() {
				return loadEventTypes();
			}
		}, new LoadCallback<List>() {
			@Override
			public void onResult(List item) {
				onLoaded(item);
			}

			public void onLoaded(List item) {
				storeEventTypes(item);
			}
		});

	}

	//region Private

	private List loadEventTypes() {
		return EventTypeSeeder.getOrSeedEventTypes(context);
	}

	private void storeEventTypes(List item) {
		this.eventTypes = item;
	}

	//endregion

	public Drawable getTintedDrawable(Context context, EventType eventType) {

		// Both caches are created on first use. This one is keyed by event type id, so once an id
		// is cached, a later color change for that id still returns the first tint.
		if (tintCache == null) {
			tintCache = new HashMap();
		}

		Drawable result = null;
		String eventTypeId = eventType.getId();

		if (tintCache.containsKey(eventTypeId)) {
			result = (Drawable) tintCache.get(eventTypeId);
		} else {
			// A single Drawable instance is cached per id and handed to every caller.
			result = context.getResources().getDrawable(R.drawable.icone_38dp_xml);
			result.setColorFilter(eventType.getColor(), PorterDuff.Mode.SRC_ATOP);
			tintCache.put(eventTypeId, result);
		}

		return result;

	}

	public Drawable getIconDrawable(Context context, EventType eventType) {

		if (iconCache == null) {
			iconCache = new HashMap();
		}

		Drawable result = null;
		String icon = eventType.getIcon();

		// Keyed by icon name, so event types sharing an icon share one loaded drawable.
		if (iconCache.containsKey(icon)) {
			result = (Drawable) iconCache.get(icon);
		} else {
			result = IconLoader.loadDrawable(context, icon);
			iconCache.put(icon, result);
		}

		return result;

	}

	public List getEventTypes() {
		if (eventTypes == null) {
			loadTask.cancel(true);
			// Loading here blocks the caller until the query, and any seeding of defaults, has
			// finished.
			storeEventTypes(loadEventTypes());
		}
		return eventTypes;
	}


}
