/*
 * Loads the app's configuration as one JSON object and answers typed lookups against it.
 * getAllSettings builds the object on first use. A copy saved in SecureStorage under
 * UPDATED_SETTINGS takes precedence; otherwise conf/settings.json is read from the assets, passed
 * through SettingsInterceptor and extended with version and device keys. The boolean and URL
 * getters read that cached object. getDynamicItems, getEnabledModules and getSdkModuleConfigs
 * instead re-parse the bundled asset with Gson, so they never see updated values. updateSettings
 * swaps the cached object and re-creates the main web service, and it relies on secureStorage,
 * which only buildSettings creates.
 */
package com.q2.app.core.utils;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.bugsnag.android.BreadcrumbType;
import com.bugsnag.android.Bugsnag;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.q2.app.core.CoreApplication;
import com.q2.app.core.exceptions.SettingNotFoundException;
import com.q2.app.core.models.DynamicItem;
import com.q2.app.core.modules.MobModule;
import com.q2.app.core.utils.testing.SettingsInterceptor;
import com.q2.app.q2_modules.SdkModuleConfig;
import com.q2.app.ws.ServiceBuilder;

import app.settings.AppSettings;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Settings {
    private static final String TAG = "Settings";
    private static final String SETTING_BACKGROUND_IMAGE_URL_PORTRAIT = "backgroundImageUrlPortrait";
    private static final String SETTING_BACKGROUND_IMAGE_URL_LANDSCAPE = "backgroundImageUrlLandscape";
    public static final String SETTING_PASSCODE_ENABLED = "q2configPasscodeEnabled";
    private static final String SETTING_TOUCH_ENABLED = "q2configTouchEnabled";
    private static final String SETTING_PUSH_ENABLED = "push";
    private static final String SETTING_BASE_URL = "targetURLBase";

    private static final String SETTING_CONTAINER_VERSION = "containerVersion";

    public static final String CAPTURE_DIRECTORY = "rdc";

    public static final String UPDATED_SETTINGS = "updatedSettings";
    public static final String DEFAULT_SETTINGS = "defaultSettingsString";
    public static final String ALLOW_SAC_VIA_PUSH_KEY = "com.q2.app.core.utils.settings.allow_sac_via_push_key";
    /**
     * Shared instance; the constructor also assigns it, so the most recently constructed Settings
     * is the one getInstance returns.
     */
    private static Settings instance;
    /**
     * Created only inside buildSettings; updateSettings dereferences it, so settings must have
     * been built at least once before an update.
     */
    private SecureStorage secureStorage;
    /**
     * Null until buildSettings succeeds in assigning it; getAllSettings and getSetting use null as
     * the signal to build.
     */
    private JSONObject settings;
    public static String initialUuxUrl = "";

    private static final String Q2_VERSIONED_CUSTOMER_URL = "Q2_VERSIONED_CUSTOMER_URL";


    /**
     * Every construction replaces the static instance, not just the first one.
     */
    public Settings() {
        instance = this;
    }

    /**
     * A stored updated-settings value takes precedence. When it is empty, the bundled asset is
     * loaded instead.
     */
    private void buildSettings(Context context) {
        secureStorage = new SecureStorage(context);

        try {
            // An empty stored value counts as absent; the same key is read twice, once for the
            // check and once for parsing.
            if (!secureStorage.get(UPDATED_SETTINGS).isEmpty()) {
                settings = new JSONObject(secureStorage.get(UPDATED_SETTINGS));
                AppSettings.INSTANCE.setSettings(settings);
            } else {
                // Throwing here routes the no-stored-value case into the same catch block as a
                // corrupt stored value, so both fall back to the bundled asset.
                throw new JSONException("No stored updated settings");
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            try {
                // The bundled asset is read only on this path, which runs when there is no stored
                // value or loading it throws.
                InputStream is = context.getAssets().open("conf/settings.json");
                // The buffer is sized from available() and filled by a single read call, then
                // decoded below with the platform default charset.
                int size = is.available();
                byte[] buffer = new byte[size];
                is.read(buffer);
                is.close();

                String json = new String(buffer);

                JSONObject jsonObject = new JSONObject(json);

                // settings is assigned before any key lookups, so if a later step throws, the
                // cached object exists but lacks the added keys.
                settings = SettingsInterceptor.getInstance().interceptSettings(jsonObject);

                // Keeps the version text up to the first whitespace, e.g. "4.2.1 (build 77)"
                // becomes "4.2.1"; a missing containerVersion key throws JSONException into the
                // catch below.
                String versionName = settings.get(SETTING_CONTAINER_VERSION).toString().replaceAll("\\s.*", "");

                AppSettings.INSTANCE.setSettings(settings);

                // getContainerVersion goes back through getAllSettings, which finds settings
                // already non-null from the assignment above and so does not rebuild.
                settings.put("storeVersion", getContainerVersion(context));
                settings.put("versionName", versionName);
                settings.put("deviceId", Build.MODEL);
                // The asset-derived settings are saved as DEFAULT_SETTINGS only when enableDevMode
                // is true; updateSettings(null) later restores from that key.
                if (settings.optBoolean("enableDevMode")) {
                    secureStorage.save(DEFAULT_SETTINGS, settings.toString());
                }
            } catch (final IOException e) {
                // If opening or reading the asset fails, settings stays null, getAllSettings
                // returns null, and the next call tries the whole build again.
                Log.d(TAG, "IOException building settings: " + e.getMessage());
                Bugsnag.leaveBreadcrumb("IOException building settings", new HashMap<String, Object>() {{
                    put("message", e.getMessage());
                }}, BreadcrumbType.ERROR);
            } catch (final JSONException e) {
                Log.d(TAG, "JSONException building settings: " + e.getMessage());
                Bugsnag.leaveBreadcrumb("JSONException building settings", new HashMap<String, Object>() {{
                    put("message", e.getMessage());
                }}, BreadcrumbType.ERROR);
            }

        }
    }

    /**
     * Path is relative to the assets root; an unreadable file yields the empty string from
     * LoadText rather than an exception.
     */
    private String getAsset(final String path, Context context) {
        Log.i("settings", "about to load path " + path);
        final String ret = LoadText(path, context);
        Log.i("settings", "loaded path " + path);
        return ret;
    }

    /**
     * Creates the instance on first call without building settings; the JSON is loaded later by
     * the first lookup that passes a Context.
     */
    public static Settings getInstance() {
        if (instance == null) {
            instance = new Settings();
        }

        return instance;
    }

    /**
     * Gson returns null for a null array, e.g. when the modules key is missing, so callers always
     * receive an array, possibly of length zero.
     */
    private MobModule[] getModuleArrayFromJsonArray(JsonArray settingsModules) {
        Gson gson = new Gson();
        MobModule[] modules = gson.fromJson(settingsModules, MobModule[].class);

        if (modules == null) {
            modules = new MobModule[0];
        }

        return modules;
    }

    /**
     * Decodes the asset as UTF-8 in chunks of up to 102,400 chars and returns the accumulated
     * text; on any read failure it returns whatever was appended so far, which is the empty string
     * if opening failed.
     */
    public String LoadText(final String filename, final Context context) {
        final StringBuilder builder = new StringBuilder();
        try {
            final char[] buffer = new char[1024 * 100];
            final InputStream stream = context.getAssets().open(filename);
            final Reader reader = new InputStreamReader(stream, "UTF-8");
            try {
                //Read requested file, enclose the loop in try / finally to ensure InputStream will be closed
                while (true) {
                    final int count = reader.read(buffer, 0, buffer.length);
                    // A negative count marks end of stream; a count of zero just appends nothing
                    // and loops again.
                    if (count < 0) {
                        break;
                    }
                    builder.append(buffer, 0, count);
                }
            } finally {
                // Closing the reader also closes the underlying asset stream.
                reader.close();
            }
        } catch (final UnsupportedEncodingException e) {
            Log.d(TAG, "UnsupportedEncodingException attempting to read file: " + filename + "\n\tExceptionL " + e.getMessage());
            Bugsnag.leaveBreadcrumb("UnsupportedEncodingException attempting to read file", new HashMap<String, Object>() {{
                put("message", e.getMessage());
                put("file name", filename);
            }}, BreadcrumbType.ERROR);
        } catch (final IOException e) {
            Log.d(TAG, "IOException attempting to read file: " + filename + "\n\tExceptionL " + e.getMessage());
            Bugsnag.leaveBreadcrumb("IOException attempting to read file", new HashMap<String, Object>() {{
                put("message", e.getMessage());
                put("file name", filename);
            }}, BreadcrumbType.ERROR);
        }

        return builder.toString();
    }

    public JSONObject getAllSettings(Context context) {
        if (settings == null) {
            buildSettings(context);
        }

        return settings;
    }

    /**
     * A missing key makes getString throw, which is caught and leaves url null, so callers get
     * SettingNotFoundException instead; if settings could not be built at all, the call on the
     * null object throws NullPointerException.
     */
    public String getBaseUrl(Context context) throws NullPointerException{
        JSONObject jsonObject = this.getAllSettings(context);
        String url  = null;
        try {
            url  = jsonObject.getString(SETTING_BASE_URL);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (url == null) {
            throw new SettingNotFoundException("Setting not found for \""+SETTING_BASE_URL+"\"");
        }
        return url;
    }

    /**
     * Returns the empty string when the key is absent.
     */
    public String getContainerVersion(Context context) {
       return getAllSettings(context).optString(SETTING_CONTAINER_VERSION, "");
    }

    /**
     * Reads the bundled asset directly and walks native1, then titles, then the given key. A
     * missing object, a wrong type or bad JSON is caught and yields the empty array, but an absent
     * key under titles hands null to Gson, which returns null.
     */
    public DynamicItem[] getDynamicItems(Context context, String key) {
        InputStream is = null;
        DynamicItem[] dynamicItems = new DynamicItem[0];
        try {
            JsonParser parser = new JsonParser();
            is = context.getAssets().open("conf/settings.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();

            String json = new String(buffer);
            JsonObject jobj = (JsonObject) parser.parse(json);
            JsonObject native1 = jobj.getAsJsonObject("native1");
            JsonObject titles = native1.getAsJsonObject("titles");
            JsonElement element = titles.get(key);
            Gson gson = new Gson();
            dynamicItems = gson.fromJson(element, DynamicItem[].class);
        } catch (Exception e) {
            Log.d(TAG, "Getting dynamic items from settings file: " + e.getMessage());
        }

        return dynamicItems;
    }

    /**
     * Parses the bundled asset, not the cached or updated settings, and keeps modules whose
     * enabled flag is true in their original order.
     */
    public List<MobModule> getEnabledModules(Context context) {
        JsonObject jsonObject = readSettingsToJson(context);
        // getAsJsonArray returns null when mob_modules is absent, and readSettingsToJson returns
        // an empty object if the asset cannot be read; both end in an empty list.
        JsonArray settingsModulesJsonArray = jsonObject.getAsJsonArray("mob_modules");

        MobModule[] modulesArray = getModuleArrayFromJsonArray(settingsModulesJsonArray);
        List<MobModule> enabledModules = new ArrayList<>();
        for (MobModule module : modulesArray) {
            if (module.enabled) {
                enabledModules.add(module);
            }
        }

        return enabledModules;
    }

    /**
     * Same lookup pattern as getBaseUrl: a missing key becomes SettingNotFoundException.
     */
    public String getQ2VersionedCustomerUrl(Context context) throws NullPointerException{
        JSONObject jsonObject = this.getAllSettings(context);
        String url  = null;
        try {
            url  = jsonObject.getString(Q2_VERSIONED_CUSTOMER_URL);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (url == null) {
            throw new SettingNotFoundException("Setting not found for \""+Q2_VERSIONED_CUSTOMER_URL+"\"");
        }
        return url;
    }

    /**
     * Enabled configs are keyed by identifier, so a later entry with the same identifier replaces
     * an earlier one; a missing sdk_modules array gives an empty map.
     */
    public Map<String, SdkModuleConfig> getSdkModuleConfigs(Context context) {
        JsonObject jsonObject = readSettingsToJson(context);
        JsonArray jsonArray = jsonObject.getAsJsonArray("sdk_modules");
        SdkModuleConfig[] modulesArray = new Gson().fromJson(jsonArray, SdkModuleConfig[].class);
        Map<String, SdkModuleConfig> enabledConfigs = new HashMap<>();

        if (modulesArray != null) {
            for (SdkModuleConfig module : modulesArray) {
                if (module.getEnabled()) {
                    enabledConfigs.put(module.getIdentifier(), module);
                }
            }
        }
        return enabledConfigs;
    }




    /**
     * Keys with the seven-character "assets/" prefix are served from asset files without building
     * settings, e.g. "assets/help.html" loads help.html as text. "hardwareString" is synthesized
     * from the device. Any other key must exist in the cached settings, or getString throws
     * JSONException.
     */
    public String getSetting(Context context, String key) throws JSONException {
        if (key.startsWith("assets/")) {
            return getAsset(key.substring(7), context);
        }

        if (settings == null) {
            buildSettings(context);
        }

        if (key.contentEquals("hardwareString")) {
            return "Android: " + Build.MANUFACTURER + "-" + Build.MODEL;

        }
        return settings.getString(key);
    }

    /**
     * Both orientation URLs must be present and non-empty; the has checks come first, so getString
     * is only reached for keys that exist.
     */
    public Boolean isLoginBackgroundImageExist(Context context){
        JSONObject jsonObject = this.getAllSettings(context);
        try {
            return jsonObject.has(SETTING_BACKGROUND_IMAGE_URL_PORTRAIT)  && !jsonObject.getString(SETTING_BACKGROUND_IMAGE_URL_PORTRAIT).isEmpty() && jsonObject.has(SETTING_BACKGROUND_IMAGE_URL_LANDSCAPE) && !jsonObject.getString(SETTING_BACKGROUND_IMAGE_URL_LANDSCAPE).isEmpty();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    public Boolean isPasscodeLoginEnabled(Context context) {
        JSONObject jsonObject = this.getAllSettings(context);
        return jsonObject.optBoolean(SETTING_PASSCODE_ENABLED, false);
    }

    public Boolean isPushEnabled(Context context) {
        JSONObject jsonObject = this.getAllSettings(context);
        return jsonObject.optBoolean(SETTING_PUSH_ENABLED, false);
    }

    /**
     * This key is only ever set at runtime by setAllowSacViaPush, so it reads false until that has
     * run.
     */
    public boolean isSacViaPushAllowed(Context context) {
        JSONObject jsonObject = this.getAllSettings(context);
        return jsonObject.optBoolean(ALLOW_SAC_VIA_PUSH_KEY, false);
    }

    public Boolean isTouchLoginEnabled(Context context) {
        JSONObject jsonObject = this.getAllSettings(context);
        return jsonObject.optBoolean(SETTING_TOUCH_ENABLED, false);
    }

    /**
     * Always parses the bundled asset and ignores updated settings. An IOException yields an empty
     * JsonObject, while malformed JSON or a non-object root is not caught here and propagates to
     * the caller.
     */
    protected JsonObject readSettingsToJson(Context context) {
        JsonObject jsonObject = new JsonObject();
        try {
            InputStream is = null;

            JsonParser parser = new JsonParser();
            is = context.getAssets().open("conf/settings.json");
            int size = 0;
            size = is.available();

            byte[] buffer = new byte[size];
            is.read(buffer);

            is.close();

            String json = new String(buffer);

            jsonObject = (JsonObject) parser.parse(json);
        } catch (IOException e) {
            Log.d(TAG, "Other Exception parsing settings file into JSON: " + e.getMessage());
            Bugsnag.notify(e);
        }
        return jsonObject;
    }

    /**
     * Mutates the cached object in place; nothing here writes the change to secure storage.
     */
    public void setAllowSacViaPush(boolean allowSacViaPush, Context context) {
        JSONObject jsonObject = this.getAllSettings(context);
        try {
            jsonObject.put(ALLOW_SAC_VIA_PUSH_KEY, allowSacViaPush);
        } catch (JSONException jsonException) {
            Bugsnag.notify(new Exception("Exception setting allow sac via push setting: " + jsonException.getMessage()));
        }
    }

    /**
     * A null argument restores the DEFAULT_SETTINGS copy, which exists only if dev mode saved it;
     * a non-null object becomes the cache and is persisted so the next buildSettings prefers it.
     * Any failure is printed, and settings may already have been replaced when it happens.
     */
    public void updateSettings(JSONObject inputJsonResponse, Context context) {

        try {
            if (inputJsonResponse == null) {
                settings = new JSONObject(secureStorage.get(DEFAULT_SETTINGS));
            } else {
                settings = inputJsonResponse;
                secureStorage.save(UPDATED_SETTINGS, inputJsonResponse.toString());
            }
            // The main service is re-created after the swap so that it points at the base URL from
            // the new settings.
            ServiceBuilder.initMainService(getBaseUrl(context), CoreApplication.getApiGuard());
        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }
}
