package app.crash;

import J3.K_2;
import J3.m0_2;

public abstract class HandlerBase extends m0_2 implements K_2 {
    /**
     * Private, so subclasses can only be built through the marker constructor.
     */
    private HandlerBase() {
        super();
    }

    // The marker argument is unused; delegates to the private constructor
    public HandlerBase(C3.e_2 marker) {
        this();
    }
}
