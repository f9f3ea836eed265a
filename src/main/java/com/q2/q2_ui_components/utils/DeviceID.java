package com.q2.q2_ui_components.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;

import java.util.UUID;

/**
 * Identifies this device to the server, e.g. as the push target id.
 */
public class DeviceID {

    /**
     * The device's ANDROID_ID, or a random UUID when the system has none.
     */
    @SuppressLint("HardwareIds")
    public static String getDeviceID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id == null || id.isEmpty()) {
            // The random fallback is not stored, so each call without an ANDROID_ID returns a
            // different id.
            id = UUID.randomUUID().toString();
        }
        return id;
    }
}
