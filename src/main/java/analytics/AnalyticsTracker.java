package analytics;

import com.q2.app.core.modules.MobModuleStore;
import com.q2.app.core.modules.ModuleTypes;
import com.q2.module_interfaces.EventLogger;

import java.util.Map;

/**
 * Hands usage events to the enabled analytics module (a mob_modules entry of type "analytics",
 * which implements EventLogger). Without such a module the events are dropped.
 */
public class AnalyticsTracker {
    private static AnalyticsTracker instance;

    private AnalyticsTracker() {
    }

    /**
     * Synchronized so that threads racing on the first call still share one tracker.
     */
    public static synchronized AnalyticsTracker getInstance() {
        if (instance == null) {
            instance = new AnalyticsTracker();
        }
        return instance;
    }

    public void logEvent(String eventName, Map<String, Object> props) {
        // The module is looked up on every event rather than cached. With none found, the event is
        // dropped without error.
        EventLogger eventLogger = MobModuleStore.getInstance().getModuleByType(EventLogger.class, ModuleTypes.ANALYTICS);
        if (eventLogger != null) {
            eventLogger.logEvent(eventName, props);
        }
    }
}
