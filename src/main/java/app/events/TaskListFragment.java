/*
 * Shows a search screen whose result list is refreshed as the user types. Each text change stores
 * the query and asks EventListPresenter to search, and results come back through loadCallback,
 * which hides the loading view, sets the empty view and fills the adapter. onResume resets the
 * presenter and repeats the search, and ResultCallback reruns it after an event is removed. A
 * Handler and a shared visibility field let the loading indicator appear only if a search takes
 * longer than half a second.
 */
package app.events;

import eventlist.EventAdapter;
import eventlist.EventListItem;
import eventlist.EventListPresenter;


import setup.DeviceUtils;

import app.reminder.EventIconCache;

import task.reminder.ResultCallback;
import task.reminder.ViewUtils;

import model.Event;

import listeners.ItemClickListener;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.bratavio.taskagenda.Activities.ContainerFragmentsActivity;
import com.bratavio.taskagenda.R;

import java.util.ArrayList;
import java.util.List;
import task.reminder.FragmentUtils;

public class TaskListFragment extends Fragment {
	
	private EventAdapter adapter;
	private EventListPresenter listPresenter;
	
	private View loadingView;
	private View emptyView;
	private View rootView;
	
	private String query;
	Context context;
	
	private boolean resumed = false;
	
	private final Handler handler = new Handler();
	/**
	 * Holds the visibility the delayed runnable will apply; hideLoading overwrites it with GONE,
	 * so a runnable that fires late keeps the view hidden.
	 */
	private int loadingVisibility = View.GONE;
	
	private void updateList(List<EventListItem> list) {
		// With an empty query the list is cleared whatever the presenter returned, so clearing the
		// text field empties the results.
		if (!TextUtils.isEmpty(query))
			adapter.setItems(list);
		else
			adapter.setItems(new ArrayList<EventListItem>(0));
	}
	
	private void runSearch() {
		// The loading indicator is scheduled only after onResume has run once; the first search there
		// runs before resumed is set.
		if (resumed) {
			showLoadingDelayed();
		}
		
		listPresenter.search(query);
	}
	
	private final ResultCallback<List<EventListItem>> loadCallback = new ResultCallback<List<EventListItem>>() {
		@Override
		public void onResult(List<EventListItem> list) {
			hideLoading();
			updateEmptyView(list);
			updateList(list);
		}
	};
	private final ItemClickListener itemClickListener = new ItemClickListener() {
		@Override
		public void onItemClicked(AdapterView parent, View view, int position, long id) {
			EventListItem item = (EventListItem) parent.getItemAtPosition(position);
			
			// Header rows carry no event to open, so a tap on one is ignored.
			if (item.isHeader) return;
			
			// The event is written into a Bundle and handed to EventDetailFragment, which
			// ContainerFragmentsActivity starts by class name.
			Bundle args = Event.writeToBundle(item.event, new Bundle());
			
			ContainerFragmentsActivity.startFragmentActivity(
					getActivity(), EventDetailFragment.class.getName(), args);
		}
	};
	
	private final AdapterView.OnItemLongClickListener itemLongClickListener = 
			new LongClickListener(this);
	
	private void setupToolbar(String title) {
		setHasOptionsMenu(true);
		
		Toolbar toolbar = rootView.findViewById(R.id.toolbar);
		
		((androidx.appcompat.app.AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
		
		androidx.appcompat.app.ActionBar actionBar = ((androidx.appcompat.app.AppCompatActivity)getActivity()).getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle(getString(R.string.ab_title_search));
			actionBar.setSubtitle(title);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		ViewUtils.setStatusBarColor(
				getActivity(), context.getColor(R.color.ef_text_body));
		
		// The light status bar flag is OR-ed onto the current flags, and only when the theme is
		// not dark.
		if (!DeviceUtils.isDarkTheme(context)) {
			rootView.setSystemUiVisibility(
					rootView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		}
	}
	
	private void hideLoading() {
		loadingVisibility = View.GONE;
		updateLoadingVisibility();
	}
	
	private void updateLoadingVisibility() {
		loadingView.setVisibility(loadingVisibility);
	}
	
	private void updateEmptyView(List<EventListItem> list) {
		int visibility = View.GONE;
		// Example: with query "ab", an empty result list shows the empty view and a non-empty one
		// hides it.
		if ((!TextUtils.isEmpty(query) && list == null) 
				|| list.isEmpty()) {
			visibility = View.VISIBLE;
		}
		
		emptyView.setVisibility(visibility);
	}
	
	private void showLoadingDelayed() {
		loadingVisibility = View.VISIBLE;
		
		// Cancelling earlier posts leaves only the latest search's runnable pending; if results
		// arrive within 500 ms, hideLoading has already set GONE and the runnable applies that, so
		// the indicator never flashes.
		handler.removeCallbacksAndMessages(null);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				updateLoadingVisibility();
			}
		}, 500);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// If handleUp returns false, the item goes on to the default handling in super.
		return FragmentUtils.handleUp(this, item) || super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		listPresenter.reset();
		runSearch();
		
		resumed = true;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.task_list_frag, container, false);
		rootView = root;
		
		// context must be set before setupToolbar, which reads it for the status bar colour and
		// the theme check.
		context = getActivity();
		String title = context.getResources().getString(
				R.string.ab_title_search_results);
		
		setupToolbar(title);
		
		ListView listView = root.findViewById(R.id.ef_list);
		
		EventIconCache cache = new EventIconCache(context);
		adapter = new EventAdapter(context, cache);
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(itemClickListener);
		listView.setOnItemLongClickListener(itemLongClickListener);
		
		emptyView = root.findViewById(R.id.ef_list_empty);
		loadingView = root.findViewById(R.id.loading_view);
		
		ProgressBar progressBar = (ProgressBar) 
				root.findViewById(R.id.loading_progress);
		ViewUtils.tintProgressBar(context, progressBar);
		
		// The presenter is created before the text watcher is added, because afterTextChanged
		// calls runSearch, which uses it.
		listPresenter = new EventListPresenter(loadCallback);
		
		final EditText queryEdit = root.findViewById(R.id.query_editText);
		
		queryEdit.requestFocus();
		queryEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				query = s.toString();
				runSearch();
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
		});
		return root;
	}
}
