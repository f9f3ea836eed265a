package com.q2.module_interfaces;

import java.util.Map;

/**
 * A class that implements this interface can be used to
 * log usage events, where available.
 */
public interface EventLogger {
    /**
     * Log the event name and its metadata
     * @param eventName name of the event
     * @param props props to associate with the event
     */
    void logEvent(String eventName, Map<String, Object> props);

}
