package com.q2.app.core.events.login;

/**
 * The credentials entered for PIN enrollment were refused; carries the message to show.
 */
public class PinAccountAuthenticationErrorEvent {
    private final String error;

    /**
     * The error text is stored unchecked and may be null or empty.
     */
    public PinAccountAuthenticationErrorEvent(String error) {
        this.error = error;
    }

    public String getError() {
        return error;
    }
}
