package com.q2.app.core;

import android.provider.Settings;

/**
 * The app on a device, which has an ANDROID_ID from its first start; Robolectric's leaves it unset,
 * and the web-service client sends it with every call (Device-Id).
 */
public class LoginDevice extends CoreApplication {
    @Override
    public void onCreate() {
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "3f2a9c41d07b8e65");
        super.onCreate();
    }
}
