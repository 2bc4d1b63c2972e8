/*
 * Rebuilds today's alarms for recurring "minutes before" reminders. For each event loaded between
 * today's and tomorrow's dates, it clears that event's occurrence reminders. It then copies each
 * minutes-before reminder with the event id and the virtual action, computes the fire time for
 * this occurrence and keeps only those still ahead today. All kept copies are saved at once, and
 * what the save returns is scheduled. filterVirtualAlarms picks from a reminder list the ones that
 * belong to a given event or occurrence.
 */
package app.reminder;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import database.EventQueries;
import model.Event;
import model.EventData;
import model.EventReminder;
import model.EventTime;
import task.reminder.CalendarDate;
import task.reminder.CollectionUtils;

public abstract class VirtualAlarmRefresher {

    public static void refreshVirtualAlarms(Context context) {

        // begin is read once and serves as "now" for every comparison below.
        CalendarDate begin = new CalendarDate();
        CalendarDate end = new CalendarDate();

        end.addDays(1);

        List eventosAhoje = EventQueries.loadBetween(context, begin.toEventData(), end.toEventData());


        if (CollectionUtils.isEmpty(eventosAhoje)) {
            return;
        }

        List novosAlarmes = new ArrayList();

        for (Iterator iterator = eventosAhoje.iterator(); iterator.hasNext(); ) {
            Event ev = (Event) iterator.next();

            ReminderScheduler.deleteOccurrenceReminders(context, ev.getId());
            List virtuais = ReminderScheduler.queryOwnReminders(context, ev.getId());

            if (CollectionUtils.isEmpty(virtuais)) {
                continue;
            }

            List recorrencias = new ArrayList();

            for (Iterator iterator1 = virtuais.iterator(); iterator1.hasNext(); ) {
                EventReminder re = (EventReminder) iterator1.next();
                if ("TIPO_MINUTOS_ANTES".equals(re.getType())) {
                    // Only copies are changed, so the stored reminder itself stays as it is.
                    EventReminder r = new EventReminder(re);
                    r.setEventId(ev.getId());
                    r.setAction("ACAO_ALARME_RECORRENTE_EVENTO_VIRTUAL");
                    recorrencias.add(r);
                }
            }

            if (CollectionUtils.isEmpty(recorrencias)) {
                continue;
            }

            for (Iterator iterator2 = recorrencias.iterator(); iterator2.hasNext(); ) {
                EventReminder r = (EventReminder) iterator2.next();

                EventTime horario = ev.getTime();

                CalendarDate data = new CalendarDate();
                data.setDate(ev.getData());
                data.setHourOfDay(horario.getHour());
                data.setMinute(horario.getMinute());
                // Example: an event at 09:30 with 15 minutes before gives 09:15, which is kept at
                // 09:00 and dropped at 09:20. An event at 00:10 with 30 minutes before gives 23:40
                // on the previous day, which fails the same-day test. The minute comparison
                // divides millis by MINUTE_IN_MILLIS, which truncates to whole minutes.
                data.addMinutes(-r.getMinutesBefore());

                // Somente alarmes de hoje que ainda nao passaram
                // Not in the minute the reminder itself fires (a one-off event, a recurrence's first day)
                if (data.compareDate(begin) == 0 && data.compareTime(begin) >= 0
                        && data.getTimeInMillis() / DateUtils.MINUTE_IN_MILLIS != r.getTimeMillis() / DateUtils.MINUTE_IN_MILLIS) {
                    // A kept copy carries this occurrence's fire time and, in extra, the date key
                    // of the occurrence it belongs to.
                    r.setTimeMillis(data.getTimeInMillis());
                    r.setExtra(ev.getData().toKey());

                    novosAlarmes.add(r);
                }
            }

            if (CollectionUtils.isEmpty(novosAlarmes)) {
                continue;
            }
        }

        // The list returned by saveAlarms, not novosAlarmes, is what gets scheduled.
        List alarmes = AlarmScheduler.saveAlarms(context, novosAlarmes);
        ReminderScheduler.scheduleAlarms(context, alarmes);
    }

    /**
     * Null input gives an empty list, never null.
     */
    public static List filterVirtualAlarms(Event event, List alarms) {
        List filtrados = new ArrayList();

        if (alarms == null) {
            return filtrados;
        }

        for (Iterator it = alarms.iterator(); it.hasNext(); ) {
            EventReminder alarme = (EventReminder) it.next();
            // For a recurring event, every minutes-before reminder is kept, plus millisecond
            // reminders whose extra date equals this occurrence's date.
            if (event.isRecurring()) {
                if ("TIPO_MINUTOS_ANTES".equals(alarme.getType())) {
                    filtrados.add(alarme);
                }
                if (!TextUtils.isEmpty(alarme.getExtra())
                        && "TIPO_TIME_EM_MILLISSEG".equals(alarme.getType())
                        && new EventData(alarme.getExtra()).equals(event.getData())) {
                    filtrados.add(alarme);
                }
            } else {
                // For a non-recurring event, only reminders with no extra are kept, meaning those
                // not tied to a specific occurrence date.
                if (TextUtils.isEmpty(alarme.getExtra())) {
                    filtrados.add(alarme);
                }
            }
        }

        return filtrados;
    }
}
