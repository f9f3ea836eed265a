/*
 * Shared helpers for the login response behaviors: one reads the user ID from a login response,
 * the other fills a map with app settings and device details.
 */
package com.q2.app.core.managers.login.response;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.bugsnag.android.Bugsnag;
import com.q2.app.core.modules.MobModuleStore;
import com.q2.app.core.utils.SDKLevelConverter;
import com.q2.app.core.utils.Settings;
import com.q2.app.core.utils.login.UserCredentialsHolder;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class LoginResponse {

    private static final String TAG = "LoginResponse";

    /**
     * Reads data.userId and, when found, stores it in UserCredentialsHolder and sets it as the
     * Bugsnag user with placeholder email and name. A missing data object or userId throws
     * JSONException, which is logged, and the result stays the empty string.
     */
    String getUserID(JSONObject responseBody) {
        String userID = "";
        try {
            userID = responseBody.getJSONObject("data").getString("userId");
            UserCredentialsHolder.getInstance().setUserId(userID); // Keep track of the user's ID
            Bugsnag.setUser(userID, "N/A", "N/A");
        } catch (JSONException e) {
            Log.e(TAG, e.toString() + ": while parsing data.userId from login response");
        }
        return userID;
    }

    /**
     * Settings flags are stored as the strings "true" or "false". Callers put their own method key
     * first, and none of the keys added here overwrite it.
     */
    void putAppSettings(HashMap<String, Object> meta, Context context) {
        meta.put("appLevelBiometricsEnabled", String.valueOf(Settings.getInstance().isTouchLoginEnabled(context).booleanValue()));
        meta.put("appLevelPasscodeEnabled", String.valueOf(Settings.getInstance().isPasscodeLoginEnabled(context).booleanValue()));
        meta.put("appLevelPushNotificationsEnabled", String.valueOf(Settings.getInstance().isPushEnabled(context).booleanValue()));
        meta.put("mobileAppVersion", Settings.getInstance().getContainerVersion(context));
        meta.put("appLevelModulesEnabled", MobModuleStore.getInstance().getEnabledModuleNames());

        int apiLevel = Build.VERSION.SDK_INT;
        String androidVersion = SDKLevelConverter.getAndroidVersion(apiLevel);
        String industrialDeviceName = Build.DEVICE;
        String deviceModel = Build.MODEL;
        String deviceProduct = Build.PRODUCT;

        // For example, API level 33 is stored as "33", and androidVersion holds
        // SDKLevelConverter's mapping of the same number.
        meta.put("apiLevel", String.valueOf(apiLevel));
        meta.put("androidVersion", androidVersion);
        meta.put("industrialDeviceName", industrialDeviceName);
        meta.put("deviceModel", deviceModel);
        meta.put("deviceProduct", deviceProduct);
    }
}
