package com.q2.app.q2_modules;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Parcel;
import android.webkit.ValueCallback;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.q2.sdk_interfaces.Q2ConfigResponseCallback;
import com.q2.sdk_interfaces.SDKPushUtils;
import com.q2.sdk_interfaces.SSOContentResponseCallback;
import com.q2.sdk_interfaces.SdkUtils;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/** SdkUtils for tests: the application context, SSO content from a field, loading shown in a flag. */
public class TestSdkUtils extends SdkUtils {
    public String ssoContent;
    public boolean loading;

    public TestSdkUtils(SdkModuleConfig config) { super(config); }

    @Override public void getSSOContent(int ssoIdentifier, SSOContentResponseCallback callback) { callback.onReceivingSSOContent(ssoContent + ssoIdentifier); }
    @Override public void showLoadingView() { loading = true; }
    @Override public void hideLoadingView() { loading = false; }
    @Override public Context getApplicationContext() { return RuntimeEnvironment.getApplication(); }
    @Override public Application getApplication() { return RuntimeEnvironment.getApplication(); }
    @Override public String getColor(String colorName) { return null; }
    @Override public Typeface getFont(String font) { return null; }
    @Override public String getSetting(String key) { return null; }
    @Override public String getString(String key) { return null; }
    @Override public void getQ2ConfigObject(Q2ConfigResponseCallback callback) { }
    @Override public void loadPathInUuxViewBeforeLogon(String path) { }
    @Override public void loadPathInUuxViewAfterLogon(String path) { }
    @Override public void runJavascriptInUUX(String javascript, ValueCallback<String> callback) { }
    @Override public void showFragment(Fragment fragment) { }
    @Override public void hideFragment() { }
    @Override public void showDialogFragment(DialogFragment dialogFragment) { }
    @Override public void logEvent(String eventName, Map<String, String> params) { }
    @Override public Activity getActivity() { return null; }
    @Override public String getCurrentThemeName() { return null; }
    @Override public JSONObject getCurrentTheme() { return null; }
    @Override public String getCurrentUserId() { return null; }
    @Override public String getCurrentUserName() { return null; }
    @Override public String getUserDefinedDeviceName() { return null; }
    @Override public String getDeviceID() { return null; }
    @Override public String getBaseUrl() { return null; }
    @Override public String getQ2Token() { return null; }
    @Override public String getUUXUrl() { return null; }
    @Override public Intent getLaunchIntent() { return null; }
    @Override public SDKPushUtils getSDKPushUtils() { return null; }
    @Override public boolean isSacViaPushAllowed() { return false; }
    @Override public int describeContents() { return 0; }
    @Override public void writeToParcel(Parcel dest, int flags) { }
}
