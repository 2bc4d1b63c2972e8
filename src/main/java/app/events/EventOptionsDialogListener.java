/*
 * Acts on the entry picked in an event's long-press dialog. Index 0 asks for confirmation and then
 * hands over to ConfirmDeleteListener. Index 1 opens the editor on a copy of the event with copies
 * of its reminders. Index 2 adds a single-event widget, or shows a premium prompt when
 * canAddWidget refuses; other indexes do nothing.
 */
package app.events;

import app.premium.PremiumDialogLauncher;
import app.reminder.EventActions;
import app.reminder.ReminderScheduler;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.bratavio.taskagenda.R;
import com.bratavio.taskagenda.Widgets.WidgetSingleEvent.WidgetSingleEventProvider;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import model.Event;
import model.EventReminder;

class EventOptionsDialogListener implements DialogInterface.OnClickListener {
    final EventLongClickListener longClickListener;
    final Event event;

    EventOptionsDialogListener(EventLongClickListener eventLongClickListener, Event event) {
        this.longClickListener = eventLongClickListener;
        this.event = event;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        switch (which) {
            case 0:
                AlertDialog.Builder builder = new AlertDialog.Builder(longClickListener.fragment.getActivity());
                builder.setMessage(longClickListener.fragment.getString(R.string.warning_for_delete_event));
                builder.setNegativeButton(longClickListener.fragment.getString(R.string.cancel), null);
                // This listener is passed to ConfirmDeleteListener, which reads the event and the
                // fragment through it.
                builder.setPositiveButton(longClickListener.fragment.getString(R.string.delete), new ConfirmDeleteListener(this));
                builder.show();
                break;
            case 1:
                Event copy = new Event(event);
                // The copy gets an empty id and is not completed, so it does not carry the
                // original's identifier or completion state.
                copy.setId("");
                copy.setCompleted(false);
                List reminders = ReminderScheduler.loadRemindersFor(longClickListener.fragment.context, event);
                List reminderCopies = new ArrayList(reminders.size());
                final Iterator iterator = reminders.iterator();
                while (iterator.hasNext()) {
                    // Reminders are loaded for the original event, and each one is wrapped in a
                    // new EventReminder built from it before it goes to the editor.
                    reminderCopies.add(new EventReminder((EventReminder) iterator.next()));
                }
                EventActions.openEventWithAlarms(longClickListener.fragment.getActivity(), copy, reminderCopies);
                break;
            case 2:
                final Event event=this.event;
                if (WidgetSingleEventProvider.canAddWidget(longClickListener.fragment.context, false)) {
                    WidgetSingleEventProvider.addWidget(longClickListener.fragment.context, event);
                } else {
                    // The premium prompt is shown whenever canAddWidget returns false; no widget
                    // is added in that case.
                    new PremiumDialogLauncher().showEventWidgetLimitPrompt(longClickListener.fragment.getActivity());
                }
                break;
            default:
                break;
        }
    }
}
