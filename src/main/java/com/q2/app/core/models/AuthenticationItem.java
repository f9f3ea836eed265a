package com.q2.app.core.models;

/**
 * Credentials sent by the web app for the keychain.
 */
public class AuthenticationItem {
    /**
     * Public fields with no checks; either stays null until set.
     */
    public String userid;
    public String password;
}
