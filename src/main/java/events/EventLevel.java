package events;

/**
 * Severity of a bridge event.
 */
public enum EventLevel {
    /**
     * UtilityHandler matches these names exactly against the web's "level" text.
     */
    INFORMATION,
    WARNING,
    ERROR
}
