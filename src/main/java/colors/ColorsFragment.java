/*
 * Shows the palette's hex colours as a grid of swatches. A tap stores the chosen colour in the
 * main activity's theme settings and repaints this screen's toolbar and status bar with it.
 * onCreateView inflates the layout and sets up the toolbar through FragmentUtils. It then paints
 * the toolbar with the current primary colour before building the grid. applyThemeColor needs
 * toolbar to be set, so it only works after that step.
 */
package colors;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bratavio.taskagenda.Activities.MainActivity;
import com.bratavio.taskagenda.R;

import app.premium.PaletteAssets;
import task.reminder.ColorUtils;
import task.reminder.ViewUtils;
import task.reminder.FragmentUtils;

/**
 * The colours screen: a grid of the palette's colours. A tap makes that colour the theme colour,
 * which this screen takes at once and the main screen when it shows again.
 */
public class ColorsFragment extends Fragment {

    /**
     * Set in onCreateView and read by applyThemeColor, so a colour can only be applied once the
     * view exists.
     */
    private Toolbar toolbar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_colors, container, false);
        toolbar = FragmentUtils.setUpToolbar(this, rootView, R.string.drawer_colors);
        FragmentActivity activity = getActivity();
        applyThemeColor(ViewUtils.getPrimaryColor(activity));

        // Each swatch is 56 dp tall, converted to pixels once and reused for every row.
        final int swatchSize = ViewUtils.dpToPx(56);
        GridView grid = rootView.findViewById(R.id.list);
        grid.setAdapter(new ArrayAdapter<String>(activity, 0, PaletteAssets.colorHexValues) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                // A recycled cell is reused. The adapter's layout id 0 is never inflated, because
                // a plain View is built here instead.
                View swatch = convertView != null ? convertView : new View(getContext());
                swatch.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, swatchSize));
                swatch.setBackgroundColor(Color.parseColor(getItem(position)));
                return swatch;
            }
        });
        grid.setOnItemClickListener((parent, view, position, id) -> {
            int color = Color.parseColor(PaletteAssets.colorHexValues.get(position));
            MainActivity.getThemeSettings(getActivity()).setPrimaryColor(color);
            applyThemeColor(color);
        });
        return rootView;
    }

    private void applyThemeColor(int color) {
        toolbar.setBackgroundColor(color);
        // The status bar takes a darker shade of the same colour.
        ViewUtils.setStatusBarColor(getActivity(), ColorUtils.darken(color));
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        return FragmentUtils.handleUp(this, item) || super.onOptionsItemSelected(item);
    }
}
