package com.q2.app.core.events.network;

/**
 * Asks the host activity to make the status bar translucent or not; wasTranslucent carries the
 * state before the change.
 */
public class TranslucentStatusBarEvent {
    private final boolean wasTranslucent;
    private final boolean translucent;

    /**
     * Equal values mean the state does not change; wasTranslucent is the state a receiver would
     * restore.
     */
    public TranslucentStatusBarEvent(boolean wasTranslucent, boolean translucent) {
        this.wasTranslucent = wasTranslucent;
        this.translucent = translucent;
    }

    public boolean wasTranslucent() {
        return wasTranslucent;
    }

    public boolean isTranslucent() {
        return translucent;
    }
}
