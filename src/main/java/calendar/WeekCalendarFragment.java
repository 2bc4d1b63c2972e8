/*
 * Shows one week as seven day columns over a 24-hour grid, loads that week's events off the main
 * thread, and places each event as a view in its day column. The first column's date is held in
 * selectedDate, and column i shows selectedDate plus i days. Each refresh, week change or title
 * tap runs reload: it cancels any running load, restyles the day header, then starts an AsyncTask
 * whose result goes, on the main thread, to the title, the tablet list panel, the pending button
 * and the grid. Hour labels are built once, and the grid is rebuilt on every load.
 * Weekday-to-column mapping goes through columnFor and dayOfWeekAt, which depend on the cached
 * week-start setting.
 */
package calendar;

import app.reminder.EventActions;

import task.reminder.ButtonStyler;
import task.reminder.ColorUtils;
import task.reminder.DateFormats;
import task.reminder.DateFormatter;
import task.reminder.DateTimePickers;
import task.reminder.CalendarDate;
import task.reminder.ResultCallback;
import task.reminder.ViewUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.bratavio.taskagenda.R;
import com.bratavio.taskagenda.Activities.ApplicationImpl;
import com.bratavio.taskagenda.Activities.ContainerFragmentsActivity;
import com.bratavio.taskagenda.Activities.MainActivity;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import model.EventData;
import model.EventTime;

import app.events.EventDetailFragment;
import app.events.EventListFragment;

import model.Event;
import listeners.ClickListener;
import database.EventQueries;
import callbacks.PanelSlideListener;

/**
 * The PanelSlideListener callback, onSlide, moves the pending button down as a panel slides.
 */
public class WeekCalendarFragment extends Fragment implements PanelSlideListener {
    /**
     * Passed to ViewUtils.shade to tint today's grid column from the theme's primary colour.
     */
    private final int shadeAmount = 25;
    private final int shadeAmountPx = (int) LayoutHelper.toDp(shadeAmount);
    /**
     * Date used for every today test (column tint, header bold, time indicator, bold title).
     * refresh replaces it when the calendar day has changed, and it is saved and restored with the
     * instance state.
     */
    private CalendarDate today;
    /**
     * Mutated in place by week navigation and by clearTime, so any code that needs a different
     * date takes a copy first.
     */
    private CalendarDate selectedDate;
    private Context context;
    private View rootView;
    private TextView titleView;
    private View timeIndicator;
    private MaterialButton pendingButton;
    private FloatingActionButton addFab;
    private boolean isTablet;
    private ViewGroup weekGrid;
    /**
     * Built lazily by onEventsLoaded; null means the hour labels have not been created yet.
     */
    private List hourRows;
    private View placeholderView;

    private int buttonColor, doneRippleColor, rippleColor;
    /**
     * Kept so that cancelLoad can stop it before the next load starts.
     */
    private AsyncTask loadTask;
    /**
     * Null until isMondayFirst first reads the setting; the value is then reused.
     */
    Boolean mondayFirst;
    /**
     * buildHourRows runs from firstHour to hoursPerDay inclusive, so with 0 and 24 it makes 25
     * labels, the last one blank.
     */
    private final int firstHour = 0;
    private final int hoursPerDay = 24;
    /**
     * Carries the staggered event-view attaches. renderEvents clears all of its pending posts
     * before building a new set.
     */
    Handler handler = new Handler();

