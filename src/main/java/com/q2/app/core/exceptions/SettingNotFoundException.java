package com.q2.app.core.exceptions;

/**
 * Thrown when a required setting is missing from the app settings. It is a NullPointerException,
 * as the Settings getters that throw it declare.
 */
public class SettingNotFoundException extends NullPointerException {
    /**
     * This is unchecked, so callers need not declare it, and a catch of NullPointerException also
     * catches it.
     */
    public SettingNotFoundException(String message) {
        super(message);
    }
}
