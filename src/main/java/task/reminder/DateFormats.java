package task.reminder;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Locale;

import model.EventTime;

/**
 * Times of day in the device's clock format: "14:05" (or "14h05" with that separator) in 24-hour
 * format, "2:05 PM" in 12-hour format.
 */
public abstract class DateFormats {

    public static boolean is24HourFormat(Context context) {
        return DateFormat.is24HourFormat(context);
    }

    public static String formatTime(Context context, int hourOfDay, int minute, String separator) {
        if (is24HourFormat(context))
            return String.format(Locale.US, "%02d%s%02d", hourOfDay, separator, minute);
        return String.format(Locale.US, "%d%s%02d %s", hour12(hourOfDay), separator, minute, hourOfDay < 12 ? "AM" : "PM");
    }

    public static String formatTime(Context context, EventTime time, String separator) {
        return formatTime(context, time.getHour(), time.getMinute(), separator);
    }

    /**
     * An hour label: "09:00" in 24-hour format, "9 AM" in 12-hour format.
     */
    public static String formatHour(Context context, int hourOfDay) {
        if (is24HourFormat(context))
            return String.format(Locale.US, "%02d:00", hourOfDay);
        return String.format(Locale.US, "%d %s", hour12(hourOfDay), hourOfDay < 12 ? "AM" : "PM");
    }

    private static int hour12(int hourOfDay) {
        int hour = hourOfDay % 12;
        return hour == 0 ? 12 : hour;
    }
}
