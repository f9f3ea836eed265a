package com.q2.app.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Counts failed PIN logins and locks the PIN login once MAX_LOGIN_ATTEMPTS have failed in a row,
 * until a login succeeds. The count is kept in the app's private "pinLockout" preferences.
 */
public class PINLockoutManager {
    /**
     * Three failures in a row lock the PIN login. The lock lasts until resetLoginAttempts runs.
     */
    public static final int MAX_LOGIN_ATTEMPTS = 3;
    private static final String FAILED_LOGIN_ATTEMPTS = "failedLoginAttempts";
    private static PINLockoutManager instance;

    private final SharedPreferences preferences;

    private PINLockoutManager(Context context) {
        // The application context is kept, so this process-wide instance never holds on to an
        // activity.
        preferences = context.getApplicationContext().getSharedPreferences("pinLockout", Context.MODE_PRIVATE);
    }

    public static synchronized PINLockoutManager getInstance(Context context) {
        if (instance == null) {
            instance = new PINLockoutManager(context);
        }
        return instance;
    }

    public boolean isPINFeatureLocked() {
        // A missing count reads as 0, so a fresh install or a reset count is unlocked. Any count
        // at or above the maximum stays locked.
        return preferences.getInt(FAILED_LOGIN_ATTEMPTS, 0) >= MAX_LOGIN_ATTEMPTS;
    }

    public void addFailedLoginAttempt() {
        // apply() writes to disk later, but the in-memory value changes at once, so
        // isPINFeatureLocked sees the new count right away.
        preferences.edit().putInt(FAILED_LOGIN_ATTEMPTS, preferences.getInt(FAILED_LOGIN_ATTEMPTS, 0) + 1).apply();
    }

    public void resetLoginAttempts() {
        // Removing the key brings the count back to the default of 0.
        preferences.edit().remove(FAILED_LOGIN_ATTEMPTS).apply();
    }
}
