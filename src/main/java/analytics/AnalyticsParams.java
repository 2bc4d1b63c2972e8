package analytics;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Named values that go with one logged event or screen.
 */
public class AnalyticsParams {

    final Map<String, String> values = new LinkedHashMap<>();

    public AnalyticsParams put(String key, String value) {
        values.put(key, value);
        return this;
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
