package com.q2.sdk_interfaces;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Parcelable;
import android.webkit.ValueCallback;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.q2.app.q2_modules.SdkModuleConfig;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parcelable, so every concrete subclass must supply its own parceling while holding the config
 * passed in.
 */
public abstract class SdkUtils implements Parcelable {
    private final SdkModuleConfig sdkModuleConfig;

    public SdkUtils(SdkModuleConfig sdkModuleConfig) {
        this.sdkModuleConfig = sdkModuleConfig;
    }

    public SdkModuleConfig getSdkModuleConfig() {
        return sdkModuleConfig;
    }

    /**
     * Declared to throw JSONException so Java callers must handle a bad or missing color entry.
     */
    public abstract String getColor(String colorName) throws JSONException;

    public abstract Typeface getFont(String font);

    public abstract String getSetting(String key);

    public abstract String getString(String key);

    public abstract void getSSOContent(int ssoIdentifier, SSOContentResponseCallback callback);

    public abstract void getQ2ConfigObject(Q2ConfigResponseCallback callback);

    public abstract void loadPathInUuxViewBeforeLogon(String path);
    public abstract void loadPathInUuxViewAfterLogon(String path);

    /**
     * The callback may be null when the script's result is not needed.
     */
    public abstract void runJavascriptInUUX(String javascript, ValueCallback<String> callback);

    public abstract void showLoadingView();

    public abstract void hideLoadingView();

    public abstract void showFragment(Fragment fragment);

    public abstract void hideFragment();

    public abstract void showDialogFragment(DialogFragment dialogFragment);

    public abstract void logEvent(String eventName, Map<String, String> params);

    /**
     * May return null, so callers must handle having no activity, application or context.
     */
    public abstract Activity getActivity();

    public abstract Application getApplication();

    public abstract Context getApplicationContext();

    public abstract String getCurrentThemeName();

    /**
     * The getter itself may throw JSONException, so reading the theme needs handling.
     */
    public abstract JSONObject getCurrentTheme() throws JSONException;

    public abstract String getCurrentUserId();

    public abstract String getCurrentUserName();

    public abstract String getUserDefinedDeviceName();

    public abstract String getDeviceID();

    public abstract String getBaseUrl();

    public abstract String getQ2Token();

    public abstract String getUUXUrl();

    public abstract Intent getLaunchIntent();

    public abstract SDKPushUtils getSDKPushUtils();

    public abstract boolean isSacViaPushAllowed();
}
