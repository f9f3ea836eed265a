package events;

/**
 * Receives the events the device bridge raises: errors of its responses and events the web
 * application raises.
 */
public interface EventListener {
    /**
     * UtilityHandler answers only after this returns; a throw here skips its success answer.
     */
    void onEventReceived(BridgeEvent event);
}
