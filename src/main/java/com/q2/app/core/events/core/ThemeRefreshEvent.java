package com.q2.app.core.events.core;

/**
 * Asks every visible screen to apply the current theme; themeUpdated tells that new theme colors
 * were just loaded.
 */
public class ThemeRefreshEvent {
    private final boolean themeUpdated;

    /**
     * Same as ThemeRefreshEvent(false): reapply the current theme without new colors having been
     * loaded.
     */
    public ThemeRefreshEvent() {
        this(false);
    }

    public ThemeRefreshEvent(boolean themeUpdated) {
        this.themeUpdated = themeUpdated;
    }

    public boolean isThemeUpdated() {
        return themeUpdated;
    }
}
