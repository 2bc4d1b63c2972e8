package calendar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bratavio.taskagenda.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import model.Event;
import model.EventTime;
import task.reminder.CalendarDate;
import task.reminder.ColorUtils;
import task.reminder.ViewUtils;

/**
 * Lays events out on the week calendar's grid: one minute of the day is one unit of height, so an
 * hour is toDp(60) tall. Events of one day that overlap in time share the column side by side.
 */
public class LayoutHelper {

    private static final float dpPerMinute = 1f;
    /**
     * Events with no end time, or none after their start, are drawn one hour long.
     */
    private static final int defaultDuration = 60;

    public static float toDp(float minutes) {
        return minutes * dpPerMinute;
    }

    /**
     * One placement per event, with its day from the event's date; an event with no time sits at
     * the start of its day.
     */
    public List placeEvents(List events) {
        List<EventPlacement> placements = new ArrayList<>();
        for (Event event : (List<Event>) events) {
            int day = new CalendarDate(event.getData()).getDayOfWeek();
            EventTime time = event.getTime();
            int start = time == null ? 0 : time.getHour() * 60 + time.getMinute();
            EventTime endTime = event.getEndTime();
            int end = endTime == null ? 0 : endTime.getHour() * 60 + endTime.getMinute();
            if (end <= start)
                end = Math.min(start + defaultDuration, 24 * 60);
            placements.add(new EventPlacement(event, day, start, end));
        }
        Collections.sort(placements, (a, b) -> a.day != b.day ? a.day - b.day : a.startMinute - b.startMinute);
        assignLanes(placements);
        return placements;
    }

    /**
     * Walks each day's events by start time, building groups of events that overlap one another.
     * Each event takes the first lane free at its start, and every event of a group gets the
     * group's lane count.
     */
    private static void assignLanes(List<EventPlacement> placements) {
        List<EventPlacement> group = new ArrayList<>();
        List<Integer> laneEnds = new ArrayList<>();
        int groupEnd = -1;
        int groupDay = -1;
        for (EventPlacement placement : placements) {
            if (placement.day != groupDay || placement.startMinute >= groupEnd) {
                closeGroup(group, laneEnds.size());
                laneEnds.clear();
                groupDay = placement.day;
                groupEnd = -1;
            }
            int lane = 0;
            while (lane < laneEnds.size() && laneEnds.get(lane) > placement.startMinute)
                lane++;
            if (lane == laneEnds.size())
                laneEnds.add(placement.endMinute);
            else
                laneEnds.set(lane, placement.endMinute);
            placement.lane = lane;
            group.add(placement);
            groupEnd = Math.max(groupEnd, placement.endMinute);
        }
        closeGroup(group, laneEnds.size());
    }

    private static void closeGroup(List<EventPlacement> group, int laneCount) {
        for (EventPlacement placement : group)
            placement.laneCount = laneCount;
        group.clear();
    }

    /**
     * A box with the event's title in its type's colour, at its time in the column and in its lane.
     * firstHour is the hour drawn at the top of the column.
     */
    public View createEventView(Context context, EventPlacement placement, ViewGroup dayColumn, int firstHour) {
        int color = placement.event.getType() == null ? ViewUtils.getPrimaryColor(context) : placement.event.getType().getColor();
        TextView view = new TextView(context);
        view.setText(placement.event.getTitle());
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        view.setTextColor(ColorUtils.isDark(color) ? Color.WHITE : Color.BLACK);
        view.setGravity(Gravity.TOP | Gravity.START);
        view.setPadding(ViewUtils.dpToPx(2), 0, ViewUtils.dpToPx(2), 0);
        Drawable background = context.getResources().getDrawable(R.drawable.rounded_rectangle).mutate();
        ViewUtils.tintDrawable(background, color);
        view.setBackground(background);

        int laneWidth = dayColumn.getWidth() / placement.laneCount;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                placement.laneCount == 1 ? ViewGroup.LayoutParams.MATCH_PARENT : laneWidth,
                ViewUtils.dpToPx(toDp(placement.endMinute - placement.startMinute)));
        params.leftMargin = laneWidth * placement.lane;
        params.topMargin = ViewUtils.dpToPx(toDp(placement.startMinute - firstHour * 60));
        view.setLayoutParams(params);
        return view;
    }
}
