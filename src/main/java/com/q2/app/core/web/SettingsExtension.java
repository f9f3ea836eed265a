/*
 * Answers "settings" messages from the web view and exposes two boolean flags to page script
 * through JavascriptInterface methods. Each message is a JSON object. With a "key" member, the
 * reply is that one setting's value; without it, the reply is the whole settings object
 * serialized. Any parse or lookup failure gets an empty reply, a Bugsnag breadcrumb with the id
 * and raw data, and a Bugsnag report.
 */
package com.q2.app.core.web;

import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.bugsnag.android.BreadcrumbType;
import com.bugsnag.android.Bugsnag;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.q2.app.core.utils.Settings;
import com.q2.module_interfaces.BaseExtension;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsExtension extends BaseExtension {

    private static final String TAG = "SettingsExtension";
    private Context context;

    public SettingsExtension(Context context, WebView webView) {
        super("settings", webView);
        this.context = context;
    }

    @Override
    public void onMessage(int id, String data) {

        try {
            JsonObject json = (JsonObject) new JsonParser().parse(data);
            JsonElement element = json.get("key");
            // A message with no "key" member, such as {}, asks for every setting at once.
            if (element == null) {
                JSONObject payload = Settings.getInstance().getAllSettings(context);
                postMessage(id, payload.toString());
            } else {
                // getAsString reads the key whether it was sent as a JSON string or as a number.
                String key = element.getAsString();
                String payload = Settings.getInstance().getSetting(context, key);
                postMessage(id, payload);
            }
        } catch (JSONException | JsonParseException e) {
            // An empty reply is still sent, so the web caller waiting on this id gets an answer.
            postMessage(id, "");
            Log.d(TAG, "Exception getting getLaunchIntentForPackage: " + e.getMessage());
            Bugsnag.leaveBreadcrumb("Error getting setting", new HashMap<String, Object>() {{
                // The breadcrumb keeps both the message id and the raw text, so the failing
                // request can be matched to its data.
                put("Message int", id);
                put("Message String", data);
            }}, BreadcrumbType.ERROR);
            Bugsnag.notify(e);
        }


    }

    @JavascriptInterface
    public boolean isNativeMRDCEnabled() {
        // Boolean.valueOf is true only for "true" in any letter case, so a missing, null or other
        // value yields false. A JSONException also leaves the result false.
        boolean settingStatus = false;
        try {
            settingStatus = Boolean.valueOf(Settings.getInstance().getSetting(this.context, "nativeMrdc"));
        } catch (JSONException e) {
            Log.d(TAG, "Exception getting setting for nativeMrdc: " + e.getMessage());
            Bugsnag.notify(e);
        }
        return settingStatus;
    }

    @JavascriptInterface
    public boolean isNativeMenuEnabled() {
        // Same lookup as isNativeMRDCEnabled, but for the nativeMenu setting.
        boolean settingStatus = false;
        try {
            settingStatus = Boolean.valueOf(Settings.getInstance().getSetting(this.context, "nativeMenu"));
        } catch (JSONException e) {
            Log.d(TAG, "Exception getting setting for nativeMenu: " + e.getMessage());
            Bugsnag.notify(e);
        }
        return settingStatus;
    }
}