    /**
     * Records where the finger went down in a day column, in the column's HourSlot tag.
     * slotClickListener reads it when the click fires. Returning false leaves the event
     * unconsumed, so the click still happens.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            HourSlot tag = (HourSlot) v.getTag();
            tag.touchY = ViewUtils.roundToInt(event.getY());
            return false;
        }
    };

    /**
     * Puts the prebuilt hour labels into the hour column and scrolls so the current hour is at the
     * top.
     */
    private void populateHourColumn() {
        ViewGroup hourColumn = rootView.findViewById(R.id.hour_slots);
        hourColumn.removeAllViews();
        for (View hourRow : (List<View>)hourRows) {
            hourColumn.addView(hourRow);
        }
        ScrollView scroll = rootView.findViewById(R.id.calendar_scrollbar);
        // Posted so that the scroll runs after layout. The activity check skips it when the
        // fragment has been detached in the meantime.
        scroll.post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null)
                    return;
                // The scroll uses the same minute-based offset as the labels: at 14:xx it scrolls
                // to dpToPx(toDp(840)), the top of the 14:00 label.
                float offsetInDp = LayoutHelper.toDp(new CalendarDate().getHourOfDay() * 60);
                scroll.scrollTo(0, ViewUtils.dpToPx(offsetInDp));
            }
        });
    }

    /**
     * Clears and restyles every column, builds one view per placed event, groups the views by
     * column, then attaches them through the handler.
     */
    private void renderEvents(List events) {
        // Without this, attaches still pending from an earlier render could add old event views
        // after styleDayColumns has emptied the columns.
        handler.removeCallbacksAndMessages(null);
        styleDayColumns();

        Set daysWithEvents = new HashSet(7);
        LayoutHelper layout = new LayoutHelper();
        // LayoutHelper decides each event's day and position. This method only maps the day to a
        // column and attaches the result.
        List eventPlacements = layout.placeEvents(events);
        // Insertion order is kept, so columns are attached in the order their first event appears
        // in the placement list.
        Map columns = new LinkedHashMap(7);
        for (EventPlacement eventPlacement : (List<EventPlacement>)eventPlacements) {
            Event event = eventPlacement.event;
            // Converts the Calendar weekday of the placement into this grid's column index, which
            // depends on the week-start setting.
            int day = columnFor(eventPlacement.day);
            daysWithEvents.add(day);
            ViewGroup dayColumn = (ViewGroup) weekGrid.getChildAt(day);
            // The view is created now but is only added to dayColumn later, by a handler post.
            View ev = layout.createEventView(context, eventPlacement, dayColumn, firstHour);
            ev.setTag(event);
            ev.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Flashes the tapped event in its type colour, then opens the detail screen
                    // with the event written into a Bundle.
                    highlightSlot(v, event.getType().getColor());
                    Bundle args = Event.writeToBundle(event, new Bundle());
                    ContainerFragmentsActivity.startFragmentActivity(getActivity(), EventDetailFragment.class.getName(), args);
                }
            });

            // Creates the column's list the first time that column is seen.
            List eventsForDay = (List) columns.computeIfAbsent(day, (Function<Integer, List>) day1 -> createEventList(day1));
            eventsForDay.add(ev);
        }

        // Event views are attached one after another, 5 ms apart
        long taskDelay = 0;
        // taskDelay keeps counting across columns. With three events in column 0 and two in column
        // 4, the delays are 0, 5, 10, 15 and 20 ms.
        for (Map.Entry e : ((Set<Map.Entry>)columns.entrySet())) {
            Integer day = (Integer) e.getKey();
            List eventsForDay = (List) e.getValue();
            ViewGroup dayColumn = (ViewGroup) weekGrid.getChildAt(day);
            for (View view : (List<View>)eventsForDay) {
                handler.postDelayed(() -> attachView(dayColumn, view), taskDelay * 5);
                taskDelay++;
            }
        }
        // The header indicators are set at once, before any posted attach has run.
        highlightEventDays(daysWithEvents);
    }

    private static void attachView(ViewGroup dayColumn, View view) {
        dayColumn.addView(view);
    }

    /**
     * The day argument is not used; the signature only fits the mapping function passed to
     * computeIfAbsent.
     */
    private static List createEventList(Integer day) {
        return new ArrayList();
    }

    /**
     * Resets each grid column for a new render: removes its children, sets the click and touch
     * listeners, and gives it a fresh HourSlot tag. The today column gets the shaded primary
     * colour; other columns alternate, so column 0 gets calendar_slot and column 1 gets
     * calendar_odd_slot.
     */
    private void styleDayColumns() {
        int todayBg = ViewUtils.shade(MainActivity.getThemeSettings(context).getPrimaryColor(), shadeAmount);
        int count = weekGrid.getChildCount();
        for (int i = 0; i < count; i++) {
            ViewGroup dayColumn = (ViewGroup) weekGrid.getChildAt(i);
            dayColumn.removeAllViews();
            dayColumn.setOnClickListener(slotClickListener);
            dayColumn.setOnTouchListener(touchListener);
            // A new tag resets touchY to 0, so a click with no recorded touch maps to hour 0.
            dayColumn.setTag(new HourSlot(i));
            // A column counts as today when its date, selectedDate moved forward i days, is today.
            if (today.compareDate(new CalendarDate(selectedDate.getTimeInMillis()).addDays(i)) == 0) {
                dayColumn.setBackgroundColor(todayBg);
                continue;
            }
            int colorEven = context.getResources().getColor(R.color.calendar_slot);
            int colorOdd = context.getResources().getColor(R.color.calendar_odd_slot);
            dayColumn.setBackgroundColor(i % 2 == 0 ? colorEven : colorOdd);
        }
    }

    private void updateTimeIndicator() {
        // Hidden first, so that it stays hidden for weeks that do not contain today.
        timeIndicator.setVisibility(View.GONE);
        if (!isInCurrentWeek())
            return;
        final CalendarDate now = new CalendarDate();
        // The column comes from the current weekday, not from a date difference. The check above
        // makes sure that weekday's column shows today.
        final ViewGroup todayColumn = (ViewGroup) weekGrid.getChildAt(columnFor(now.getDayOfWeek()));
        // Posted, so it runs after the synchronous renderEvents call in onEventsLoaded has cleared
        // this column. Otherwise the indicator would be removed again.
        todayColumn.post(new Runnable() {
            public void run() {
                if (getActivity() == null)
                    return;
                final float diameter = context.getResources().getDimension(R.dimen.current_time_diameter);
                // Lifts the indicator by about 40% of its diameter, so that its marker lines up
                // with the current minute rather than hanging below it.
                final int pixelOffset = (int) (diameter * 0.4f - ViewUtils.dpToPx(LayoutHelper.toDp(0)));
                ViewGroup.MarginLayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) diameter);
                // The top margin is minutes since midnight, passed through the same scale as the
                // grid: at 9:30 it is dpToPx(toDp(570)) minus the lift.
                params.setMargins(0, ViewUtils.dpToPx(LayoutHelper.toDp(now.getHourOfDay() * 60 + now.getMinute())) - pixelOffset, 0, 0);
                // A View can have only one parent, and addView throws if the indicator is still
                // attached to the column used last time.
                ViewGroup parent = (ViewGroup) timeIndicator.getParent();
                if (parent != null)
                    parent.removeView(timeIndicator);
                timeIndicator.setLayoutParams(params);
                timeIndicator.setVisibility(View.VISIBLE);
                todayColumn.addView(timeIndicator);
            }
        });
    }

    /**
     * Counts the events not yet completed. With 3 the text is "3 " plus pending_events, with 1 it
     * uses pending_event, and with 0 the button shows all_done in the quieter white style.
     */
    private void updatePendingButton(List events) {
        // On tablets the pending button is hidden in onCreateView, so there is nothing to update.
        if (isTablet)
            return;

        int pendingCount = 0;
        for (Event event : (List<Event>)events) {
            if (!event.isCompleted())
                pendingCount++;
        }

        if (pendingCount > 0) {
            String pendingString = context.getString(pendingCount > 1 ? R.string.pending_events : R.string.pending_event);
            pendingButton.setText(String.format("%d " + pendingString, pendingCount));
            pendingButton.setTypeface(null, Typeface.BOLD);
            pendingButton.setTextColor(Color.WHITE);
            ButtonStyler.styleButton(pendingButton, buttonColor, rippleColor);
        } else {
            pendingButton.setText(context.getString(R.string.all_done));
            pendingButton.setTypeface(null, Typeface.NORMAL);
            pendingButton.setTextColor(context.getResources().getColor(R.color.textColorSecondary));
            ButtonStyler.styleButton(pendingButton, context.getResources().getColor(R.color.white), doneRippleColor);
        }
        // Posted so that the button has its laid-out size. Keeps its right edge at least limit
        // units away from the parent's right edge by shifting it left.
        pendingButton.post(new Runnable() {
            final int limit = 80;

            public void run() {
                if (getActivity() == null)
                    return;
                try {
                    // getX includes the translation, so it is reset first. Otherwise each call
                    // would measure from the previous shift and the shifts would add up.
                    pendingButton.setTranslationX(0);
                    float buttonX = pendingButton.getX();
                    float buttonWidth = pendingButton.getWidth();
                    ViewGroup parent = (ViewGroup) pendingButton.getParent();
                    float parentWidth = parent.getWidth();
                    // Example: parent 1080, x 900, width 150 gives 30. That is below 80, so the
                    // button is moved left by dpToPx(50).
                    int remainingDistance = ViewUtils.roundToInt(parentWidth - (buttonX + buttonWidth));
                    if (remainingDistance < limit) {
                        pendingButton.setTranslationX(-ViewUtils.dpToPx(limit - remainingDistance));
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * True when today lies between selectedDate and its copy adjusted by addDays(6), both
     * ends inclusive.
     */
    private boolean isInCurrentWeek() {
        // Copied so that addDays does not move selectedDate itself.
        CalendarDate weekEnd = new CalendarDate(selectedDate.getTimeInMillis());
        weekEnd.addDays(6);
        return today.compareDate(selectedDate) >= 0 && today.compareDate(weekEnd) <= 0;
    }

    /**
     * Called from highlightSlot's delayed post. The activity check skips the tint when the
     * fragment has been detached by then.
     */
    private void tintBackground(Drawable background, int color) {
        if (getActivity() == null)
            return;
        ViewUtils.tintDrawable(background, color);
    }

    /**
     * Starts a new load of the week that begins at selectedDate. doInBackground delegates to
     * loadInBackground, and onPostExecute hands the list to deliverEvents on the main thread.
     */
    private void loadEventsAsync() {
        loadTask = new AsyncTask() {
            protected List loadInBackground(Void... voids) {
                if (context == null)
                    return null;
                // The week key is built from midnight of the first shown day.
                selectedDate.clearTime();
                EventData weekStart = selectedDate.toEventData();
                // A task already cancelled skips the query and returns null, which deliverEvents
                // ignores.
                if (!isCancelled())
                    return EventQueries.loadForWeek(context, weekStart);
                else
                    return null;
            }

            @Override
            protected Object doInBackground(Object[] params) {
                return loadInBackground((Void[]) params);
            }

            @Override
            protected void onPostExecute(Object o) {
                deliverEvents((List) o);
            }

            protected void deliverEvents(List events) {
                super.onPostExecute(events);
                Activity activity = getActivity();
                // Nothing is touched once the fragment has been detached or its activity is
                // finishing, because the views and context may no longer be usable.
                if (activity == null || activity.isFinishing())
                    return;
                if (isCancelled())
                    return;
                if (events == null)
                    return;
                // The title and the side panel are updated before the grid, so they appear even
                // while event views are still being attached one by one.
                updateTitle();
                showTabletEventPanel();
                updatePendingButton(events);
                onEventsLoaded(events);
            }
        };
        loadTask.execute(new Void[0]);
    }

    /**
     * Clears the time on selectedDate before formatting, and bolds the title only when the shown
     * week holds today.
     */
    private void updateTitle() {
        selectedDate.clearTime();
        titleView.setText(DateFormatter.format(context, selectedDate));
        titleView.setTypeface(null, isInCurrentWeek() ? Typeface.BOLD : Typeface.NORMAL);
    }

    /**
     * On tablets, replaces the child fragment in event_list with a new EventListFragment for the
     * shown week on every load. The args are those of the pending button plus the tablet flag.
     */
    private void showTabletEventPanel() {
        if (!isTablet)
            return;
        Bundle args = createEventArgs();
        args.putBoolean("EVENTOS_TABLET", true);
        Fragment fragment = new EventListFragment();
        fragment.setArguments(args);
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.replace(R.id.event_list, fragment);
        ft.commit();
    }

    /**
     * Column indices in days match those from columnFor in renderEvents, so header cell i marks
     * grid column i.
     */
    private void highlightEventDays(Set days) {
        ViewGroup headerRow = rootView.findViewById(R.id.row_day_of_week);
        int defaultColor = context.getResources().getColor(R.color.calendar_slot);
        int primaryColor = MainActivity.getThemeSettings(context).getPrimaryColor();
        for (int day = 0; day < 7; day++) {
            ViewGroup dayColumn = (ViewGroup) headerRow.getChildAt(day);
            View ind = dayColumn.findViewById(R.id.has_events_indicator);
            ind.setBackgroundColor(days.contains(day) ? primaryColor : defaultColor);
        }
    }

    /**
     * The day header is restyled at once; the title, the panel and the grid change only when the
     * new load delivers.
     */
    private void reload() {
        cancelLoad();
        styleDaySelector();
        loadEventsAsync();
    }

    /**
     * cancel(true) also asks the worker thread to be interrupted. The task's own isCancelled
     * checks drop its result.
     */
    private void cancelLoad() {
        if (loadTask != null) {
            loadTask.cancel(true);
        }
    }

    /**
     * Builds the 25 hour labels, hours 0 to 24. Each label is pinned to the top with a margin of
     * hour times 60 minutes, so hour 3 sits at dpToPx(toDp(180)). Label 24 is blank and marks the
     * end of the day.
     */
    private void buildHourRows() {
        hourRows = new ArrayList(hoursPerDay + 6);
        for (int i = firstHour; i <= hoursPerDay; i++) {
            ViewGroup hourLabel = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.hour_label, null);
            ((TextView) hourLabel.getChildAt(0)).setText(i == hoursPerDay ? "" : DateFormats.formatHour(context, i));
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            final float offsetDp = LayoutHelper.toDp(i * 60);
            params.setMargins(0, ViewUtils.dpToPx(offsetDp), 0, 0);
            hourLabel.setLayoutParams(params);
            hourRows.add(hourLabel);
        }
    }

    /**
     * Walks seven days from a copy of selectedDate to fill the header: day of month, weekday
     * symbol, and Sunday in the danger colour. Only today's cell gets the rounded state
     * background, shaded 45 normally and 120 when pressed. The other cells get the theme's
     * selectable background. Each cell's tag holds its index for dayClickListener.
     */
    private void styleDaySelector() {
        ViewGroup header = rootView.findViewById(R.id.row_day_of_week);
        CalendarDate day = new CalendarDate(selectedDate.getTimeInMillis());
        day.clearTime();
        int defaultDayTextColor = context.getResources().getColor(R.color.textColorSecondary);
        int primaryColor = MainActivity.getThemeSettings(context).getPrimaryColor();
        int dangerColor = context.getResources().getColor(R.color.textColorDanger);
        int dayBg = ViewUtils.shade(primaryColor, 45);
        // mutate gives this drawable its own state, so setColor does not change other users of the
        // rounded_rectangle resource.
        GradientDrawable selectedBackground = (GradientDrawable) context.getResources().getDrawable(R.drawable.rounded_rectangle).mutate();
        selectedBackground.setColor(dayBg);
        GradientDrawable pressedBackground = (GradientDrawable) context.getResources().getDrawable(R.drawable.rounded_rectangle).mutate();
        pressedBackground.setColor(ViewUtils.shade(primaryColor, 120));
        // A single instance is enough, because the seven dates differ and so at most one of them
        // equals today.
        DrawableContainer background = ViewUtils.stateDrawable(selectedBackground, pressedBackground);
        background.setExitFadeDuration(100);
        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        for (int index = 0; index < 7; index++, day.nextDay()) {
            final int dayOfMonth = day.getDayOfMonth();
            ViewGroup dayColumn = (ViewGroup) header.getChildAt(index);
            dayColumn.setOnClickListener(dayClickListener);
            dayColumn.setTag(index);
            TextView dayNumber = dayColumn.findViewById(R.id.datePart1);
            TextView dayName = dayColumn.findViewById(R.id.datePart2);
            dayNumber.setText(String.valueOf(dayOfMonth));
            // The weekday label comes from the column index and the week-start setting, not from
            // the date shown above it.
            dayName.setText(dayNameOf(dayOfWeekAt(index)));
            int textColor = dayOfWeekAt(index) == Calendar.SUNDAY ? dangerColor : defaultDayTextColor;
            dayNumber.setTextColor(textColor);
            dayName.setTextColor(textColor);
            if (today.compareDate(day) == 0) {
                dayNumber.setTypeface(null, Typeface.BOLD);
                dayName.setTypeface(null, Typeface.BOLD);
                dayColumn.setBackground(background);
            } else {
                dayNumber.setTypeface(null, Typeface.NORMAL);
                dayName.setTypeface(null, Typeface.NORMAL);
                dayColumn.setBackgroundResource(outValue.resourceId);
            }
        }
    }

    /**
     * The time indicator is set up before renderEvents. Its posted work then runs after the
     * columns are cleared, as noted in updateTimeIndicator.
     */
    private void onEventsLoaded(List events) {
        if (hourRows == null) {
            buildHourRows();
            populateHourColumn();
        }
        updateTimeIndicator();
        renderEvents(events);
    }

    /**
     * Shared by the pending button and the tablet panel. Both receive selectedDate's event key and
     * the same fixed type value.
     */
    private Bundle createEventArgs() {
        Bundle args = new Bundle();
        args.putString("EveData", selectedDate.toEventData().toKey());
        args.putInt("TIPO_EVENTO", 2);
        return args;
    }

    /**
     * Maps a column to a Calendar weekday. With Monday first, index 0 gives MONDAY (2) and index 6
     * gives SUNDAY (1). With Sunday first, index 0 gives SUNDAY (1) and index 6 gives SATURDAY
     * (7).
     */
    private int dayOfWeekAt(int index) {
        if (isMondayFirst())
            return index == 6 ? Calendar.SUNDAY : index + Calendar.MONDAY;
        return index + Calendar.SUNDAY;
    }

    /**
     * Values outside the seven Calendar weekday constants fall through to null.
     */
    private String dayNameOf(int dayOfWeek) {
        switch (dayOfWeek) {
            case Calendar.SUNDAY:
                return context.getString(R.string.sunday_symbol);
            case Calendar.MONDAY:
                return context.getString(R.string.monday_symbol);
            case Calendar.TUESDAY:
                return context.getString(R.string.tuesday_symbol);
            case Calendar.WEDNESDAY:
                return context.getString(R.string.wednesday_symbol);
            case Calendar.THURSDAY:
                return context.getString(R.string.thursday_symbol);
            case Calendar.FRIDAY:
                return context.getString(R.string.friday_symbol);
            case Calendar.SATURDAY:
                return context.getString(R.string.saturday_symbol);
        }
        return null;
    }

    /**
     * The inverse of dayOfWeekAt. With Monday first, SUNDAY gives 6 and WEDNESDAY (4) gives 2.
     * With Sunday first, WEDNESDAY gives 3.
     */
    private int columnFor(int dayOfWeek) {
        if (isMondayFirst())
            return dayOfWeek == Calendar.SUNDAY ? 6 : dayOfWeek - Calendar.MONDAY;
        return dayOfWeek - Calendar.SUNDAY;
    }

    private boolean isMondayFirst() {
        if (mondayFirst == null)
            mondayFirst = ApplicationImpl.getInstance().getSettingsStore().isWeekStartMonday(context);
        return mondayFirst;
    }

    /**
     * Tints the view's own background with a blend of a strongly shaded type colour and the
     * highlighted slot colour. After 200 ms, tintBackground sets it back to the plain type colour.
     */
    private void highlightSlot(View slot, int color) {
        Drawable slotBackground = slot.getBackground();
        int shadedHighlightColor = ViewUtils.shade(color, 180);
        int originalSlotColor = context.getResources().getColor(R.color.calendar_slot_highlighted);
        int blendedSlotColor = ColorUtils.blend(shadedHighlightColor, originalSlotColor);
        ViewUtils.tintDrawable(slotBackground, blendedSlotColor);
        slot.postDelayed(() -> WeekCalendarFragment.this.tintBackground(slotBackground, color), 200);
    }

    /**
     * Opens the add dialog for the hour that was touched. A one-hour marker tinted in the accent
     * colour is added at that hour, and it is removed again when an option is picked or the dialog
     * is cancelled.
     */
    private View.OnClickListener slotClickListener = new ClickListener() {
        @Override
        public void handleClick(View view) {
            final ViewGroup dayColumn = (ViewGroup) view;
            final HourSlot hourSlot = (HourSlot) dayColumn.getTag();
            final View chosen = LayoutInflater.from(context).inflate(R.layout.chosen_time, dayColumn, false);
            chosen.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(LayoutHelper.toDp(60))));
            dayColumn.addView(chosen);
            // With hour 10 the marker is placed at dpToPx(toDp(600)), which matches the hour
            // labels.
            chosen.setY(ViewUtils.dpToPx(LayoutHelper.toDp(hourSlot.hourOfDay() * 60)));
            Drawable slotBackground = chosen.getBackground();
            slotBackground.setColorFilter(ViewUtils.getAccentColor(context), PorterDuff.Mode.SRC_ATOP);
            chosen.setBackgroundDrawable(slotBackground);
            // The tapped date is the first shown day, at midnight, plus the column index.
            final CalendarDate chosenDay = new CalendarDate(selectedDate.toEventData());
            chosenDay.clearTime();
            chosenDay.addDays(hourSlot.column);
            // A new event starts on the whole hour, so minute 0.
            final EventTime time = new EventTime(hourSlot.hourOfDay(), 0);
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(dayColumn.getContext());
                // The title holds the weekday symbol, the day of the month and the hour formatted
                // with ":".
                String title = String.format("%s, %d - %s", dayNameOf(chosenDay.getDayOfWeek()), chosenDay.getDayOfMonth(), DateFormats.formatTime(context, time, ":"));
                builder.setTitle(title);
                String[] options = context.getResources().getStringArray(R.array.add_event_options);
                builder.setItems(options, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                Event event = new Event();
                                event.setTime(time);
                                event.setData(chosenDay.toEventData());
                                // Option 0 opens a new event with this date and time. Option 1
                                // opens the list of this day's events.
                                EventActions.openEvent(getActivity(), event);
                                break;
                            case 1:
                                EventActions.openDayEvents(getActivity(), chosenDay.toEventData());
                                break;
                        }
                        // Runs for every option index, so the marker goes away whichever item is
                        // chosen.
                        dayColumn.removeView(chosen);
                    }
                });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        dayColumn.removeView(chosen);
                    }
                });
                builder.show();
            } catch (NumberFormatException e) {
            }
        }
    };

    /**
     * A header tap opens the event list for that column's date. styleDaySelector stores the column
     * index in the tag.
     */
    private View.OnClickListener dayClickListener = new ClickListener() {
        @Override
        public void handleClick(View v) {
            int columnIndex = (int) v.getTag();
            CalendarDate nextDate = new CalendarDate(selectedDate.toEventData());
            nextDate.clearTime();
            nextDate.addDays(columnIndex);
            EventActions.openDayEvents(getActivity(), nextDate.toEventData());
        }
    };

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both values are read back in onCreateView under the same keys.
        outState.putLong("DATA", selectedDate.getTimeInMillis());
        outState.putLong("DATA_ATUAL", today.getTimeInMillis());
    }

    @Override
    public void onResume() {
        // refresh runs before the superclass call.
        refresh();
        super.onResume();
    }

    /**
     * Only a change of calendar day moves the view back to the current week. A week browsed away
     * from is kept across resumes on the same day.
     */
    @Override
    public void refresh() {
        CalendarDate newDate = new CalendarDate();
        if (newDate.compareDate(today) != 0) {
            selectedDate.resetToCurrentWeek();
            today = newDate;
        }
        reload();
        // reload only starts the task. updatePendingButton reads these colours later on the main
        // thread, after this method has returned.
        buttonColor = ViewUtils.getAccentColor(context);
        doneRippleColor = context.getResources().getColor(R.color.main_bg);
        rippleColor = context.getResources().getColor(R.color.main_bg_darker);
        // The add button is styled here, on each refresh, with the colours just read.
        ButtonStyler.styleFab(addFab, buttonColor, rippleColor);
    }

    /**
     * Moves the pending button down by percent of its own height, so 0.5 shifts it by half its
     * height.
     */
    @Override
    public void onSlide(float percent) {
        if (pendingButton != null)
            pendingButton.setTranslationY(percent * pendingButton.getHeight());
    }

    /**
     * Sets up dates, views and listeners. No data is loaded here; onResume's refresh does that.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        rootView = inflater.inflate(R.layout.fragment_calendar_week, container, false);
        weekGrid = rootView.findViewById(R.id.event_slots);
        // Minutes in a day, on the same scale as the hour labels and event positions, so the grid
        // is tall enough for hour 24.
        int weekHeight = 24 * 60;
        weekGrid.setMinimumHeight(ViewUtils.dpToPx(LayoutHelper.toDp(weekHeight)));
        today = new CalendarDate();
        selectedDate = new CalendarDate(today.getTimeInMillis());
        // The grid's first column is the first day of the week that holds today.
        selectedDate.resetToCurrentWeek();
        // Restored values replace the defaults. If the saved today is an earlier day, refresh then
        // jumps to the current week.
        if (savedInstanceState != null) {
            selectedDate.setTimeInMillis(savedInstanceState.getLong("DATA"));
            today.setTimeInMillis(savedInstanceState.getLong("DATA_ATUAL"));
        }
        // The tablet layout is recognised by the event_list container being present in the
        // inflated view.
        isTablet = rootView.findViewById(R.id.event_list) != null;
        placeholderView = rootView.findViewById(R.id.placeholder);
        titleView = rootView.findViewById(R.id.calendar_week);
        timeIndicator = rootView.findViewById(R.id.time_indicator);
        pendingButton = rootView.findViewById(R.id.add_event);
        addFab = rootView.findViewById(R.id.fab);
        // Moves the shown week back by one, then reloads.
        rootView.findViewById(R.id.previous_month).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                selectedDate.previousWeek();
                reload();
            }
        });
        titleView.setOnClickListener(new ClickListener() {
            @Override
            public void handleClick(View v) {
                selectedDate.resetToCurrentWeek();
                // The week is the one holding now and today is now, so the today highlight and
                // current-week checks follow.
                today = new CalendarDate();
                reload();
            }
        });
        // Moves the shown week forward by one, then reloads.
        rootView.findViewById(R.id.next_month).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                selectedDate.nextWeek();
                reload();
            }
        });
        // On tablets the week's list sits in the side panel, so the pending button and the add
        // button are hidden.
        if (isTablet) {
            pendingButton.setVisibility(View.GONE);
            addFab.hide();
        } else {
            pendingButton.setOnClickListener(new ClickListener() {
                @Override
                public void handleClick(View v) {
                    selectedDate.clearTime();
                    Bundle bundle = createEventArgs();
                    ContainerFragmentsActivity.startFragmentActivity(getActivity(), EventListFragment.class.getName(), bundle);
                }
            });
        }
        // Offers three ways to start a new event. Option 0 uses now, option 1 uses this time
        // tomorrow, and option 2 asks for a date and then a time.
        addFab.setOnClickListener(new ClickListener() {
            @Override
            public void handleClick(View v) {
                AlertDialog.Builder b = new AlertDialog.Builder(context);
                String[] options = new String[]{
                        context.getString(R.string.quick_add_event),
                        context.getString(R.string.add_event_with_date),
                        context.getString(R.string.add_event_with_date_and_time),
                };
                b.setItems(options, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        final CalendarDate givenDate = new CalendarDate();
                        switch (which) {
                            case 0:
                                break;
                            case 1:
                                givenDate.addDays(1);
                                break;
                            case 2:
                                ResultCallback rc = new ResultCallback() {
                                    @Override
                                    public void onResult(Object result) {
                                        // The picked time goes with the picked date.
                                        CalendarDate chosen = (CalendarDate) result;
                                        Event event = new Event();
                                        event.setData(chosen.toEventData());
                                        event.setTime(new EventTime(chosen.getHourOfDay(), chosen.getMinute()));
                                        EventActions.openEvent(getActivity(), event);
                                    }
                                };
                                // Returns here, so openEventFor is not called: the picker callback
                                // opens the event, with date and time, once the user has picked
                                // both.
                                DateTimePickers.showDateThenTime(context, givenDate, rc);
                                return;
                            default:
                                return;
                        }
                        // Options 0 and 1 reach this point and open an event that has a date but
                        // no time set.
                        openEventFor(givenDate);
                    }

                    private void openEventFor(CalendarDate chosen) {
                        Event event = new Event();
                        event.setData(chosen.toEventData());
                        EventActions.openEvent(getActivity(), event);
                    }
                }).show();
            }
        });
        return rootView;
    }

    /**
     * Tag on each grid column: its column index and the last touch Y in pixels, which
     * touchListener writes and slotClickListener reads.
     */
    private class HourSlot {
        public HourSlot(int column) {
            this.column = column;
        }

        int column;
        int touchY;

        // Hour row under the last touch position inside the column
        public int hourOfDay() {
            // The row height is one hour on the grid scale, H. A touch at 5.5H gives hour 5. A
            // touch at or below the 24-hour line is mapped to hour 0.
            int h = touchY / ViewUtils.dpToPx(LayoutHelper.toDp(60));
            return h >= 24 ? 0 : h;
        }
    }
}
