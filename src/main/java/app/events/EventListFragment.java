/*
 * Shows a list of events for the period named by the fragment arguments: overdue, one day, one
 * week, one month, or everything from a year before to a year after now. onCreateView reads the
 * arguments, wires the adapter, the click handlers and the header, and onResume then calls
 * loadEvents. loadEvents runs an EventLoader on a background AsyncTask and builds adapter items
 * with the current sort order and list kind. On the main thread it swaps those items into the
 * adapter, updates the empty state and passes the events to EventListActions. listType and
 * selectedDate drive both queryEvents and currentListType, and each new load cancels the previous
 * task before it starts.
 */
package app.events;

import eventlist.EventAdapter;
import eventlist.EventListItem;

import listing.EventListType;

import callbacks.EventLoader;
import callbacks.ToolbarHost;

import app.reminder.EventActions;
import app.reminder.EventIconCache;

import database.EventQueries;

import permissions.EventListActions;

import setup.DeviceUtils;

import analytics.Analytics;
import analytics.AnalyticsParams;

import task.reminder.ButtonStyler;
import task.reminder.CalendarDate;
import task.reminder.ColorUtils;
import task.reminder.DateFormatter;
import task.reminder.ResultCallback;
import task.reminder.ViewUtils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bratavio.taskagenda.R;
import com.bratavio.taskagenda.Activities.ContainerFragmentsActivity;
import com.bratavio.taskagenda.Activities.MainActivity;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.List;

import model.Event;
import model.EventData;

import listeners.ClickListener;
import listeners.ItemClickListener;

public class EventListFragment extends Fragment {
    /**
     * Bundle key under which onSaveInstanceState stores sortOrder; onCreateView reads it back when
     * the fragment is re-created.
     */
    private final String sortKey = "TIPO_ORDENAMENTO";
    final int viewType = 1;
    /**
     * Filled from the "EVENTOS_TABLET" argument. It picks the tablet header over the toolbar, and
     * makes list changes notify MainActivity instead of reloading locally.
     */
    boolean isTablet = false;
    private View rootView;
    Context context;
    private EventData selectedDate;
    /**
     * Filled from "TIPO_EVENTO". The values -1, 1, 2 and 3 are handled; 0, which is what an absent
     * argument gives, and any other value fall through to the all-events branch.
     */
    private int listType;
    /**
     * Passed unchanged to EventAdapter.buildItems. The start value 11 equals the menu_sort_date
     * choice.
     */
    private int sortOrder = 11;

    ListView listView;
    /**
     * Raw list from the last finished load, which the sort menu reuses. It is null until the first
     * load completes.
     */
    private List events;
    private EventAdapter eventAdapter;
    /**
     * Latest load, kept so the next load can cancel it and the sort menu can check whether it has
     * finished.
     */
    private AsyncTask loadTask;
    private EventIconCache iconCache;

    private AdapterView.OnItemClickListener itemClickListener = new ItemClickListener() {
        @Override
        public void onItemClicked(AdapterView<?> adapterView, View view, int position, long id) {
            // Header rows are skipped. For other rows, the event is written into a bundle that
            // EventDetailFragment receives through ContainerFragmentsActivity.
            EventListItem item = (EventListItem) listView.getAdapter().getItem(position);
            if (item.isHeader) {
                return;
            }
            Event event = item.event;
            Bundle bundle = Event.writeToBundle(event, new Bundle());
            ContainerFragmentsActivity.startFragmentActivity(getActivity(), EventDetailFragment.class.getName(), bundle);
        }
    };

    /**
     * Holds this fragment so that it, and the dialogs it opens, can reach listView, context and
     * getActivity.
     */
    private AdapterView.OnItemLongClickListener itemLongClickListener = new EventLongClickListener(this);

    private void openSearchScreen() {
        // The same action is reached from menu_settings on phones and from settings_button in the
        // tablet header.
        Intent intent = ContainerFragmentsActivity.createFragmentIntent(getActivity(), TaskListFragment.class.getName(), null);
        intent.putExtra("SHOW_TRANSITIONS", false);
        ContainerFragmentsActivity.startWithTransition(getActivity(), intent);
    }

