/*
 * Static entry points for theming: reading the stored AppColors, exporting them as JSON, styling
 * buttons from them, and starting a theme download. Each read or update builds a fresh
 * ThemeRepositoryImpl on the given Context, so no repository state is kept here. The only shared
 * state is the static current theme name, which updateThemeColors sets only after a download
 * succeeds. The public button helpers all funnel into themeButton and differ only in which
 * AppColors fields they pass as fill, stroke, highlight and disabled colors.
 */
package com.q2.q2_ui_components.theme;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.Button;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.q2.q2_ui_components.R;

import logging.LogHolder;

public class Theme {
    private static final String TAG = "Theme";

    public static String getCurrentThemeName() {
        return currentThemeName;
    }

    /**
     * Process-wide and held only in memory, so it reads "" after a restart until an update
     * succeeds again.
     */
    private static String currentThemeName = "";

    /**
     * Package-private, so only code in the theme package, here updateThemeColors, can change it.
     */
    static void setCurrentThemeName(String currentThemeName) {
        Theme.currentThemeName = currentThemeName;
    }

    /**
     * Reads from local storage only and never starts a download.
     */
    public static String getThemeColorsAsJsonString(Context context) {
        AppColors colors = getThemeColors(context);
        Gson gson = new Gson();
        return gson.toJson(colors);
    }

    public static AppColors getThemeColors(Context context) {
        ThemeRepositoryImpl repository = new ThemeRepositoryImpl(context);
        return repository.getStoredTheme(context);
    }

    /**
     * Fill and stroke share buttonBrandingBarColor, so the border blends into the fill. The
     * disabled state borrows submitButtonDisabledColor.
     */
    public static void themeBrandingBarButton(Context context, AppColors colors, Button button) {
        themeButton(
                context,
                button,
                colors.buttonBrandingBarColor,
                colors.buttonBrandingBarColor,
                colors.buttonBrandingBarHighlightColor,
                colors.submitButtonDisabledColor);
    }

    public static void themeBrandingBarButtonWithShadow(Context context, AppColors colors, Button button) {
        themeBrandingBarButton(context, colors, button);
        // Elevation is given in pixels and replaces any elevation set earlier.
        button.setElevation(15.0f);
    }

