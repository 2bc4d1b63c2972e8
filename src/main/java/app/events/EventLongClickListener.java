/*
 * Handles long presses on list rows. Header rows return false; other rows open a dialog listing
 * the event_options entries, plus send_email when FeatureFlags enables email.
 * EventOptionsDialogListener handles the chosen index.
 */
package app.events;

import eventlist.EventListItem;

import features.FeatureFlags;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import com.bratavio.taskagenda.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import model.Event;

class EventLongClickListener implements AdapterView.OnItemLongClickListener {
    final EventListFragment fragment;

    EventLongClickListener(EventListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long id) {
        EventListItem item = ((EventListItem) fragment.listView.getAdapter().getItem(i));
        if (item.isHeader) {
            return false;
        }
        Event event = item.event;
        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
        String[] options = fragment.getResources().getStringArray(R.array.event_options);
        List list = new ArrayList();
        list.addAll(Arrays.asList(options));
        if (FeatureFlags.isEmailEnabled(fragment.context)) {
            list.add(fragment.getString(R.string.send_email));
        }
        // The index handed to onClick is the position in this combined list, so the order of the
        // array entries must match cases 0 to 2 in EventOptionsDialogListener.
        builder.setItems((String[]) list.toArray(new String[0]), new EventOptionsDialogListener(this, event));
        builder.show();
        // Returning true consumes the long press, so the normal item click does not fire as well.
        return true;
    }
}
