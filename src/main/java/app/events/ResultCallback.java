package app.events;

class ResultCallback implements task.reminder.ResultCallback<Boolean> {
	final ConfirmClickListener confirmListener;

	ResultCallback(ConfirmClickListener confirmListener) {
		this.confirmListener = confirmListener;
	}

	@Override
	public void onResult(Boolean result) {
		// Only a true result reruns onResume, which resets the presenter and repeats the search.
		if (result)
			confirmListener.dialogListener.listener.fragment.onResume();
	}
}
