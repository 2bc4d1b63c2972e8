package analytics;

import android.content.Context;
import android.os.Bundle;

import com.bratavio.taskagenda.Activities.ApplicationImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Records, in memory, the events, screens and user properties the app reports. It sends nothing
 * anywhere.
 */
public class Analytics {

    private final List<String> records = new ArrayList<>();
    private final Map<String, String> properties = new HashMap<>();

    public Analytics(Context context) {
    }

    public static Analytics getInstance() {
        return ApplicationImpl.getInstance().getAnalytics();
    }

    public synchronized void logEvent(String name, AnalyticsParams params) {
        records.add(name + " " + params);
    }

    /**
     * A screen is logged when first created, not again when restored from savedState.
     */
    public synchronized void logScreen(String screen, Bundle savedState, AnalyticsParams params) {
        if (savedState == null)
            records.add(screen + " " + params);
    }

    public synchronized void setProperty(String name, String value) {
        properties.put(name, value);
    }
}
