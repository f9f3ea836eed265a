package com.q2.app.core.events.network;

/**
 * A WebNavigationEvent held until the web app has loaded.
 */
public class WebNavigationAfterLoadEvent {
    private final WebNavigationEvent webNavigationEvent;

    /**
     * Wraps the event unchanged; its path and action are to apply once the web app has loaded.
     */
    public WebNavigationAfterLoadEvent(WebNavigationEvent webNavigationEvent) {
        this.webNavigationEvent = webNavigationEvent;
    }

    public WebNavigationEvent getWebNavigationEvent() {
        return webNavigationEvent;
    }
}