    private void loadEvents(final EventLoader loader) {
        // Sort order, list kind and date are copied on the main thread before the task starts. A
        // sort choice made while loading then cannot change the values the running task uses.
        final int order = this.sortOrder;
        final EventListType.ListKind kind = currentListType();
        final EventData selectedDate = this.selectedDate;
        if (loadTask != null) {
            // AsyncTask skips onPostExecute for a cancelled task, so an older load can no longer
            // overwrite the items of a newer one.
            loadTask.cancel(true);
        }
        loadTask = new AsyncTask() {
            @Override
            protected Object[] doInBackground(Object... objects) {
                final FragmentActivity context = getActivity();
                // With no activity attached there is no context to build items with, so the task
                // returns null instead of loading.
                if (context == null) {
                    return null;
                }
                List events = (List) loader.load();
                // Two-element result: raw events at index 0 and adapter items at index 1, the
                // positions showResults reads.
                return new Object[]{ events, EventAdapter.buildItems(context, events, order, kind, selectedDate)};
            }

            @Override
            protected void onPreExecute() {
                // Runs on the main thread before doInBackground, so the spinner appears before any
                // query starts.
                showLoading(true);
            }

            protected void showResults(Object[] results) {
                // If the fragment was detached while loading, the result is dropped and none of
                // the views are touched.
                if (getActivity() == null) {
                    return;
                }
                showLoading(false);
                events = (List) results[0];
                List items = (List) results[1];
                updateList(items);
                updateEmptyState();
                FragmentActivity context = getActivity();
                if (context != null) {
                    // Built with the same arguments as the instance in onRequestPermissionsResult,
                    // which receives the permission results for this check.
                    new EventListActions(context, EventListFragment.this, 1).checkEvents(events);
                }
            }

            @Override
            protected void onPostExecute(Object loaded) {
                showResults((Object[]) loaded);
            }
        }.execute();
    }

    private void updateList(List items) {
        ((EventAdapter) listView.getAdapter()).setItems(items);
    }

    /**
     * Called from the background task through the EventLoader. For example, a fragment created
     * without arguments has listType 0 and gets loadBetween from one year ago to one year ahead.
     */
    private List queryEvents() {
        switch (this.listType) {
            case -1:
                return EventQueries.loadOverdue(context);
            case 1:
                return EventQueries.loadForDay(context, selectedDate);
            case 2:
                return EventQueries.loadForWeek(context, selectedDate);
            case 3:
                return EventQueries.loadForMonth(context, selectedDate);
            default:
                EventData from = new CalendarDate().addYears(-1).toEventData();
                EventData to = new CalendarDate().addYears(1).toEventData();
                return EventQueries.loadBetween(context, from, to);
        }
    }

    private void registerCallback() {
        // Only registered on tablets, where an adapter change makes MainActivity notify its
        // fragments instead of reloading this list.
        eventAdapter.setOnChangeCallback(new ResultCallback<Boolean>() {
            @Override
            public void onResult(Boolean update) {
                if (isTablet) {
                    ((MainActivity) getActivity()).notifyFragments();
                }
            }
        });
    }

