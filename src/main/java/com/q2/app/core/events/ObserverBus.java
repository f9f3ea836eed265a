package com.q2.app.core.events;

import org.greenrobot.eventbus.EventBus;

/**
 * The app's event bus: one process-wide wrapper over greenrobot's default EventBus. Subscribers
 * mark their handlers with org.greenrobot.eventbus.Subscribe; events are delivered on the thread
 * that posts them.
 */
public class ObserverBus {
    private static ObserverBus instance;

    private final EventBus defaultBus = EventBus.getDefault();

    private ObserverBus() {
    }

    /**
     * Synchronized so that threads racing on the first call share one wrapper. All wrappers would
     * use the same default EventBus anyway.
     */
    public static synchronized ObserverBus getInstance() {
        if (instance == null) {
            instance = new ObserverBus();
        }
        return instance;
    }

    /**
     * Throws EventBusException if the subscriber is already registered or has no Subscribe method.
     */
    public void registerToDefault(Object subscriber) {
        defaultBus.register(subscriber);
    }

    public void unregisterFromDefault(Object subscriber) {
        // Unregistering a subscriber that was never registered only logs a warning.
        defaultBus.unregister(subscriber);
    }

    public boolean isRegisteredToDefault(Object subscriber) {
        return defaultBus.isRegistered(subscriber);
    }

    public void postToDefault(Object event) {
        defaultBus.post(event);
    }

    /**
     * Delivers the event now and keeps it as the latest event of its class, so getStickyEventFromDefault
     * and subscribers declared with sticky = true still receive it later.
     */
    public void postStickyToDefault(Object event) {
        defaultBus.postSticky(event);
    }

    public <T> T getStickyEventFromDefault(Class<T> eventType) {
        // Null when no sticky event of that class was posted or it has been removed.
        return defaultBus.getStickyEvent(eventType);
    }

    /**
     * Removes the event only if it is still the sticky event of its class.
     */
    public boolean removeStickEventFromDefault(Object event) {
        return defaultBus.removeStickyEvent(event);
    }

    public <T> T removeStickEventFromDefault(Class<T> eventType) {
        // Returns the removed event, or null when there was none.
        return defaultBus.removeStickyEvent(eventType);
    }
}
