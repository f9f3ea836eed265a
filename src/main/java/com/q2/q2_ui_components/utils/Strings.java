/*
 * Persists the app's chosen language in the private "q2" preferences under "lang" and applies it
 * as the default Locale and the resource configuration of the given context. getLanguageAndApply
 * replays the stored value and does nothing while none, or an empty one, is saved.
 */
package com.q2.q2_ui_components.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.bugsnag.android.Bugsnag;

import java.util.Locale;

import logging.LogHolder;

public class Strings {

    private final static String TAG = "Strings";
    public final static String Q2_STORAGE = "q2";

    public static void getLanguageAndApply(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(Q2_STORAGE, Context.MODE_PRIVATE);
        String language = prefs.getString("lang", "");
        if (!language.isEmpty()) {
            setLanguageInApp(context, language);
        }
    }

    /**
     * The value is saved before it is parsed, so a string that fails in the try block stays stored
     * and getLanguageAndApply will attempt it again.
     */
    public static void setLanguageInApp(Context context, String language) {
        SharedPreferences prefs = context.getSharedPreferences(Q2_STORAGE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("lang", language);
        editor.apply();

        try {
            Locale locale = null;
            // A hyphenated tag is split into language and country: "pt-BR" gives Locale("pt",
            // "BR"), while "en" gives Locale("en") with no country. Parts after the second are
            // ignored.
            if (language.contains("-")) {
                String lang = language.split("-")[0];
                String country = language.split("-")[1];
                locale = new Locale(lang, country);
            } else {
                locale = new Locale(language);
            }
            // setDefault changes the process-wide default used by formatting calls, while the
            // configuration update changes which localized resources this context's Resources
            // return.
            Locale.setDefault(locale);
            Resources resources = context.getResources();
            DisplayMetrics dm = resources.getDisplayMetrics();
            Configuration config = resources.getConfiguration();
            config.setLocale(locale);
            resources.updateConfiguration(config, dm);
        } catch (Exception e) {
            LogHolder.withTag(TAG).log("Exception setting language with data: " + language + "\n\tException: " +
                    e.getMessage());
            // Failures are both logged and sent to Bugsnag as handled errors, so the method does
            // not throw from this block.
            Bugsnag.notify(e);
        }
    }
}
