package com.q2.app.core.events.login;

/**
 * A failed biometric login or enrollment: the message to show and an error code (0 when none;
 * -98 means the password was changed on the server).
 */
public class BiometricsAuthenticationErrorEvent {
    private final String error;
    private final int errorCode;

    /**
     * Error code 0 marks a plain error; the -98 password-changed case needs the two-argument
     * constructor.
     */
    public BiometricsAuthenticationErrorEvent(String error) {
        this(error, 0);
    }

    public BiometricsAuthenticationErrorEvent(String error, int errorCode) {
        this.error = error;
        this.errorCode = errorCode;
    }

    public String getError() {
        return error;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
