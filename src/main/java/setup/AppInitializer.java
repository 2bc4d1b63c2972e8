package setup;

import com.bratavio.taskagenda.Activities.ApplicationImpl;

public abstract class AppInitializer {

    /**
     * Starts the app-wide analytics recorder before any screen logs to it.
     */
    public static void initialize(ApplicationImpl application) {
        application.getAnalytics();
    }
}
