package app.crash;

import kotlinx.coroutines.Delay;
import kotlinx.coroutines.MainCoroutineDispatcher;

public abstract class HandlerBase extends MainCoroutineDispatcher implements Delay {
    /**
     * Private, so subclasses can only be built through the marker constructor.
     */
    private HandlerBase() {
        super();
    }

    // The marker argument is unused; delegates to the private constructor
    public HandlerBase(kotlin.jvm.internal.DefaultConstructorMarker marker) {
        this();
    }
}
