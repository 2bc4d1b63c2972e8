package database;

import android.content.Context;

import com.bratavio.taskagenda.BancoDados.EventDao;
import com.bratavio.taskagenda.BancoDados.ReminderDao;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import model.Event;
import model.EventData;
import model.ReminderRecord;
import model.Task;
import task.reminder.CalendarDate;

/**
 * The event lists of the app. A recurring event is listed once on each of its dates in the span,
 * as an occurrence whose completion comes from its ReminderRecord for that date. Lists are in
 * date order, untimed events first within a day.
 */
public abstract class EventQueries {

    /**
     * By date, then by time, an event without a time first in its day.
     */
    public static final Comparator<Event> BY_DATE_AND_TIME = new Comparator<Event>() {
        @Override
        public int compare(Event e1, Event e2) {
            int byDate = e1.getData().compareTo(e2.getData());
            if (byDate != 0) {
                return byDate;
            }
            if (e1.getTime() == null || e2.getTime() == null) {
                return (e1.getTime() == null ? 0 : 1) - (e2.getTime() == null ? 0 : 1);
            }
            return e1.getTime().compareTo(e2.getTime());
        }
    };

    public static List loadForDay(Context context, EventData day) {
        return loadBetween(context, day, day);
    }

    /**
     * The week that holds the day, starting on the first day of the week set in the preferences.
     */
    public static List loadForWeek(Context context, EventData day) {
        CalendarDate start = new CalendarDate(day).toWeekStart();
        return loadBetween(context, start.toEventData(), start.addDays(6).toEventData());
    }

    public static List loadForMonth(Context context, EventData day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(day.getYear(), day.getMonth() - 1, 1);
        int lastDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        return loadBetween(context, new EventData(day.getYear(), day.getMonth(), 1),
                new EventData(day.getYear(), day.getMonth(), lastDay));
    }

    public static List loadBetween(Context context, EventData begin, EventData end) {
        return expand(context, new EventDao(context).listBetween(begin, end), begin, end);
    }

    /**
     * Events and occurrences before today that are not completed.
     */
    public static List loadOverdue(Context context) {
        EventData yesterday = new CalendarDate().addDays(-1).toEventData();
        List result = new ArrayList();
        for (Object object : expand(context, new EventDao(context).listBetween(null, yesterday), null, yesterday)) {
            if (!((Event) object).isCompleted()) {
                result.add(object);
            }
        }
        return result;
    }

    /**
     * The stored event, or null. Given a date, a recurring event is returned as its occurrence on
     * that date.
     */
    public static Event loadEvent(Context context, String id, EventData date) {
        Event event = new EventDao(context).findById(id);
        if (event == null || date == null || event.getTask() == null) {
            return event;
        }
        return occurrence(event, date, new ReminderDao(context).findMapByTask(event.getTask()));
    }

    private static int firstDayOfWeek() {
        return new CalendarDate().getFirstDayOfWeek();
    }

    private static List expand(Context context, List stored, EventData begin, EventData end) {
        List result = new ArrayList();
        ReminderDao reminderDao = new ReminderDao(context);
        for (Object object : stored) {
            Event event = (Event) object;
            Task task = event.getTask();
            if (task == null) {
                result.add(event);
                continue;
            }
            Map records = reminderDao.findMapByTask(task);
            for (EventData date : occurrenceDates(event.getData(), task, begin, end)) {
                result.add(occurrence(event, date, records));
            }
        }
        Collections.sort(result, BY_DATE_AND_TIME);
        return result;
    }

    private static Event occurrence(Event event, EventData date, Map records) {
        Event occurrence = new Event(event);
        occurrence.setData(date);
        ReminderRecord record = (ReminderRecord) records.get(date.toKey());
        occurrence.setCompleted(record != null && record.isCompleted());
        return occurrence;
    }

    /**
     * The dates from start on that the task gives, up to its last day and count, kept when they
     * lie from begin (null: no bound) to end.
     */
    static List<EventData> occurrenceDates(EventData start, Task task, EventData begin, EventData end) {
        List<EventData> dates = new ArrayList<>();
        EventData last = task.getData() != null && task.getData().compareTo(end) < 0 ? task.getData() : end;
        int interval = Math.max(task.getInterval(), 1);
        Integer count = task.getCount() != null && task.getCount() > 0 ? task.getCount() : null;
        String weekdays = task.getWeekdays();
        boolean byWeekdays = task.getKind() == Task.KIND_WEEKLY && weekdays != null && !weekdays.trim().isEmpty();
        Calendar first = Calendar.getInstance();
        first.clear();
        first.set(start.getYear(), start.getMonth() - 1, start.getDay());
        // Weeks for the weekday rule are counted from the start of the first event's week.
        Calendar weekStart = (Calendar) first.clone();
        weekStart.add(Calendar.DAY_OF_MONTH, -((first.get(Calendar.DAY_OF_WEEK) + 7 - firstDayOfWeek()) % 7));
        int found = 0;
        for (int step = 0; ; step++) {
            Calendar day = (Calendar) (byWeekdays ? weekStart : first).clone();
            if (byWeekdays) {
                day.add(Calendar.DAY_OF_MONTH, step);
            } else if (task.getKind() == Task.KIND_WEEKLY) {
                day.add(Calendar.DAY_OF_MONTH, step * interval * 7);
            } else if (task.getKind() == Task.KIND_MONTHLY) {
                day.add(Calendar.MONTH, step * interval);
            } else if (task.getKind() == Task.KIND_YEARLY) {
                day.add(Calendar.YEAR, step * interval);
            } else {
                day.add(Calendar.DAY_OF_MONTH, step * interval);
            }
            EventData date = new EventData(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH));
            if (date.compareTo(last) > 0) {
                break;
            }
            if (byWeekdays && (date.compareTo(start) < 0 || (step / 7) % interval != 0
                    || !(("," + weekdays.replace(" ", "") + ",").contains("," + day.get(Calendar.DAY_OF_WEEK) + ",")))) {
                continue;
            }
            if (count != null && found >= count) {
                break;
            }
            found++;
            if (begin == null || date.compareTo(begin) >= 0) {
                dates.add(date);
            }
        }
        return dates;
    }
}
