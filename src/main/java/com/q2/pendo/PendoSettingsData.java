package com.q2.pendo;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;

/**
 * Singleton class that loads and retrieves all pendo-settings.json config data.
 */
public class PendoSettingsData {
    private static PendoSettingsData INSTANCE;
    // contains the data from pendo-settings.json file retrieved from assets folder
    private JsonObject pendoSettings;

    /**
     * This will create its instance if we don't have one
     *
     * @return the shared instance
     */
    public static PendoSettingsData getInstance() {
        // Lazy and unsynchronized; concurrent first calls can create separate instances.
        if (INSTANCE == null) {
            INSTANCE = new PendoSettingsData();
        }
        return INSTANCE;
    }

    /**
     * @return String, the "pendoApiKey" value from pendo-settings.json
     **/
    public String getApiKey(){
        // Throws if settings were never loaded or the key is absent, since get returns null and
        // getAsString is then called on it.
        return pendoSettings.get("pendoApiKey").getAsString();
    }

    /**
     *
     * @return String, the "fiNumber" value from pendo-settings.json
     */
    public String getFiNumber(){
        return pendoSettings.get("fiNumber").getAsString();
    }

    /**
     * Initialize config data from pendo-settings.json.
     */
    public void initPendoSettingsData(Context context) {

        JsonObject pendoJsonSettings = new JsonObject();
        String json = null;
        try {
            // If the asset is missing or unreadable, the IOException is printed and the settings
            // become an empty object, so later getters fail.
            InputStream is = context.getAssets().open("pendo-settings.json");
            // Sizes the buffer from available() and reads once, assuming the whole asset is
            // returned by one read.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            // Decodes with the platform default charset.
            json = new String(buffer);
            JsonParser parser = new JsonParser();
            pendoJsonSettings = (JsonObject) parser.parse(json);
        } catch (IOException e) {
            e.printStackTrace();
        }
        this.pendoSettings = pendoJsonSettings;
    }

    private PendoSettingsData() {
    }
}
