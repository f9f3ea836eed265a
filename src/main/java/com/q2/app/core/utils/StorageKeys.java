package com.q2.app.core.utils;

/**
 * Keys of values the app keeps between launches.
 */
public final class StorageKeys {
    /**
     * Default SharedPreferences: the last login method, a LoginHelper.LOGINOPTIONS name.
     */
    public static final String LOGIN_LAST_USED = "loginLastUsed";
    /**
     * SecureStorage: the user name of the last successful login.
     */
    public static final String LAST_USERNAME = "lastUsername";

    /**
     * This class only holds constants and is never instantiated.
     */
    private StorageKeys() {
    }
}
