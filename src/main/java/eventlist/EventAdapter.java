/*
 * Turns events into header and event rows and binds them into two kinds of list views. buildItems
 * is static and runs separately (EventListPresenter calls it off the UI thread), and its result
 * goes to setItems, which replaces the rows and refreshes the list. getView inflates or reuses a
 * header or an event row. An event row shows the title, the date and time, and the type icon. Its
 * check box changes the Event object held in the rows, saves it through EventActions and calls
 * onChangeCallback.
 */
package eventlist;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratavio.taskagenda.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.events.EventDetailFragment;
import app.reminder.EventActions;
import app.reminder.EventIconCache;
import database.EventQueries;
import listing.EventListType;
import model.Event;
import model.EventData;
import model.EventType;
import task.reminder.ResultCallback;

/**
 * Rows of an event list: headers and events, as buildItems lays them out. A row's check box marks
 * its event done or not, saves it and tells the change callback.
 */
public class EventAdapter extends BaseAdapter {

    private final Context context;
    private final EventIconCache iconCache;
    /**
     * Starts empty so the list shows no rows before the first setItems.
     */
    private List<EventListItem> items = new ArrayList<>();
    private ResultCallback<Boolean> onChangeCallback;

    public EventAdapter(Context context, EventIconCache iconCache) {
        this.context = context;
        this.iconCache = iconCache;
    }

    /**
     * Sort order 11 lists by date and time with a header per day, 30 the same in reverse, and 21
     * groups by event type (by its priority) with a header per type. A day list (LISTA_DIA) needs
     * no day headers: its title names the day.
     */
    public static List<EventListItem> buildItems(Context context, List events, int order,
                                                 EventListType.ListKind kind, EventData selected) {
        // Sorting works on this copy, so the caller's list keeps its order; null events give an
        // empty result.
        List<Event> sorted = new ArrayList<>();
        if (events != null) {
            sorted.addAll((List<Event>) events);
        }
        Comparator<Event> byDate = EventQueries.BY_DATE_AND_TIME;
        List<EventListItem> result = new ArrayList<>();
        String lastHeader = null;
        if (order == 21) {
            Collections.sort(sorted, byDate);
            // Collections.sort is stable, so events of equal priority keep the date order of the
            // first sort. Example: A has priority 1 and B has priority 2; B on 3 Mar, A on 5 Mar
            // and A on 1 Mar become A 1 Mar, A 5 Mar, B 3 Mar.
            Collections.sort(sorted, new Comparator<Event>() {
                @Override
                public int compare(Event a, Event b) {
                    return Integer.compare(priorityOf(a), priorityOf(b));
                }
            });
            for (Event event : sorted) {
                EventType type = event.getType();
                // Events with no type or no type name share an empty header; a new header starts
                // whenever the name differs from the previous row's.
                String header = type == null || type.getName() == null ? "" : type.getName();
                if (!header.equals(lastHeader)) {
                    result.add(new EventListItem(header));
                    lastHeader = header;
                }
                result.add(new EventListItem(event));
            }
            return result;
        }
        // Order 30 reverses the whole comparator, so later days come first and untimed events come
        // last within a day. Any order other than 21 or 30 sorts ascending.
        Collections.sort(sorted, order == 30 ? Collections.reverseOrder(byDate) : byDate);
        for (Event event : sorted) {
            if (kind != EventListType.ListKind.LISTA_DIA) {
                String header = formatDay(context, event.getData());
                // The rows are sorted by date, so comparing with the previous header gives one
                // header per day.
                if (!header.equals(lastHeader)) {
                    result.add(new EventListItem(header));
                    lastHeader = header;
                }
            }
            result.add(new EventListItem(event));
        }
        return result;
    }

    /**
     * Untyped events get MAX_VALUE, so under order 21 they follow every typed event.
     */
    private static int priorityOf(Event event) {
        return event.getType() == null ? Integer.MAX_VALUE : event.getType().getPriority();
    }

    private static String formatDay(Context context, EventData data) {
        return DateUtils.formatDateTime(context, data.toMillis(),
                DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
    }

    /**
     * The list must hold EventListItem objects, because getItem casts each element.
     */
    public void setItems(List items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setOnChangeCallback(ResultCallback<Boolean> onChangeCallback) {
        this.onChangeCallback = onChangeCallback;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public EventListItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they do not stay stable across setItems.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Headers are type 0 and events are type 1, so getView only receives a convertView of the
        // matching kind, which its casts depend on.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).isHeader ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EventListItem item = getItem(position);
        if (item.isHeader) {
            TextView header = (TextView) (convertView != null ? convertView : LayoutInflater.from(context)
                    .inflate(R.layout.event_list_header, parent, false));
            header.setText(item.title);
            return header;
        }
        View row = convertView != null ? convertView : LayoutInflater.from(context)
                .inflate(R.layout.event_list_row, parent, false);
        final Event event = item.event;
        final TextView title = row.findViewById(R.id.event_row_title);
        title.setText(event.getTitle());
        // A reused row may still carry the strike flag of another event, so the flag is set or
        // cleared on every bind.
        strikeThrough(title, event.isCompleted());
        ((TextView) row.findViewById(R.id.event_row_time)).setText(describeWhen(event));
        ((ImageView) row.findViewById(R.id.event_row_icon)).setImageDrawable(iconFor(event.getType()));
        final CheckBox done = row.findViewById(R.id.event_row_done);
        done.setChecked(event.isCompleted());
        // The listener is replaced on each bind, so a recycled check box acts on this row's event
        // and not on an earlier one.
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The change is written into the Event held in items, so the row keeps its state
                // when it is scrolled away and back.
                event.setCompleted(done.isChecked());
                strikeThrough(title, event.isCompleted());
                EventActions.saveEvent(context, event);
                if (onChangeCallback != null) {
                    onChangeCallback.onResult(Boolean.TRUE);
                }
            }
        });
        return row;
    }

    private static void strikeThrough(TextView view, boolean strike) {
        int flags = view.getPaintFlags();
        // Only the strike-through bit changes; the other paint flags are kept.
        view.setPaintFlags(strike ? flags | Paint.STRIKE_THRU_TEXT_FLAG : flags & ~Paint.STRIKE_THRU_TEXT_FLAG);
    }

    /**
     * The type's icon file, or the type's colour on the plain icon when the file gives none.
     */
    private Drawable iconFor(EventType type) {
        if (type == null || type == EventType.EMPTY) {
            // Returning null clears any icon a recycled row still shows.
            return null;
        }
        Drawable icon = iconCache.getIconDrawable(context, type);
        return icon != null ? icon : iconCache.getTintedDrawable(context, type);
    }

    /**
     * The short date, then the start and end times when the event has them, as
     * "Mon, Mar 3 · 09:00 – 10:00".
     */
    private String describeWhen(Event event) {
        // The weekday and month are abbreviated and the year is left out, unlike the day headers
        // from formatDay.
        String text = DateUtils.formatDateTime(context, event.getData().toMillis(),
                DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_ABBREV_MONTH);
        if (event.getTime() != null) {
            text += " · " + EventDetailFragment.describeTime(context, event);
        }
        return text;
    }
}
