package task.reminder;

import com.bratavio.taskagenda.Activities.ApplicationImpl;

import java.util.Calendar;

import model.EventData;

/**
 * A date and time of day in local time, on java.util.Calendar. Months count from 0 and days of the
 * week follow Calendar (SUNDAY is 1); weeks start on the day set in the preferences. compareTo
 * compares instants.
 */
public class CalendarDate implements Comparable<CalendarDate> {
    private final Calendar calendar = Calendar.getInstance();

    public CalendarDate() {
        calendar.setFirstDayOfWeek(firstDayOfWeek());
    }

    public CalendarDate(long millis) {
        this();
        calendar.setTimeInMillis(millis);
    }

    /**
     * The start of the given day.
     */
    public CalendarDate(EventData data) {
        this(data.toMillis());
    }

    private static int firstDayOfWeek() {
        ApplicationImpl app = ApplicationImpl.getInstance();
        if (app == null) {
            return Calendar.getInstance().getFirstDayOfWeek();
        }
        return app.getSettingsStore().isWeekStartMonday(app) ? Calendar.MONDAY : Calendar.SUNDAY;
    }

    public EventData toEventData() {
        return new EventData(getYear(), getMonth() + 1, getDayOfMonth());
    }

    public long getTimeInMillis() {
        return calendar.getTimeInMillis();
    }

    public void setTimeInMillis(long millis) {
        calendar.setTimeInMillis(millis);
    }

    public int getYear() {
        return calendar.get(Calendar.YEAR);
    }

    public int getMonth() {
        return calendar.get(Calendar.MONTH);
    }

    public int getDayOfMonth() {
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    public int getDayOfWeek() {
        return calendar.get(Calendar.DAY_OF_WEEK);
    }

    public int getWeekOfYear() {
        return calendar.get(Calendar.WEEK_OF_YEAR);
    }

    public int getHourOfDay() {
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    public void setHourOfDay(int hour) {
        calendar.set(Calendar.HOUR_OF_DAY, hour);
    }

    public int getMinute() {
        return calendar.get(Calendar.MINUTE);
    }

    /**
     * Sets the minute on the minute: seconds and milliseconds go to 0.
     */
    public void setMinute(int minute) {
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    /**
     * Sets the day and keeps the time of day. The month counts from 0.
     */
    public void setDate(int year, int month, int dayOfMonth) {
        calendar.set(year, month, dayOfMonth);
    }

    public void setDate(EventData data) {
        setDate(data.getYear(), data.getMonth() - 1, data.getDay());
    }

    public CalendarDate addMinutes(int minutes) {
        calendar.add(Calendar.MINUTE, minutes);
        return this;
    }

    public CalendarDate addDays(int days) {
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return this;
    }

    public CalendarDate addYears(int years) {
        calendar.add(Calendar.YEAR, years);
        return this;
    }

    public void nextDay() {
        addDays(1);
    }

    public void nextWeek() {
        addDays(7);
    }

    public void previousWeek() {
        addDays(-7);
    }

    public void clearTime() {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    /**
     * The first day of the week set in the preferences, as Calendar.SUNDAY or Calendar.MONDAY.
     */
    public int getFirstDayOfWeek() {
        return calendar.getFirstDayOfWeek();
    }

    /**
     * Moves back to the first day of its week, keeping the time of day.
     */
    public CalendarDate toWeekStart() {
        while (getDayOfWeek() != calendar.getFirstDayOfWeek()) {
            addDays(-1);
        }
        return this;
    }

    /**
     * Moves to the first day of the current week, at the start of the day.
     */
    public void resetToCurrentWeek() {
        calendar.setTimeInMillis(System.currentTimeMillis());
        clearTime();
        toWeekStart();
    }

    /**
     * Compares the days only, whatever the time.
     */
    public int compareDate(CalendarDate other) {
        return toEventData().compareTo(other.toEventData());
    }

    /**
     * Compares the times of day only, whatever the day.
     */
    public int compareTime(CalendarDate other) {
        return Long.compare(timeOfDay(), other.timeOfDay());
    }

    private long timeOfDay() {
        return ((calendar.get(Calendar.HOUR_OF_DAY) * 60L + calendar.get(Calendar.MINUTE)) * 60
                + calendar.get(Calendar.SECOND)) * 1000 + calendar.get(Calendar.MILLISECOND);
    }

    @Override
    public int compareTo(CalendarDate other) {
        return Long.compare(getTimeInMillis(), other.getTimeInMillis());
    }
}
