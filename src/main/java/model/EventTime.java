/*
 * Holds an hour and minute read from or written to the two-digit "HH:mm" key; neither constructor
 * checks ranges, so isValid reports whether they fit a clock.
 */
package model;

import java.io.Serializable;
import java.util.Locale;

/**
 * A time of day, stored in EveHora and EveHoraFim as "HH:mm".
 */
public class EventTime implements Serializable, Comparable<EventTime> {
    private int hour;
    private int minute;

    public EventTime(int hour, int minute) {
        this.hour = hour;
        this.minute = minute;
    }

    /**
     * Trims, then splits on the colon, so " 9:05" gives hour 9, minute 5.
     */
    public EventTime(String key) {
        String[] parts = key.trim().split(":");
        this.hour = Integer.parseInt(parts[0]);
        this.minute = Integer.parseInt(parts[1]);
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    public boolean isValid() {
        return hour >= 0 && hour < 24 && minute >= 0 && minute < 60;
    }

    public String toKey() {
        return String.format(Locale.US, "%02d:%02d", hour, minute);
    }

    @Override
    public int compareTo(EventTime other) {
        // Compares minutes since midnight: 14:30 (870) against 09:15 (555) gives 315, positive
        // meaning later.
        return (hour * 60 + minute) - (other.hour * 60 + other.minute);
    }
}
