package task.reminder;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.format.DateUtils;

/**
 * Titles for a date: the week calendar's month and year, a list's week range.
 */
public abstract class DateFormatter {

    /**
     * Month and year of the date, as "March 2025".
     */
    public static String format(Context context, CalendarDate date) {
        return DateUtils.formatDateTime(context, date.getTimeInMillis(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_MONTH_DAY | DateUtils.FORMAT_SHOW_YEAR);
    }

    /**
     * The seven days starting at the date, as "March 3 – 9". formatDateRange takes an end at
     * midnight as exclusive, so the end is the start of the eighth day.
     */
    public static String formatWeek(Context context, CalendarDate date) {
        CalendarDate end = new CalendarDate(date.getTimeInMillis()).addDays(7);
        end.clearTime();
        return DateUtils.formatDateRange(context, date.getTimeInMillis(), end.getTimeInMillis(), DateUtils.FORMAT_SHOW_DATE);
    }

    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
