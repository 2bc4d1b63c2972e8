/*
 * Holds one eagerly created Ff, Gf and Lf in a static instance and returns them through static
 * getters, so all callers share the same three objects.
 */
package app.ads;

import com.google.android.gms.internal.ads.Ff;
import com.google.android.gms.internal.ads.Gf;
import com.google.android.gms.internal.ads.Lf;

public final class ServiceLocator {
    private final Ff firstManager;
    private final Gf secondManager;
    private final Lf thirdManager;

    private static final ServiceLocator instance = new ServiceLocator();

    /**
     * Any other instance built with this constructor gets its own managers, which the static
     * getters never return.
     */
    protected ServiceLocator() {
        this.firstManager = new Ff();
        this.secondManager = new Gf();
        this.thirdManager = new Lf();
    }

    public static Ff getFirstManager() {
        return instance.firstManager;
    }

    public static Gf getSecondManager() {
        return instance.secondManager;
    }

    public static Lf getThirdManager() {
        return instance.thirdManager;
    }
}
