/*
 * Thin static wrappers that build a new FlagChecker on each call, plus a sign test.
 */
package app.reminder;

import flags.FlagChecker;

import android.content.Context;

public abstract class StatusChecks {

    public static boolean checkFlag(Context context, int flag) {
        return new FlagChecker(context).check(flag);
    }

    public static boolean isEnabled(Context context) {
        return new FlagChecker(context).isEnabled();
    }

    /**
     * Zero and negative values give false.
     */
    public static boolean isPositive(final int i) {
        return i > 0;
    }
}