    /**
     * Builds a state list from four drawables. Each color that fails to parse falls back to white
     * individually. d2 and d3 come from the same resource; each drawable is mutated so none of them
     * shares state with another. The stroke width is 4 pixels.
     */
    private static void themeButton(Context context, Button button, String buttonColor, String strokeColor, String buttonHighlightColor, String buttondisabledColor) {

        GradientDrawable d = (GradientDrawable) ContextCompat.getDrawable(context, R.drawable.button_normal).mutate();
        GradientDrawable d2 = (GradientDrawable) ContextCompat.getDrawable(context, R.drawable.button_pressed).mutate();
        GradientDrawable d3 = (GradientDrawable) ContextCompat.getDrawable(context, R.drawable.button_pressed).mutate();
        GradientDrawable d4 = (GradientDrawable) ContextCompat.getDrawable(context, R.drawable.button_disabled).mutate();

        try {
            // In the normal state the border uses strokeColor while the fill below uses
            // buttonColor; the pressed drawable d2 uses buttonColor for both.
            d.setStroke(4, Color.parseColor(strokeColor));
        } catch (Exception e) {
            LogHolder.tag(TAG).log("Exception setting d buttonStroke to color: " + strokeColor + "\n\tException: " + e.getMessage());
            d.setStroke(4, Color.parseColor("#ffffff"));
        }

        try {
            d2.setStroke(4, Color.parseColor(buttonColor));
        } catch (Exception e) {
            LogHolder.tag(TAG).log("Exception setting d2 buttonStroke to color: " + buttonColor + "\n\tException: " + e.getMessage());
            d2.setStroke(4, Color.parseColor("#ffffff"));
        }

        try {
            d3.setStroke(4, Color.parseColor(strokeColor));
        } catch (Exception e) {
            LogHolder.tag(TAG).log("Exception setting d3 buttonStroke to color: " + strokeColor + "\n\tException: " + e.getMessage());
            d3.setStroke(4, Color.parseColor("#ffffff"));
        }

        try {
            d4.setStroke(4, Color.parseColor(buttondisabledColor));
        } catch (Exception e) {
            LogHolder.tag(TAG).log("Exception setting d4 buttonStroke to color: " + buttondisabledColor + "\n\tException: " + e.getMessage());
            d4.setStroke(4, Color.parseColor("#ffffff"));
        }

        try {
            d.setColor(Color.parseColor(buttonColor));
        } catch (Exception e) {
            LogHolder.tag(TAG).log("Exception setting d color: " + buttonColor + "\n\tException: " + e.getMessage());
            d.setColor(Color.parseColor("#ffffff"));
        }

        try {
            d2.setColor(Color.parseColor(buttonColor));
        } catch (Exception e) {
            LogHolder.tag(TAG).log("Exception setting d2 color: " + buttonColor + "\n\tException: " + e.getMessage());
            d2.setColor(Color.parseColor("#ffffff"));
        }

        try {
            // Only the focused drawable d3 takes the highlight fill; the pressed drawable d2 keeps
            // the normal fill.
            d3.setColor(Color.parseColor(buttonHighlightColor));
        } catch (Exception e) {
            LogHolder.tag(TAG).log("Exception setting d3 color: " + buttonHighlightColor + "\n\tException: " + e.getMessage());
            d3.setColor(Color.parseColor("#ffffff"));
        }

        try {
            d4.setColor(Color.parseColor(buttondisabledColor));
        } catch (Exception e) {
            LogHolder.tag(TAG).log("Exception setting d4 color: " + buttondisabledColor + "\n\tException: " + e.getMessage());
            d4.setColor(Color.parseColor("#ffffff"));
        }

        // StateListDrawable uses the first matching entry, and every enabled button matches
        // state_enabled, so the pressed and focused entries come before it.
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed}, d2);
        states.addState(new int[]{android.R.attr.state_focused}, d3);
        states.addState(new int[]{android.R.attr.state_enabled}, d);
        // Reached only when the enabled entry above does not match, that is, for a disabled
        // button.
        states.addState(new int[]{-android.R.attr.state_enabled}, d4);

        button.setBackground(states);
    }

    /**
     * The border uses the negative text color, and the disabled state reuses the normal fill
     * color.
     */
    public static void themeNegativeButton(Context context, AppColors colors, Button button) {
        themeButton(
                context,
                button,
                colors.negativeButtonColor,
                colors.negativeButtonTextColor,
                colors.negativeButtonHighlightColor,
                colors.negativeButtonColor);
    }

    public static void themeNormalButton(Context context, AppColors colors, Button button) {
        themeButton(
                context,
                button,
                colors.buttonColor,
                colors.buttonColor,
                colors.buttonHighlightColor,
                colors.buttonDisabledColor);
    }

    /**
     * The disabled state reuses primaryButtonColor, so a disabled primary button keeps the same
     * fill.
     */
    public static void themePrimaryButton(Context context, AppColors colors, Button button) {
        themeButton(
                context,
                button,
                colors.primaryButtonColor,
                colors.primaryButtonColor,
                colors.primaryButtonHighlightColor,
                colors.primaryButtonColor);
    }

    public static void themeSubmitButton(Context context, AppColors colors, Button button) {
        themeButton(
                context,
                button,
                colors.submitButtonColor,
                colors.submitButtonColor,
                colors.submitButtonHighlightColor,
                colors.submitButtonDisabledColor);
    }

    /**
     * Downloads through the repository, whose failure path hands back the locally stored colors.
     * The wrapper records themeName before passing success on, so getCurrentThemeName already
     * returns the new name inside the caller's onSuccess. On failure the name stays unchanged.
     * Both callbacks are reached from the download task's onPostExecute on the main thread.
     */
    public static void updateThemeColors(String themeName, String themeUrl, Context context, final ThemeRepository.ThemeUpdatedCallback themeUpdatedCallback) {
        ThemeRepositoryImpl repository = new ThemeRepositoryImpl(context);
        repository.updateTheme(context, themeUrl, new ThemeRepository.ThemeUpdatedCallback() {
            @Override
            public void onSuccess(AppColors appColors) {
                setCurrentThemeName(themeName);
                themeUpdatedCallback.onSuccess(appColors);
            }

            @Override
            public void onFailure(AppColors appColors, String message) {
                themeUpdatedCallback.onFailure(appColors, message);
            }
        });
    }
}
