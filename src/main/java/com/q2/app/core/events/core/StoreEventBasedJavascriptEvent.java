package com.q2.app.core.events.core;

/**
 * JavaScript to run once the web app reaches the given trigger, e.g. "landingPage".
 */
public class StoreEventBasedJavascriptEvent {
    private final String trigger;
    private final String javascript;

    /**
     * Neither argument is checked for null or empty; both are handed on as given.
     */
    public StoreEventBasedJavascriptEvent(String trigger, String javascript) {
        this.trigger = trigger;
        this.javascript = javascript;
    }

    public String getTrigger() {
        return trigger;
    }

    public String getJavascript() {
        return javascript;
    }
}
