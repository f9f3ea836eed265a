package com.q2.app.core.utils.testing;

import org.json.JSONObject;

/**
 * A hook through which the bundled settings pass when they are loaded, so a test build can change
 * them. This build returns them unchanged.
 */
public class SettingsInterceptor {
    private static SettingsInterceptor instance;

    public static synchronized SettingsInterceptor getInstance() {
        if (instance == null) {
            instance = new SettingsInterceptor();
        }
        return instance;
    }

    public JSONObject interceptSettings(JSONObject settings) {
        // Returns the argument itself, not a copy. A null argument comes back as null.
        return settings;
    }
}
