/*
 * Dispatches "util.throwEvent" messages from the web view. Each message is a JSON object whose
 * eventName picks an action and whose data carries that action's argument. Most actions post an
 * event on the ObserverBus, covering login navigation, the drawer, push setup, the native
 * check-deposit screen, theme and language changes, failed logins and unread counts. Themes are
 * resolved by running script in the page to get a versioned asset URL, then loading its colors.
 * nativeMrdc is read once from settings at construction, and initializedPush limits push setup to
 * one run per login until Logout resets it.
 */
package com.q2.app.core.web;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.bugsnag.android.BreadcrumbType;
import com.bugsnag.android.Bugsnag;
import com.q2.app.core.R;
import com.q2.app.core.events.ObserverBus;
import com.q2.app.core.events.core.DrawerEvent;
import com.q2.app.core.events.core.RunJavascriptEvent;
import com.q2.app.core.events.core.ThemeRefreshEvent;
import com.q2.app.core.events.core.UpdateUnreadCountEvent;
import com.q2.app.core.events.login.FailedLoginResponseEvent;
import com.q2.app.core.events.nav.ShowSubViewEvent;
import com.q2.app.core.events.network.TranslucentStatusBarEvent;
import com.q2.app.core.events.network.WebNavigationEvent;
import com.q2.app.core.exceptions.SettingNotFoundException;
import com.q2.app.core.mrdc.MrdcTabsFragment;
import com.q2.app.core.ui.MainActivity;
import com.q2.app.core.utils.Camera;
import com.q2.app.core.utils.Errors;
import com.q2.app.core.utils.Settings;
import com.q2.app.core.utils.SystemUtils;
import com.q2.app.q2_modules.SdkModuleStore;
import com.q2.module_interfaces.BaseExtension;
import com.q2.q2_ui_components.theme.AppColors;
import com.q2.q2_ui_components.theme.Theme;
import com.q2.q2_ui_components.theme.ThemeRepository;
import com.q2.q2_ui_components.utils.Strings;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ThrowEventExtension extends BaseExtension {

    private static final String TAG = "ThrowEventExtension";
    private WebView webView;
    private Context context;
    private static String name = "util.throwEvent";
    /**
     * Stays false when the nativeMrdc setting is missing or is not a boolean.
     */
    Boolean nativeMrdc = false;
    Boolean initializedPush = false;

    public ThrowEventExtension(Context context, WebView webView) {
        super(name, webView);
        this.webView = webView;
        this.context = context;
        JSONObject payload = Settings.getInstance().getAllSettings(this.context);
        try {
            this.nativeMrdc = payload.getBoolean("nativeMrdc");
        } catch (JSONException e) {
            Log.d(TAG, "Exception getting nativeMrdc boolean from settings: " + e.getMessage());
            Bugsnag.notify(e);
        }
    }

    private void fetchTheme(Context context, String themeFilename) {
        // JSONObject.quote makes the file name a quoted, escaped script string, so "dark" is
        // passed as "dark.json". The script tries one versioned-resources module and falls back to
        // the other if require throws.
        String js = "try {var assetPathFor = require('q2-uux-core/common/versioned-resources').default.assetPathFor;} catch(ex) {var assetPathFor = require('q2-ui-core/common/versioned-resources').default.assetPathFor;} assetPathFor(" + JSONObject.quote(themeFilename + ".json") + ");";
        ObserverBus.getInstance().postToDefault(new RunJavascriptEvent(js, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                // The callback gets the script result as JSON text. An empty or "null" result
                // means no path was resolved, so the versioned customer URL plus the file name and
                // ".json" is used instead.
                SystemUtils.updateFileMapFromQ2Config(context);
                if (s.isEmpty() || s.equalsIgnoreCase("null")) {
                    try {
                        String themeUrl = Settings.getInstance().getQ2VersionedCustomerUrl(context);
                        Log.d(TAG, "Failed to get theme name. attempting fallback path: " + themeUrl + themeFilename + ".json");
                        updateTheme(themeFilename, themeUrl + themeFilename + ".json");
                    } catch (SettingNotFoundException e) {
                        // Without a versioned customer URL there is no fallback path, so the theme
                        // is left unchanged and only the error is reported.
                        Log.d(TAG, e.getMessage());
                        Bugsnag.notify(e);
                    }
                } else {
                    //remove quotes from string
                    s = s.substring(1, s.length() - 1);
                    // After the surrounding quotes are removed, a result such as
                    // "\"/assets/dark.json\"" becomes the bare path passed to updateTheme.
                    Log.d(TAG, "Updating theme: " + s);
                    updateTheme(themeFilename, s);
                }
            }
        }));
    }

    /**
     * Returns "" when the key is missing or the lookup fails, so callers treat an empty string as
     * absent. Each miss is logged and reported to Bugsnag along with the object and key.
     */
    private String tryGetString(JSONObject object, String key) {
        String string = "";
        try {
            string = object.getString(key);
        } catch (JSONException e) {
            Log.d(TAG, "Exception extracting from JSONObject key: " + key + " \nGetting exception: " + e.getMessage());
            Bugsnag.leaveBreadcrumb("Error tryGetString", new HashMap<String, Object>() {{
                put("object", object);
                put("key", key);
            }}, BreadcrumbType.ERROR);
            Bugsnag.notify(e);
        }
        return string;
    }

    private void updateTheme(String themeName, String themeUrl) {
        // Only a successful update posts ThemeRefreshEvent(true); on failure nothing is posted.
        Theme.updateThemeColors(themeName, themeUrl, this.context, new ThemeRepository.ThemeUpdatedCallback() {
            @Override
            public void onSuccess(AppColors appColors) {
                ObserverBus.getInstance().postToDefault(new ThemeRefreshEvent(true));
            }

            @Override
            public void onFailure(AppColors defaultColors, String message) {
            }
        });
    }

    @Override
    public void onMessage(int id, String message) {

        // Starts as an empty object, so invalid JSON still reaches the switch, where the empty
        // eventName matches no case.
        JSONObject json = new JSONObject();
        try {
            json = new JSONObject(message);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String key = tryGetString(json, "eventName");
        switch (key) {
            case "LoginStep":
                ObserverBus.getInstance().postToDefault(new WebNavigationEvent("loginstep", WebNavigationEvent.WebNavigationAction.NON_AUTH_URL_LOAD));
                break;

            case "PostLoginTransition":
                JSONObject settings = Settings.getInstance().getAllSettings(this.context);
                // optBoolean defaults to false, so push setup needs the push setting to be present
                // and true, and it runs once until Logout.
                if (settings.optBoolean("push", false) && !initializedPush) {
                    initializedPush = true;

                    JSONObject pushPayload = null;
                    try {
                        // Data that is missing or not a JSON object leaves the payload null for
                        // the push setup call.
                        pushPayload = new JSONObject(tryGetString(json, "data"));
                    } catch (JSONException e) {
                    }

                    SystemUtils.updatePushCapabilitiesAndInitializePush(MainActivity.getInstance(), pushPayload);
                }
                break;

            case "MenuAvailable":
                // The initializeNativeMenu script event is posted from the main looper rather than
                // from the calling thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        ObserverBus.getInstance().postToDefault(new RunJavascriptEvent("window.uuxIntegrationController.initializeNativeMenu();"));
                    }
                });
                break;

            case "MenuClosed":
                ObserverBus.getInstance().postToDefault(new DrawerEvent(DrawerEvent.Action.CLOSE));
                break;

            case "MenuOpened":
                ObserverBus.getInstance().postToDefault(new DrawerEvent(DrawerEvent.Action.OPEN));
                break;

            case "Logout":
                ObserverBus.getInstance().postToDefault(new WebNavigationEvent("logout", WebNavigationEvent.WebNavigationAction.NON_AUTH_URL_LOAD));
                // Clearing the flag lets the next PostLoginTransition set up push again.
                initializedPush = false;
                break;

            case "MrdcOpen":
            case "RdcEntry":

                // The context must be an Activity for the camera check. Setting nativeContentOpen
                // before the delayed post stops a repeat event from opening a second MRDC screen
                // while one is open.
                if ((Camera.hasBackCamera((Activity) this.context)) && nativeMrdc && !MenuExtension.nativeContentOpen) {
                    MenuExtension.nativeContentOpen = true;
                    // After 300 ms on the main looper, the status-bar event and then the
                    // MrdcTabsFragment sub-view are posted, in that order.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        public void run() {
                            ObserverBus.getInstance().postToDefault(new TranslucentStatusBarEvent(MainActivity.isStatusBarTranslucent, false ));
                            ObserverBus.getInstance().postToDefault(new ShowSubViewEvent(new MrdcTabsFragment(), true, 2));
                        }
                    }, 300);

                }

                break;

            case "SetTheme":
                String themeFilename = tryGetString(json, "data");
                // An empty name, which is what missing data gives, skips the theme fetch.
                if (!themeFilename.isEmpty()) {
                    Log.d(TAG, themeFilename);
                    fetchTheme(this.context, themeFilename);
                }
                break;

            case "LoginFailed":
                String error;
                try {
                    // data is itself a JSON string holding an errorCode. Any failure here,
                    // including a missing key or bad JSON, falls back to the localized auth-failed
                    // text.
                    JSONObject data = new JSONObject(json.getString("data"));
                    error = Errors.getByCode(data.getInt("errorCode"));
                } catch (Exception e) {
                    error = this.context.getString(R.string._t_mob_error_auth_failed);
                }
                // The SDK lifecycle modules hear of the failure before the
                // FailedLoginResponseEvent is posted.
                SdkModuleStore.INSTANCE.lifeCycleModuleOnUserAuthFailed(error);
                ObserverBus.getInstance().postToDefault(new FailedLoginResponseEvent(error));
                break;

            case "UpdateUnreadCount":
                try {
                    // Missing or non-numeric data only prints the stack trace, and no count event
                    // is posted.
                    Integer value = json.getInt("data");
                    ObserverBus.getInstance().postToDefault(new UpdateUnreadCountEvent(value));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case "SetLanguage":
                String languageString = tryGetString(json, "data");
                // The language is applied first, then a ThemeRefreshEvent without the success flag
                // is posted.
                Strings.setLanguageInApp(this.context, languageString);
                ObserverBus.getInstance().postToDefault(new ThemeRefreshEvent());
                break;
        }

    }
}
