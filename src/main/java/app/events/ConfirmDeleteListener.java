package app.events;

import app.reminder.EventActions;

import android.content.DialogInterface;

/**
 * Positive button of the delete warning. It hands the event to EventActions.showRemoveEventDialog,
 * whose result reaches DeleteResultCallback.
 */
class ConfirmDeleteListener implements DialogInterface.OnClickListener {
    final EventOptionsDialogListener optionsListener;

    ConfirmDeleteListener(EventOptionsDialogListener dialogListener) {
        this.optionsListener = dialogListener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        EventActions.showRemoveEventDialog(optionsListener.event, optionsListener.longClickListener.fragment.getActivity(), new DeleteResultCallback(this));
    }
}
