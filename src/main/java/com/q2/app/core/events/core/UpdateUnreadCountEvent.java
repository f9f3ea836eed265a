package com.q2.app.core.events.core;

/**
 * The web app's unread message count, for the native menu.
 */
public class UpdateUnreadCountEvent {
    /**
     * A boxed Integer, so the count may be null; check before unboxing.
     */
    private final Integer unreadCount;

    public UpdateUnreadCountEvent(Integer unreadCount) {
        this.unreadCount = unreadCount;
    }

    public Integer getUnreadCount() {
        return unreadCount;
    }
}
