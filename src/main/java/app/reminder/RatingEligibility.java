/*
 * Asks for a rating only when the remove-ads purchase is absent and the app has been opened at
 * least 15 times.
 */
package app.reminder;

import android.content.Context;

import com.bratavio.taskagenda.Activities.MainActivity;

public abstract class RatingEligibility {

    public static boolean shouldShowRating(Context context) {
        return isRatingEligible(context);
    }

    private static boolean isRatingEligible(Context context) {

        int executionCount = MainActivity.getOpenCount(context);
        return !BillingManager.hasRemoveAds(context) &&
                executionCount >= 15;
    }
}
