/*
 * Immutable event pairing a BrowserNavigationView with whether its bar should be shown (true) or
 * hidden (false).
 */
package com.q2.app.core.events.core;

import com.q2.app.core.ui.BrowserNavigationView;

/**
 * Shows or hides the navigation bar of an in-app browser window.
 */
public class BrowserNavigationBarToggleEvent {
    /**
     * Held by reference, so a kept event also keeps the view alive.
     */
    private final BrowserNavigationView browserNavigationView;
    private final boolean show;

    public BrowserNavigationBarToggleEvent(BrowserNavigationView browserNavigationView, boolean show) {
        this.browserNavigationView = browserNavigationView;
        this.show = show;
    }

    public BrowserNavigationView getBrowserNavigationView() {
        return browserNavigationView;
    }

    public boolean isShow() {
        return show;
    }
}
