package flags;

import android.content.Context;

import app.reminder.BillingManager;

/**
 * What a user without the remove-ads purchase is shown.
 */
public class FlagChecker {

    /**
     * Opens after which the drawer offers rating the app.
     */
    private static final int ratingOpens = 15;

    private final Context context;

    public FlagChecker(Context context) {
        this.context = context;
    }

    /**
     * True while ads are on, that is while remove_ads is not owned.
     */
    public boolean isEnabled() {
        return !BillingManager.hasRemoveAds(context);
    }

    /**
     * True when ads are on and the app has been opened openCount times, at least ratingOpens.
     */
    public boolean check(int openCount) {
        return isEnabled() && openCount >= ratingOpens;
    }
}
