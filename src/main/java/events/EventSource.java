package events;

/**
 * Where a bridge event comes from: the native bridge itself or the web application.
 */
public enum EventSource {
    PLATFORM,
    /**
     * UtilityHandler gives every event it raises this source.
     */
    WEB
}
