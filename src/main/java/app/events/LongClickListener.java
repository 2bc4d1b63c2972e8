/*
 * Shows an options dialog when a list row that is not a header is long-pressed, and passes that
 * row's event to DialogClickListener to act on the choice.
 */
package app.events;

import eventlist.EventListItem;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import com.bratavio.taskagenda.R;

import model.Event;

class LongClickListener implements AdapterView.OnItemLongClickListener {
	final TaskListFragment fragment;

	LongClickListener(TaskListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onItemLongClick(AdapterView avListView, View view, int position, long id) {
		EventListItem item = (EventListItem) avListView.getItemAtPosition(position);
		
		// Returning false for a header leaves the long press unconsumed, so no dialog opens.
		if (item.isHeader) return false;
		
		Event event = item.event;
		
		String[] options = fragment.getResources().getStringArray(R.array.ef_pick_temp_task_options);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
		builder.setItems(options, new DialogClickListener(LongClickListener.this, event));
		builder.show();
		
		// Returning true marks the long press as handled.
		return true;
	}
}
