package calendar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.bratavio.taskagenda.CustomViews.TextViewCalendar;
import com.bratavio.taskagenda.R;

import java.util.Comparator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import app.events.EventListFragment;
import callbacks.EventLoader;
import callbacks.LoadCallback;
import callbacks.PanelSlideListener;
import database.EventQueries;
import model.Event;
import model.EventData;
import model.EventType;
import task.reminder.AsyncLoader;
import task.reminder.CalendarDate;

/**
 * The main screen's daily agenda: today's day number, marked with the types of today's events,
 * over the list of today's events.
 */
public class AgendaFragment extends Fragment implements PanelSlideListener {

    private TextViewCalendar dayView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_agenda, container, false);
        dayView = rootView.findViewById(R.id.agenda_day);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    /**
     * Shows the events of the day it is now, so the agenda follows the date when it changes.
     */
    @Override
    public void refresh() {
        final EventData today = new CalendarDate().toEventData();
        dayView.setText(String.valueOf(today.getDay()));
        loadEventTypes(today);

        Bundle args = new Bundle();
        args.putString("EveData", today.toKey());
        args.putInt("TIPO_EVENTO", 1);
        // The list is a panel of this screen, which refreshes it through notifyFragments.
        args.putBoolean("EVENTOS_TABLET", true);
        Fragment list = new EventListFragment();
        list.setArguments(args);
        getChildFragmentManager().beginTransaction().replace(R.id.agenda_list, list).commit();
    }

    private void loadEventTypes(final EventData day) {
        AsyncLoader.load(new EventLoader() {
            @Override
            public SortedSet<EventType> load() {
                SortedSet<EventType> types = new TreeSet<>(Comparator.comparingInt(EventType::getPriority)
                        .thenComparing(EventType::getId, Comparator.nullsFirst(Comparator.naturalOrder())));
                for (Event event : (List<Event>) EventQueries.loadForDay(dayView.getContext(), day)) {
                    if (event.getType() != null)
                        types.add(event.getType());
                }
                return types;
            }
        }, new LoadCallback<SortedSet<EventType>>() {
            @Override
            public void onResult(SortedSet<EventType> types) {
                if (getView() != null)
                    dayView.setTiposEventos(types);
            }
        });
    }

    /**
     * Moves the list's add button down by that share of its height, as the page slides away.
     */
    @Override
    public void onSlide(float percent) {
        View root = getView();
        View addButton = root == null ? null : root.findViewById(R.id.fab_add);
        if (addButton != null)
            addButton.setTranslationY(percent * addButton.getHeight());
    }
}
