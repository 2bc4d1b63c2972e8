package calendar;

import model.Event;

/**
 * Where the week calendar draws one event: its weekday column, its span in minutes since midnight,
 * and its lane among the events of that day it overlaps.
 */
public class EventPlacement {
    final Event event;
    /**
     * Day of the week, as Calendar.SUNDAY to Calendar.SATURDAY.
     */
    final int day;
    final int startMinute;
    final int endMinute;
    int lane;
    int laneCount = 1;

    EventPlacement(Event event, int day, int startMinute, int endMinute) {
        this.event = event;
        this.day = day;
        this.startMinute = startMinute;
        this.endMinute = endMinute;
    }
}
