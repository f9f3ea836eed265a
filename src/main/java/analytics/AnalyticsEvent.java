/*
 * Collects string parameters for one named event through chained putParam calls, then send()
 * passes the name and this same map to the AnalyticsTracker singleton.
 */
package analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * One named usage event with its parameters, sent through AnalyticsTracker.
 */
public class AnalyticsEvent {
    private final String name;
    private final Map<String, Object> params = new HashMap<>();

    public AnalyticsEvent(String name) {
        this.name = name;
    }

    public AnalyticsEvent putParam(String key, String value) {
        // A repeated key replaces its earlier value.
        params.put(key, value);
        return this;
    }

    public void send() {
        AnalyticsTracker.getInstance().logEvent(name, params);
    }
}
