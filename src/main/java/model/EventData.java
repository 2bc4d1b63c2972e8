package model;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Locale;

/**
 * A calendar day without time. Its key is "yyyy-MM-dd", the text stored in EveData, RecDataFim and
 * EvdDataReferencia and carried by the "EveData" arguments; keys sort in date order. Months count
 * from 1.
 */
public class EventData implements Serializable, Comparable<EventData> {
    private int year;
    private int month;
    private int day;

    public EventData(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public EventData(String key) {
        String[] parts = key.trim().split("-");
        this.year = Integer.parseInt(parts[0]);
        this.month = Integer.parseInt(parts[1]);
        this.day = Integer.parseInt(parts[2]);
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public String toKey() {
        return String.format(Locale.US, "%04d-%02d-%02d", year, month, day);
    }

    /**
     * The start of the day, in local time.
     */
    public long toMillis() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, day);
        return calendar.getTimeInMillis();
    }

    @Override
    public int compareTo(EventData other) {
        return toKey().compareTo(other.toKey());
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof EventData)) {
            return false;
        }
        EventData other = (EventData) obj;
        return year == other.year && month == other.month && day == other.day;
    }

    @Override
    public int hashCode() {
        return (year * 13 + month) * 32 + day;
    }
}
