package com.q2.app.core.events.core;

/**
 * Shows or hides the app's loading overlay, optionally with a message.
 */
public class ShowLoadingEvent {
    private final boolean show;
    private final String message;

    /**
     * With this constructor getMessage() returns null, which receivers must allow for.
     */
    public ShowLoadingEvent(boolean show) {
        this(show, null);
    }

    public ShowLoadingEvent(boolean show, String message) {
        this.show = show;
        this.message = message;
    }

    public boolean isShow() {
        return show;
    }

    public String getMessage() {
        return message;
    }
}
