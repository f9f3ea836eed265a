package com.q2.app.core.events.core;

/**
 * A named app event (timers, login types, enrollment steps) with an optional message.
 */
public class AppEvent {
    private final String name;
    private final String message;

    /**
     * The message may be null for events that carry only a name.
     */
    public AppEvent(String name, String message) {
        this.name = name;
        this.message = message;
    }

    public String getName() {
        return name;
    }

    public String getMessage() {
        return message;
    }
}
