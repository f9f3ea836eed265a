package com.q2.app.core.events.login;

/**
 * Posted when the PIN entered on the login screen matches the stored one.
 */
public class PINValidatedEvent {
    /**
     * The PIN that was entered and matched the stored one, as typed.
     */
    private final String validPIN;

    public PINValidatedEvent(String validPIN) {
        this.validPIN = validPIN;
    }

    public String getValidPIN() {
        return validPIN;
    }
}
