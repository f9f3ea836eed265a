package com.q2.app.core.utils.ratings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import androidx.core.content.pm.PackageInfoCompat;

/**
 * What the app-rating prompt remembers, in the app's private "ratings" preferences: when it was
 * last shown, the successful logins since then, and whether the user asked not to see it again
 * until the app is updated.
 */
public class RatingsPreferences {
    private static final String TIME_OF_LAST_RATINGS_PROMPT = "timeOfLastRatingsPrompt";
    private static final String LOGINS_SINCE_LAST_RATINGS_PROMPT = "loginsSinceLastRatingsPrompt";
    private static final String PREVENTED_FOR_VERSION_CODE = "preventedForVersionCode";

    private final Context context;
    private final SharedPreferences preferences;

    public RatingsPreferences(Context context) {
        // Only the application context is kept, so holding this object never keeps an activity
        // alive.
        this.context = context.getApplicationContext();
        this.preferences = context.getSharedPreferences("ratings", Context.MODE_PRIVATE);
    }

    private long getVersionCode() {
        try {
            // getLongVersionCode works on all API levels, unlike the int versionCode field.
            return PackageInfoCompat.getLongVersionCode(
                    context.getPackageManager().getPackageInfo(context.getPackageName(), 0));
        } catch (PackageManager.NameNotFoundException e) {
            // -1 when the package cannot be found.
            return -1;
        }
    }

    public long getTimeOfLastRatingsPrompt() {
        // 0 when the prompt has never been shown.
        return preferences.getLong(TIME_OF_LAST_RATINGS_PROMPT, 0);
    }

    public void saveTimeOfLastRatingsPrompt(long timeMillis) {
        preferences.edit().putLong(TIME_OF_LAST_RATINGS_PROMPT, timeMillis).apply();
    }

    public int getNumberSuccessfulLoginSinceLastRatingsPrompt() {
        // 0 when no logins have been counted yet.
        return preferences.getInt(LOGINS_SINCE_LAST_RATINGS_PROMPT, 0);
    }

    public void saveNumberSuccessfulLoginSinceLastRatingsPrompt(int logins) {
        preferences.edit().putInt(LOGINS_SINCE_LAST_RATINGS_PROMPT, logins).apply();
    }

    /**
     * True while the installed version is the one the user asked not to be prompted in.
     */
    public boolean isAppRatingsDisplayPreventedUntilUpdate() {
        // An update changes the version code, so the saved code no longer matches and the prompt
        // is allowed again.
        return preferences.getLong(PREVENTED_FOR_VERSION_CODE, -1) == getVersionCode();
    }

    public void savePreventAppRatingsDisplayUntilUpdate(boolean prevent) {
        if (prevent) {
            // Stores which version was declined rather than a plain flag, so that an update ends
            // the block.
            preferences.edit().putLong(PREVENTED_FOR_VERSION_CODE, getVersionCode()).apply();
        } else {
            // Removing the key lets the prompt show again in this version.
            preferences.edit().remove(PREVENTED_FOR_VERSION_CODE).apply();
        }
    }
}
