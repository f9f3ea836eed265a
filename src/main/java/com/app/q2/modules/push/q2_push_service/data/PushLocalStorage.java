/*
 * Keeps the device's push-notification registration settings in one private SharedPreferences
 * file, one key per value. Getters read a key and fall back to a default when it is missing.
 * Savers each write one key with apply. The categories are stored as Gson JSON text rather than as
 * separate flags. getSavedPushRegistration calls every getter to build a PushRegistration
 * snapshot, and the device ID is created and stored the first time it is read.
 */
package com.app.q2.modules.push.q2_push_service.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.app.q2.modules.push.q2_push_service.data.model.PushRegistration;
import com.app.q2.modules.push.q2_push_service.data.model.Q2PushCategories;
import com.google.gson.Gson;
import com.q2.q2_ui_components.utils.DeviceID;

public class PushLocalStorage {

    /**
     * Sentinel for "no user", used by PushRegistration's no-argument constructor; getActiveUserID
     * here falls back to 0 instead.
     */
    public static final int NO_USER_ID_SET = -1;

    private static final String ACTIVE_USERNAME = "com.q2.push.data.active_username";
    private static final String ACTIVE_USER_ID = "com.q2.push.data.active_user_id";
    private static final String DEVICE_NICKNAME = "com.q2.push.data.device_nickname";
    private static final String DEVICE_ID = "com.q2.push.data.device_id";
    private static final String GCM_PUSH_TOKEN = "com.q2.push.data.gcm_push_token";
    /**
     * Name of the preferences file itself, not a key inside it.
     */
    private static final String PUSH_STORAGE = "com.q2.push.data.push_storage";
    /**
     * Holds the whole Q2PushCategories object as one JSON string.
     */
    private static final String PUSH_CATEGORIES = "com.q2.push.data.push_channels";
    private static final String PUSH_STATE = "com.q2.push.data.push_state";
    private static final String SERVER_SYNC_DATE = "com.q2.push.data.server_sync_date";

    /**
     * Kept so getPushDeviceID can ask DeviceID for an ID when none is stored yet.
     */
    private Context context;
    private SharedPreferences sharedPreferences;

    public PushLocalStorage(Context context) {
        this.context = context;
        this.sharedPreferences = context.getSharedPreferences(PUSH_STORAGE, Context.MODE_PRIVATE);
    }

    /**
     * Returns 0 when no user ID has been saved.
     */
    public Integer getActiveUserID() {
        return sharedPreferences.getInt(ACTIVE_USER_ID, 0);
    }

    public String getActiveUsername() {
        return sharedPreferences.getString(ACTIVE_USERNAME, null);
    }

    public String getDeviceNickname() {
        // Falls back to the hardware model name until a nickname is saved; the fallback is not
        // written back.
        return sharedPreferences.getString(DEVICE_NICKNAME, Build.MODEL);
    }

    public String getFcmPushToken() {
        return sharedPreferences.getString(GCM_PUSH_TOKEN, null);
    }

    public Q2PushCategories getPushCategories() {
        Gson gson = new Gson();
        // With no stored JSON, the fallback is the JSON of an all-false Q2PushCategories, so a
        // missing key reads back as every category disabled.
        String pushCategoryData = sharedPreferences.getString(PUSH_CATEGORIES, gson.toJson(new Q2PushCategories(), Q2PushCategories.class));
        return gson.fromJson(pushCategoryData, Q2PushCategories.class);
    }

    public int getPushState() {
        return sharedPreferences.getInt(PUSH_STATE, PushState.AWAITING_INITIALIZATION);
    }

    /**
     * The first call generates an ID and stores it, so later calls return that same stored value
     * until clearAllData removes it.
     */
    public String getPushDeviceID() {
        String deviceID = sharedPreferences.getString(DEVICE_ID, null);
        if (deviceID == null) {
            deviceID = DeviceID.getDeviceID(this.context);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(DEVICE_ID, deviceID);
            // apply updates the in-memory values at once and writes to disk in the background, so
            // the next read already sees the new ID.
            editor.apply();
        }
        return deviceID;
    }

    /**
     * Reads every key fresh on each call, and can store a device ID as a side effect through
     * getPushDeviceID.
     */
    public PushRegistration getSavedPushRegistration() {
        PushRegistration pushRegistration = new PushRegistration();
        pushRegistration.setPushDeviceID(getPushDeviceID());
        pushRegistration.setPushNickname(getDeviceNickname());
        pushRegistration.setPushLastModifiedDate(getSyncTime());
        pushRegistration.setPushState(getPushState());
        pushRegistration.setPushToken(getFcmPushToken());
        pushRegistration.setPushUserID(getActiveUserID());
        pushRegistration.setPushUsername(getActiveUsername());
        pushRegistration.setPushCategories(getPushCategories());
        return pushRegistration;
    }

    public long getSyncTime() {
        return sharedPreferences.getLong(SERVER_SYNC_DATE, 0);
    }

    /**
     * Removes every key, the device ID included, so the next getPushDeviceID asks DeviceID again
     * and stores its answer.
     */
    void clearAllData() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.apply();
    }

    public void saveActiveID(Integer userID) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(ACTIVE_USER_ID, userID);
        editor.apply();
    }

    public void saveActiveUsername(String username) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(ACTIVE_USERNAME, username);
        editor.apply();
    }

    public void saveDeviceNickname(String nickname) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(DEVICE_NICKNAME, nickname);
        editor.apply();
    }

    public void saveFcmPushToken(String token) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(GCM_PUSH_TOKEN, token);
        editor.apply();
    }

    public void savePushCategories(Q2PushCategories pushCategories) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        Gson gson = new Gson();
        // Serialized with the explicit class so getPushCategories can parse it back with the same
        // type.
        String categoryData = gson.toJson(pushCategories, Q2PushCategories.class);
        editor.putString(PUSH_CATEGORIES, categoryData);
        editor.apply();
    }

    public void savePushState(int state) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(PUSH_STATE, state);
        editor.apply();
    }

    /**
     * getSyncTime returns 0 until a date has been saved here.
     */
    public void saveSyncDate(long date) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(SERVER_SYNC_DATE, date);
        editor.apply();
    }
}
