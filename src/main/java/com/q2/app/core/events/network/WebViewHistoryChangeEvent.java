package com.q2.app.core.events.network;

/**
 * Posted when a web view's history changed, with the URL it moved to.
 */
public class WebViewHistoryChangeEvent {
    private final String url;

    /**
     * The URL the history moved to, stored unchecked.
     */
    public WebViewHistoryChangeEvent(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
