/*
 * Receives the result of the event removal dialog and, only when deletion succeeded, refreshes:
 * tablets ask MainActivity to notify its fragments, phones call the fragment's onResume, which
 * queries the events again.
 */
package app.events;

import task.reminder.ResultCallback;

import com.bratavio.taskagenda.Activities.MainActivity;

class DeleteResultCallback implements ResultCallback<Boolean> {
    final ConfirmDeleteListener confirmListener;

    DeleteResultCallback(ConfirmDeleteListener confirmDeleteListener) {
        this.confirmListener = confirmDeleteListener;
    }

    @Override
    public void onResult(Boolean deleted) {
        if (deleted) {
            EventListFragment eventListFragment = confirmListener.optionsListener.longClickListener.fragment;
            if (eventListFragment.isTablet) {
                ((MainActivity) eventListFragment.getActivity()).notifyFragments();
            } else {
                eventListFragment.onResume();
            }
        }
    }
}
