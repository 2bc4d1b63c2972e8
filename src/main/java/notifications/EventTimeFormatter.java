package notifications;

import android.content.Context;
import android.text.format.DateUtils;

import model.Event;
import task.reminder.DateFormats;

/**
 * The period of an event as its reminder and alarm screen show it: "Monday, March 3, 2025, 14:30 -
 * 15:00". The times are left out when the event has none, the end when it has no end time.
 */
public abstract class EventTimeFormatter {

    public static String formatPeriod(Context context, Event event) {
        String period = DateUtils.formatDateTime(context, event.getData().toMillis(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR);
        if (event.getTime() != null) {
            period += ", " + DateFormats.formatTime(context, event.getTime(), ":");
            if (event.getEndTime() != null) {
                period += " - " + DateFormats.formatTime(context, event.getEndTime(), ":");
            }
        }
        return period;
    }
}
