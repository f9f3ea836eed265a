package com.q2.app.core.events.login;

/**
 * A failed or locked PIN login, with the text to show on the login screen.
 */
public class PinLoginFailureEvent {
    private final String errorText;

    /**
     * One event type covers both failed and locked logins; only the text tells them apart.
     */
    public PinLoginFailureEvent(String errorText) {
        this.errorText = errorText;
    }

    public String getErrorText() {
        return errorText;
    }
}
