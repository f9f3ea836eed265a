/*
 * Loads Typefaces by asset path or by short font key and caches them in a static map shared by
 * every caller. init must run before getFont, since it supplies the AssetManager and creates the
 * cache that getFont reads first. getFont tries the given string as an asset path, then maps it
 * through the key-to-file table and loads the result from the app's assets or from external
 * storage. setFontPath rewrites that table and clears the cache so later lookups pick up the new
 * file.
 */
package com.q2.q2_ui_components.utils;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Environment;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import logging.LogHolder;

public class FontManager {
    private static final String TAG = "FontManager";
    private static AssetManager mgr;
    /**
     * Both are set by init. The cache maps each requested string to its Typeface, and on the
     * fallback path it also maps the resolved file path.
     */
    private static Map<String, Typeface> fonts;

    /**
     * The file paths are non-final so setFontPath can redirect a key to another file. The matching
     * keys stay final because the switch statements use them as case labels.
     */
    public static String FONT_OPENSANS_REGULAR_FILE = "fonts/OpenSans-Regular.ttf";
    public static final String FONT_OPENSANS_REGULAR = "opensans_regular";
    public static String FONT_OPENSANS_BOLD_FILE = "fonts/OpenSans-Bold.ttf";
    public static final String FONT_OPENSANS_BOLD = "opensans_bold";
    public static String FONT_FONTELLO_FILE = "fonts/fontello.ttf";
    public static final String FONT_FONTELLO = "fontello";
    public static String FONT_OPENSANS_SEMIBOLD_FILE = "fonts/OpenSans-Semibold.ttf";
    public static final String FONT_OPENSANS_SEMIBOLD = "opensans_semibold";
    public static String FONT_OPENSANS_LIGHT_FILE = "fonts/OpenSans-Light.ttf";
    public static final String FONT_OPENSANS_LIGHT = "opensans_light";
    public static String FONT_ROBOTO_REGULAR_FILE = "fonts/Roboto-Regular.ttf";
    public static final String FONT_ROBOTO_REGULAR = "roboto_regular";

    /**
     * Unknown keys fall back to the regular OpenSans file, so a misspelled key still yields that
     * font when its file loads.
     */
    private static String getFixedAssetFilename(final String inputFont) {
        switch (inputFont) {
            case FONT_OPENSANS_REGULAR:
                return FONT_OPENSANS_REGULAR_FILE;
            case FONT_OPENSANS_BOLD:
                return FONT_OPENSANS_BOLD_FILE;
            case FONT_FONTELLO:
                return FONT_FONTELLO_FILE;
            case FONT_OPENSANS_SEMIBOLD:
                return FONT_OPENSANS_SEMIBOLD_FILE;
            case FONT_OPENSANS_LIGHT:
                return FONT_OPENSANS_LIGHT_FILE;
            case FONT_ROBOTO_REGULAR:
                return FONT_ROBOTO_REGULAR_FILE;
            default:
                return FONT_OPENSANS_REGULAR_FILE;
        }
    }

    public static Typeface getFont(String path) {
        if (fonts.containsKey(path)) {
            return fonts.get(path);
        }
        Typeface tf = null;

        try {
            tf = Typeface.createFromAsset (mgr, path);
            fonts.put(path, tf);
        } catch (Exception e) {
            LogHolder.withTag(TAG).log("Exception getting font: " + e.getMessage());
        }
        // Reached when the string is not a loadable asset path. Example: getFont("opensans_bold")
        // fails as an asset, maps to "fonts/OpenSans-Bold.ttf", loads from assets and is cached
        // under both strings.
        if (tf == null) {
            //try to load it from the stored external assets
            try {
                String newPath = getFixedAssetFilename(path);
                // try the path in the mapped external storage assets
                if (newPath.startsWith("fonts/")) {
                    // try the included assets if it was technically internal
                    tf = Typeface.createFromAsset(mgr, newPath);
                } else {
                    // The path is appended to the storage root with no separator added, so a path
                    // set through setFontPath for this branch must begin with one.
                    File sdcard = Environment.getExternalStorageDirectory();
                    tf = Typeface.createFromFile(new File(sdcard.getAbsolutePath()+newPath).getAbsolutePath());
                }
                fonts.put(path, tf);
                fonts.put(newPath, tf);
            } catch (Exception e) {
                LogHolder.withTag(TAG).log("Exception2 getting targetURLBAse: " + e.getMessage());
            }
        }

        // Null when both attempts fail. A null result is not cached, so the next call for the same
        // string retries.
        return tf;
    }

    public static void init (AssetManager _mgr) {
        mgr = _mgr;
        fonts = new HashMap<>();
    }

    public static void setFontPath(String font, String path) {
        switch (font) {
            case FONT_OPENSANS_REGULAR:
                FONT_OPENSANS_REGULAR_FILE = path;
                break;
            case FONT_OPENSANS_BOLD:
                FONT_OPENSANS_BOLD_FILE = path;
                break;
            case FONT_ROBOTO_REGULAR:
                FONT_ROBOTO_REGULAR_FILE = path;
                break;
            case FONT_FONTELLO:
                FONT_FONTELLO_FILE = path;
                break;
            case FONT_OPENSANS_SEMIBOLD:
                FONT_OPENSANS_SEMIBOLD_FILE = path;
                break;
            case FONT_OPENSANS_LIGHT:
                FONT_OPENSANS_LIGHT_FILE = path;
                break;
            default:
                break;
        }
        // The cache is cleared even for an unknown key, so every cached Typeface is reloaded on
        // next use.
        fonts = new HashMap<>();
    }

}
