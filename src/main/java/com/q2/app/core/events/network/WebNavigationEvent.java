package com.q2.app.core.events.network;

/**
 * A navigation of the web app to a path or URL, and how the host should load it.
 */
public class WebNavigationEvent {
    public enum WebNavigationAction {
        NON_AUTH_URL_LOAD,
        AUTH_URL_LOAD,
        FULLSCREEN_LOAD_WITH_AUTH,
        FULLSCREEN_LOAD_NO_FRAG_ACTIONS
    }

    private final String path;
    private final WebNavigationAction action;

    /**
     * path may be a path inside the web app or a full URL; action picks how the host loads it.
     */
    public WebNavigationEvent(String path, WebNavigationAction action) {
        this.path = path;
        this.action = action;
    }

    public String getPath() {
        return path;
    }

    public WebNavigationAction getAction() {
        return action;
    }
}
