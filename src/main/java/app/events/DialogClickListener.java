/*
 * Handles the option picked in the long-press dialog for one event. The first option asks for
 * confirmation and then hands off to ConfirmClickListener, which opens the remove dialog. The
 * second option opens an editor on a copy of the event with its reminders.
 */
package app.events;

import app.reminder.ReminderScheduler;
import app.reminder.EventActions;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.bratavio.taskagenda.R;

import java.util.ArrayList;
import java.util.List;

import model.Event;
import model.EventReminder;

class DialogClickListener implements DialogInterface.OnClickListener {
	final LongClickListener listener;
	final Event event;

	DialogClickListener(LongClickListener listener, Event event) {
		this.listener = listener;
		this.event = event;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// which is the index into the options array shown by LongClickListener; any index other
		// than 0 or 1 does nothing.
		switch (which) {
			case 0:
				AlertDialog.Builder builder = new AlertDialog.Builder(
						listener.fragment.getActivity());
				
				builder.setMessage(listener.fragment
						.getString(R.string.ef_msg_confirm_convert_to_standard_task));
				builder.setNegativeButton(listener.fragment.getString(R.string.ef_label_cancel_short), null);
				// Cancel only dismisses; OK is the only path on to the remove dialog.
				builder.setPositiveButton(listener.fragment.getString(R.string.ef_label_ok), new ConfirmClickListener(
						DialogClickListener.this));
				builder.show();
				break;
			case 1:
				Event copy = new Event(event);
				copy.setId("");
				copy.setCompleted(false);
				
				List<EventReminder> reminders = ReminderScheduler.loadRemindersFor(
						listener.fragment.context, event);
				List<EventReminder> editableAlarms = new ArrayList<>(reminders.size());
				// Each loaded reminder is passed through the EventReminder constructor into a new
				// list sized to the loaded one.
				for (EventReminder alarm : reminders) {
					editableAlarms.add(new EventReminder(alarm));
				}
				
				EventActions.openEventWithAlarms(
						listener.fragment.getActivity(), copy, editableAlarms);
				
				break;
		}
	}
}
