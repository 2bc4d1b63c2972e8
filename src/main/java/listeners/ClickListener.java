package listeners;

import android.view.View;

/**
 * A view click listener whose subclasses only implement handleClick.
 */
public abstract class ClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        handleClick(v);
    }

    public abstract void handleClick(View v);
}
