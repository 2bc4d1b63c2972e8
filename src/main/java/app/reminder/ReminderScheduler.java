/*
 * Turns stored event reminders into scheduled alarms. The listing helpers query the DAO for
 * future, past or own reminders and pass them to scheduleAlarms, which enables each one and
 * schedules it with one shared action intent. rescheduleReminders recomputes trigger times from
 * the event, saves the reminders, keeps only future ones unless vazioDataEvento is true, and then
 * schedules them.
 */
package app.reminder;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.bratavio.taskagenda.BancoDados.EventDao;
import com.bratavio.taskagenda.Sistema.ActionReceiver.ActionReceiver;

import java.util.ArrayList;
import java.util.List;

import task.reminder.CalendarDate;
import model.Event;
import model.EventReminder;
import model.EventTime;

public abstract class ReminderScheduler {

	public static void scheduleAlarms(Context context, List reminders) {

		if (reminders == null) {
			return;
		}

		// One intent is built once and reused for every reminder in the loop.
		Intent intent = ActionReceiver.createIntent(context, ActionReceiver.ACTION_NOTIFICACAO_EVENTO);

		for (EventReminder eventReminder : (List<EventReminder>) reminders) {
			eventReminder.setEnabled(true);
			AlarmScheduler.scheduleAlarm(context, eventReminder, intent);
		}

	}

	public static void scheduleFutureReminders(Context context) {
		EventDao lembreteDao = new EventDao(context);
		List reminders = lembreteDao.listFutureReminders(new CalendarDate());
		scheduleAlarms(context, reminders);
	}

	public static void schedulePastReminders(Context context) {
		EventDao lembreteDao = new EventDao(context);
		List reminders = lembreteDao.listPastReminders(new CalendarDate());
		scheduleAlarms(context, reminders);
	}

	public static void deleteOccurrenceReminders(Context context, String eventId) {

		// An empty or null id deletes nothing.
		if (TextUtils.isEmpty(eventId)) {
			return;
		}

		EventDao eventDao = new EventDao(context);
		List occurrenceReminders = eventDao.listOccurrenceReminders(eventId);
		AlarmScheduler.deleteAlarms(context, occurrenceReminders);

	}

	public static List loadRemindersFor(Context context, Event event) {
		List reminders = queryOwnReminders(context, event.getId());
		// queryOwnReminders returns null for an empty id, and that null is passed on to the
		// filter.
		reminders = VirtualAlarmRefresher.filterVirtualAlarms(event, reminders);
		return reminders;
	}

	protected static List queryOwnReminders(Context context, String eventId) {

		if (TextUtils.isEmpty(eventId)) {
			return null;
		}

		EventDao eventoRepeticaoDao = new EventDao(context);
		List reminders = eventoRepeticaoDao.listOwnReminders(eventId);
		return reminders;

	}

	public static void rescheduleReminders(Context context, List reminders, Event event, boolean vazioDataEvento) {

		if (reminders == null) {
			return;
		}

		EventTime eventTime = event.getTime();
		String eventId = event.getId();

		for (EventReminder eventReminder : (List<EventReminder>) reminders) {
			// Every reminder is reassigned to this event's id before it is saved.
			eventReminder.setEventId(eventId);

			// The trigger is the event's date and time minus the offset: an event at 14:30 with 15
			// minutes before gives 14:15 that day.
			if ("TIPO_MINUTOS_ANTES".equals(eventReminder.getType())) {

				CalendarDate calendarDate = new CalendarDate();
				calendarDate.setDate(event.getData());
				calendarDate.setHourOfDay(eventTime.getHour());
				calendarDate.setMinute(eventTime.getMinute());
				calendarDate.addMinutes(-eventReminder.getMinutesBefore());
				eventReminder.setTimeMillis(calendarDate.getTimeInMillis());
			} else if (event.usesMillisTrigger() && "TIPO_TIME_EM_MILLISSEG".equals(eventReminder.getType())) {
				// Millis reminders are updated only when the event uses a millis trigger.
				eventReminder.setTimeMillis(event.getData().toMillis());
			}

		}

		// Saving happens before filtering, so past reminders are still stored even though they are
		// not scheduled.
		reminders = AlarmScheduler.saveAlarms(context, reminders);

		// When vazioDataEvento is true, every saved reminder is scheduled, past ones included.
		if (!vazioDataEvento) {
			reminders = filterFuture(reminders);
		}

		scheduleAlarms(context, reminders);

	}

	private static List filterFuture(List reminders) {

		List futureResults = new ArrayList();
		CalendarDate now = new CalendarDate();

		for (EventReminder lembrete : (List<EventReminder>) reminders) {
			// The comparison is strictly greater, so a reminder due at exactly the current
			// millisecond is dropped.
			if (lembrete.getTimeMillis() > now.getTimeInMillis()) {
				futureResults.add(lembrete);
			}
		}

		return futureResults;
	}

}
