package com.q2.app.core.ui.login;

import android.content.Context;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.q2.q2_ui_components.theme.AppColors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class to fetch the data for login background images.
 */
public class LoginBackgroundImageManager {
    /**
     * A single process-wide instance holding the first context it was given; pass an application
     * context to avoid holding an activity.
     */
    private static LoginBackgroundImageManager loginBackgroundImageManager;
    private Context context;

    private LoginBackgroundImageManager(Context context) {
        this.context = context;
    }

    /**
     * Gets instance.
     *
     * @param context: on which fetched is to perform.
     * @return the instance
     */
    public static LoginBackgroundImageManager getInstance(Context context) {
        // Not synchronized; concurrent first calls could make two instances, the last one winning.
        if (loginBackgroundImageManager == null) {
            loginBackgroundImageManager = new LoginBackgroundImageManager(context);
        }
        return loginBackgroundImageManager;
    }

    /**
     * To return the url based on the path from filemap.
     * @param path to fetch url from filemap.
     * @return the url, or an empty string if it cannot be found
     */
    private String getUrlFromFilemap(String path) {
        // Empty rather than null, so callers can check with isEmpty; a missing key, absent
        // filemap, or JSON error all give "".
        String result = "";
        try {
            // getFilemap may return null; the NullPointerException then falls into the catch and
            // yields "".
            result = getFilemap().getString(path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Check login background position is top left.
     * @param position the position value of the image.
     * @return the boolean
     */
    private boolean isLoginBackgroundPositionTopLeft(String position) {
        // Any position containing "left", in any case, counts as top left, for example "top-left"
        // or "LEFT".
        return position != null && position.toLowerCase().contains("left");
    }

    /**
     * To return decoded JsonObject of file map.
     * @return filemap
     */
    @Nullable
    public JSONObject getFilemap() {
        // Parsed from preferences on every call, with no caching; an empty stored value returns
        // null without an exception.
        String filemapString = PreferenceManager.getDefaultSharedPreferences(context).getString("Q2CONFIG_FILEMAP", "");
        JSONObject filemap = null;
        try {
            if (!filemapString.isEmpty()) {
                filemap = new JSONObject(filemapString);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return filemap;
    }

    /**
     * To return url based on screen orientation.
     * @param orientation to fetch url based on portrait or landscape mode.
     * @param color the color
     * @return the url
     */
    public String getLoginBackgroundUrlBasedOnOrientation(Configuration orientation, AppColors color) {
        String url = "";
        // Mutates the shared AppColors: "bg.png" becomes "assets/bg.png" for both fields, and the
        // prefix check stops a second call from adding it again.
        if (!color.loginBackgroundPortraitImg.isEmpty() && !color.loginBackgroundPortraitImg.startsWith("assets/")) {
            color.loginBackgroundPortraitImg = "assets/" + color.loginBackgroundPortraitImg;
            // Landscape is prefixed only when portrait needed it, so the filemap keys depend on
            // both paths following the same form.
            color.loginBackgroundLandscapeImg = "assets/" + color.loginBackgroundLandscapeImg;
        }
        // Everything other than portrait, undefined orientations included, uses the landscape
        // image.
        if (orientation.orientation == Configuration.ORIENTATION_PORTRAIT) {
            url = getUrlFromFilemap(color.loginBackgroundPortraitImg);

        } else {
            url = getUrlFromFilemap(color.loginBackgroundLandscapeImg);
        }
        return url;
    }

    /**
     * Check both portrait and landscape images exist in the filemap for this theme.
     * @param color the color
     * @return the boolean
     */
    @NonNull
    public Boolean isLoginBackgroundImageExist(AppColors color) {
        Boolean isExist = false;
        // Null color or null paths give false instead of throwing, unlike the orientation method
        // above.
        if (color != null && color.loginBackgroundPortraitImg != null && color.loginBackgroundLandscapeImg != null) {
            if (!color.loginBackgroundPortraitImg.isEmpty() && !color.loginBackgroundPortraitImg.startsWith("assets/")) {
                color.loginBackgroundPortraitImg = "assets/" + color.loginBackgroundPortraitImg;
                color.loginBackgroundLandscapeImg = "assets/" + color.loginBackgroundLandscapeImg;
            }
            // Both images must resolve to a non-empty filemap entry; one missing entry makes the
            // answer false.
            isExist = !getUrlFromFilemap(color.loginBackgroundPortraitImg).isEmpty() && !getUrlFromFilemap(color.loginBackgroundLandscapeImg).isEmpty();
        }
        return isExist;
    }

    /**
     * Check both landscape and portrait image paths are available in this theme or not.
     * @param color the color
     * @return the boolean
     */
    public boolean isLoginBackgroundThemeValuesAvailable(AppColors color) {
        boolean isAvailable = false;
        // Checks only that the theme names both paths; the filemap is never consulted, unlike
        // isLoginBackgroundImageExist.
        if (color.loginBackgroundPortraitImg != null && !color.loginBackgroundPortraitImg.isEmpty() &&
                color.loginBackgroundLandscapeImg != null && !color.loginBackgroundLandscapeImg.isEmpty()) {
            isAvailable = true;
        }
        return isAvailable;
    }

    /**
     * Check login background position is top left with orientation.
     * @param orientation to check top position of image.
     * @param color the color
     * @return the boolean
     */
    public boolean isPositionTopLeftWithOrientation(Configuration orientation, AppColors color) {
        boolean isLoginBackgroundTopLeft = false;
        // Undefined orientations return false, unlike the url lookup, which treats them as
        // landscape.
        if (orientation.orientation == Configuration.ORIENTATION_PORTRAIT) {
            isLoginBackgroundTopLeft = isLoginBackgroundPositionTopLeft(color.loginBackgroundPortraitPos);
        } else if (orientation.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isLoginBackgroundTopLeft = isLoginBackgroundPositionTopLeft(color.loginBackgroundLandscapePos);
        }
        return isLoginBackgroundTopLeft;
    }

    /**
     * To store the file map.
     * @param jsonObject the json object
     */
    public void storeFilemap(JSONObject jsonObject) {
        // apply writes asynchronously, though a getFilemap call right after, in the same process,
        // still sees the new value.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("Q2CONFIG_FILEMAP", jsonObject.toString()).apply();
    }
}