    private void setupToolbar(String title, int headerColor) {
        // Without this request, onCreateOptionsMenu and onOptionsItemSelected are not called, so
        // the sort and settings items would not appear.
        setHasOptionsMenu(true);
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ActionBar actionBar = ((AppCompatActivity) getActivity())
                .getSupportActionBar();
        if (actionBar != null) {
            // The title is always the events label, and the period text built in onCreateView goes
            // in the subtitle.
            actionBar.setTitle(getString(R.string.events_menu_description));
            actionBar.setSubtitle(title);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        ((AppBarLayout) rootView.findViewById(R.id.toolbar_view)).setBackgroundColor(headerColor);
        // The status bar takes a darkened shade of the header colour, so the two stay matched.
        ViewUtils.setStatusBarColor(getActivity(), ColorUtils.darken(headerColor));
    }

    private void setupTabletHeader(String title, int headerColor) {
        // Tablet layout: the app bar's contents are replaced by a custom header. Its sort and
        // settings buttons trigger the same actions as the phone menu items.
        AppBarLayout appBarLayout = rootView.findViewById(R.id.toolbar_view);
        appBarLayout.removeAllViews();
        appBarLayout.setBackgroundColor(headerColor);
        View headerView = LayoutInflater.from(context)
                .inflate(R.layout.header_single_pane_event_detail, appBarLayout, true);
        headerView.findViewById(R.id.sort_button).setOnClickListener(new ClickListener(){
            @Override
            public void handleClick(View view) {
                showSortMenu(view);
            }
        });
        headerView.findViewById(R.id.settings_button).setOnClickListener(new ClickListener(){
            @Override
            public void handleClick(View view) {
                openSearchScreen();
            }
        });
        ((TextView) headerView.findViewById(R.id.menu_title)).setText(getString(R.string.events_menu_description));

        ((TextView) headerView.findViewById(R.id.period_title)).setText(title);

    }

    /**
     * Days are matched by comparing EventData keys, so the time of day is ignored. For example, a
     * date equal to today gives the today label plus " - ", followed by event_day_title filled
     * with the short WeekDays name, the day of month and the month name.
     */
    private String buildPeriodTitle(CalendarDate date) {
        CalendarDate yesterday = new CalendarDate().addDays(-1);
        CalendarDate today = new CalendarDate();
        CalendarDate tomorrow = new CalendarDate().addDays(1);
        boolean isYesterday = yesterday.toEventData().toKey()
                .equals(date.toEventData().toKey());
        boolean isToday = today.toEventData().toKey()
                .equals(date.toEventData().toKey());
        boolean isTomorrow = tomorrow.toEventData()
                .toKey()
                .equals(date.toEventData().toKey());
        String dayWeekLabel;
        String prefix = "";
        if (isYesterday || isToday || isTomorrow) {
            if (isYesterday) {
                prefix = context.getString(R.string.yesterday) + " - ";
            } else if (isToday) {
                prefix = context.getString(R.string.today) + " - ";
            } else if (isTomorrow) {
                prefix = context.getString(R.string.tomorow) + " - ";
            }
            // getDayOfWeek() starts at 1, hence the -1. For example, 1 reads index 0. getMonth() indexes
            // the array directly.
            dayWeekLabel = context.getResources()
                    .getStringArray(R.array.WeekDays)[date.getDayOfWeek() - 1];
        } else {
            // Dates other than yesterday, today and tomorrow get no prefix and use the long
            // weekday names instead.
            dayWeekLabel = context.getResources()
                    .getStringArray(R.array.LongWeekDays)[date.getDayOfWeek() - 1];
        }
        String monthLabel = context.getResources()
                .getStringArray(R.array.LongMonthLables)[date.getMonth()];
        return prefix + String.format(context.getString(R.string.event_day_title), dayWeekLabel, date.getDayOfMonth(), monthLabel);
    }

    /**
     * Mirrors the switch in queryEvents, so both must change together, or items would be built for
     * a different kind than was queried.
     */
    private EventListType.ListKind currentListType() {
        switch (this.listType) {
            case -1:
                return EventListType.ListKind.LISTA_ATRASADOS;
            case 1:
                return EventListType.ListKind.LISTA_DIA;
            case 2:
                return EventListType.ListKind.LISTA_SEMANA;
            case 3:
                return EventListType.ListKind.LISTA_MES;
            default:
                return EventListType.ListKind.LISTA_TODOS;
        }
    }

    /**
     * Needs events to be non-null, which holds because it is only called after showResults sets
     * events.
     */
    private void updateEmptyState() {
        final View emptyView = rootView.findViewById(R.id.empty_state_view);
        Animation animation;
        if (events.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            if (DeviceUtils.isDarkTheme(context)) {
                ImageView imageView = (ImageView) emptyView
                        .findViewById(R.id.focal_icon_view);
                Drawable drawable = imageView.getDrawable();
                drawable.setColorFilter(context.getResources()
                        .getColor(R.color.gray_text_solid), PorterDuff.Mode.SRC_ATOP);
                imageView.setImageDrawable(drawable);
            }
            animation = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_fade_in);
            // The empty view fades in over 1000 ms after a 200 ms delay.
            animation.setStartOffset(200);
            animation.setDuration(1000);
        } else {
            // Returning here keeps a non-empty reload from replaying the fade-out when the empty
            // view is already hidden.
            if (emptyView.getVisibility() != View.VISIBLE) {
                return;
            }
            animation = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_fade_out);
            animation.setDuration(300);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The view is hidden only after the fade-out ends; hiding it at once would cut
                    // the animation short.
                    emptyView.setVisibility(View.GONE);
                }
            });
        }
        // Any running fade is stopped first, so back-to-back reloads do not stack animations on
        // the same view.
        emptyView.clearAnimation();
        emptyView.startAnimation(animation);
    }

    private void showLoading(boolean show) {
        final View progressView = rootView.findViewById(R.id.progress_view);
        ObjectAnimator animator;
        if (show) {
            // A load that starts while the spinner is already showing does not restart its
            // fade-in.
            if (progressView.getVisibility() == View.VISIBLE) {
                return;
            }
            progressView.setVisibility(View.VISIBLE);
            // The fade starts from alpha 0 on purpose, because the hide branch leaves the view at
            // alpha 0.
            animator = ObjectAnimator.ofFloat(progressView, "alpha", 0.0f, 1.0f)
                    .setDuration(1000);
            animator.setInterpolator(new AccelerateInterpolator());
        } else {
            animator = ObjectAnimator
                    .ofFloat(progressView, "alpha", 0.0f)
                    .setDuration(200);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    // GONE is set when the 200 ms fade ends; until then the spinner stays in the
                    // layout.
                    progressView.setVisibility(View.GONE);
                }
            });
        }
        animator.start();
    }

    /**
     * A sort choice re-sorts the list that is already loaded: the loader hands back the events
     * field instead of querying again, unless a load is still running and is cancelled by it.
     */
    private void showSortMenu(View view) {
        PopupMenu popupMenu = new PopupMenu(context, view);
        popupMenu.getMenuInflater()
                .inflate(R.menu.sort_events_menu, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // For example, menu_sort_group sets 21 and menu_sort_reverse sets 30. An unmatched
                // item leaves sortOrder unchanged but still reloads.
                switch (menuItem.getItemId()) {
                    case R.id.menu_sort_group:
                        sortOrder = 21;
                        break;
                    case R.id.menu_sort_date:
                        sortOrder = 11;
                        break;
                    case R.id.menu_sort_reverse:
                        sortOrder = 30;
                        break;
                }
                // Read here, before loadEvents replaces loadTask. Read inside load(), it would see
                // the new task, which has not finished, and would always query again.
                final boolean loading = loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED;
                loadEvents(new EventLoader() {
                    @Override
                    public List load() {
                        return loading ? queryEvents() : events;
                    }
                });
                return false;
            }
        });
        popupMenu.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                ((ToolbarHost) getActivity())
                        .handleBack();
                return true;
            case R.id.menu_settings:
                openSearchScreen();
                return true;
            case R.id.menu_sort:
                // The popup is anchored to the toolbar's sort item view.
                showSortMenu(rootView.findViewById(R.id.menu_sort));
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        new EventListActions(getActivity(), this, 1).handlePermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(sortKey, this.sortOrder);
    }

    @Override
    public void onResume() {
        // Every resume queries the database again. DeleteResultCallback also calls this method
        // directly to reload the phone list after a deletion.
        loadEvents(new EventLoader() {
            @Override
            public List load() {
                return queryEvents();
            }
        });
        super.onResume();
    }

    public void onAddEvent(View view) {
        EventData eventData = this.selectedDate;
        CalendarDate current = new CalendarDate();
        // outside the day list, a shown period that contains today starts the new event today
        if (this.listType != 1) {
            // current.getMonth() + 1 is compared with getMonth(), so the two count months from
            // different bases. The week test applies to every list type except the day list.
            if (selectedDate != null && ((this.listType == 3 &&
                    current.getMonth() + 1 == selectedDate.getMonth()) ||
                    new CalendarDate(selectedDate)
                            .getWeekOfYear() == current.getWeekOfYear())) {
                eventData = current.toEventData();
            }
        }
        Event newEvent = new Event();
        // With no date argument, the period check above is skipped and the new event always starts
        // today.
        if (this.selectedDate == null) {
            eventData = current.toEventData();
        }
        newEvent.setData(eventData);
        // Otherwise the new event keeps selectedDate. For example, the day list (listType 1) keeps
        // the chosen day even when it is not today.
        EventActions.openEvent(getActivity(), newEvent);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.events_menu, menu);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater,
                             ViewGroup viewGroup, Bundle bundle) {
        rootView = layoutInflater.inflate(R.layout.layout_list_events, viewGroup, false);
        // context must be set before the colour lookups, EventIconCache and EventAdapter below,
        // all of which use it.
        context = getActivity();
        int color = ViewUtils.getPrimaryColor(context);
        // read but never used
        context.getResources()
                .getColor(R.color.colorPrimaryDark);
        int colorAccent = context.getResources()
                .getColor(R.color.colorAccent);
        int headerColor = color;
        // In dark theme only the header gets the dark-mode colour; the button styling keeps the
        // plain primary colour.
        if (DeviceUtils.isDarkTheme(context)) {
            headerColor = ColorUtils.toDarkModeColor(color);
        }
        ProgressBar progressBar = rootView.findViewById(R.id.progress_bar);
        ViewUtils.tintProgressBar(context, progressBar);
        listView = rootView.findViewById(R.id.list);
        iconCache = new EventIconCache(context);
        eventAdapter = new EventAdapter(context, iconCache);
        listView.setAdapter(eventAdapter);
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnItemLongClickListener(itemLongClickListener);
        FloatingActionButton floatingActionButton = rootView.findViewById(R.id.fab_add);
        ButtonStyler.styleFab(floatingActionButton, color, colorAccent);
        floatingActionButton.setOnClickListener(new ClickListener() {
            @Override
            public void handleClick(View view) {
                onAddEvent(view);
            }
        });
        String description = getString(R.string.all_events_title);
        Bundle args = getArguments();
        if (args != null) {
            // A missing key reads as 0, which queryEvents and currentListType treat as all events.
            listType = args.getInt("TIPO_EVENTO");
            CalendarDate eventDate = null;
            // The "EveData" string is parsed into selectedDate, and the CalendarDate built from it
            // is used for the titles below.
            if (args.containsKey("EveData")) {
                selectedDate = new EventData(args.getString("EveData"));
                eventDate = new CalendarDate(selectedDate);
                eventDate = new CalendarDate(eventDate.getTimeInMillis());
            }
            Resources resources = context.getResources();
            isTablet = args.getBoolean("EVENTOS_TABLET", false);
            // Chooses the header text for the list type and logs which listing is shown. Case -1
            // logs nothing, and 3 or any other value takes the month branch.
            switch (listType) {
                case -1:
                    description = getString(R.string.all_reminders);
                    break;
                case 1:
                    description = buildPeriodTitle(eventDate);
                    Analytics.getInstance().logScreen("TELA_LISTA_EVENTOS", bundle, new AnalyticsParams().put("TIPO_DE_LISTAGEM", "EVENTOS_DO_DIA"));
                    break;
                case 2:
                    description = DateFormatter.formatWeek(context, eventDate);
                    Analytics.getInstance().logScreen("TELA_LISTA_EVENTOS", bundle, new AnalyticsParams().put("TIPO_DE_LISTAGEM", "EVENTOS_DA_SEMANA"));
                    break;
                default:
                    // Month title: the LongMonthLables entry for eventDate.getMonth(), filled into
                    // day_and_month_format together with the year.
                    description = String.format(getString(R.string.day_and_month_format),
                            resources.getStringArray(R.array.LongMonthLables)[eventDate.getMonth()],
                            eventDate.getYear());
                    Analytics.getInstance().logScreen("TELA_LISTA_EVENTOS", bundle, new AnalyticsParams().put("TIPO_DE_LISTAGEM", "EVENTOS_DO_MES"));
                    break;
            }
        } else Analytics.getInstance().logScreen("TELA_LISTA_EVENTOS", bundle, new AnalyticsParams().put("TIPO_DE_LISTAGEM", "EVENTOS_TODOS"));
        if (bundle != null) {
            // The saved state is only present when the fragment is re-created, so on a first start
            // sortOrder keeps its start value of 11.
            sortOrder = bundle.getInt(sortKey);
        }
        // The phone path gets a toolbar with an options menu; the tablet path gets the custom
        // header plus the adapter callback that keeps MainActivity in step.
        if (!isTablet) {
            setupToolbar(description, headerColor);
        } else {
            setupTabletHeader(description, headerColor);
            registerCallback();
        }
        return rootView;
    }
}
