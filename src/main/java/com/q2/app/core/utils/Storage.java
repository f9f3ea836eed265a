package com.q2.app.core.utils;

import android.content.Context;

/**
 * The biometric login flags kept in SecureStorage: whether biometric enrollment is offered on this
 * device, and whether the user has turned biometric login on.
 */
public class Storage {
    private static final String TOUCH_ID_ENABLED = "touchIDEnabled";
    private static final String TOUCH_ID_LOGIN = "touchIdLogin";

    private final SecureStorage secureStorage;

    public Storage(Context context) {
        this.secureStorage = new SecureStorage(context);
    }

    public void saveTouchIDEnabled(boolean enabled) {
        // SecureStorage keeps strings, so the flag is written as "true" or "false".
        secureStorage.save(TOUCH_ID_ENABLED, String.valueOf(enabled));
    }

    public void setTouchIdLogin(boolean enabled) {
        secureStorage.save(TOUCH_ID_LOGIN, String.valueOf(enabled));
    }

    public boolean isTouchIdLoginEnabledInSecureStorage() {
        // parseBoolean gives false for null or any text other than "true" (case ignored). An unset
        // flag therefore reads as off.
        return Boolean.parseBoolean(secureStorage.get(TOUCH_ID_LOGIN));
    }
}
