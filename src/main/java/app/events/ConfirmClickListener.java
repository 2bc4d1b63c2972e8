package app.events;

import app.reminder.EventActions;

import android.content.DialogInterface;

class ConfirmClickListener implements DialogInterface.OnClickListener {
	final DialogClickListener dialogListener;

	ConfirmClickListener(DialogClickListener dialogListener) {
		this.dialogListener = dialogListener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The remove dialog's result comes back through ResultCallback, which refreshes
		// the fragment's list.
		EventActions.showRemoveEventDialog(
				dialogListener.event, 
				dialogListener.listener.fragment.getActivity(), 
				new ResultCallback(ConfirmClickListener.this));
	}
}
