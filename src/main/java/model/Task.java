package model;

import java.io.Serializable;

/**
 * The recurrence of an event, a row of EventoRecorrente. The kind says what the interval counts;
 * weekdays (weekly only) lists Calendar.DAY_OF_WEEK numbers separated by commas, as "2,4,6". The
 * date is the last day the event may occur, and the count caps the number of occurrences; either
 * may be null for no limit.
 */
public class Task implements Serializable {
    public static final int KIND_DAILY = 1;
    public static final int KIND_WEEKLY = 2;
    public static final int KIND_MONTHLY = 3;
    public static final int KIND_YEARLY = 4;

    private String id;
    private int kind = KIND_DAILY;
    private int interval = 1;
    private String weekdays;
    private EventData data;
    private Integer count;
    private String eventId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public String getWeekdays() {
        return weekdays;
    }

    public void setWeekdays(String weekdays) {
        this.weekdays = weekdays;
    }

    public EventData getData() {
        return data;
    }

    public void setData(EventData data) {
        this.data = data;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }
}
