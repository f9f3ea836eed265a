package com.q2.q2_ui_components.theme;

import android.content.Context;

/**
 * Source of the app's theme colors: the stored theme, and downloads that replace it.
 */
public interface ThemeRepository {

    AppColors getStoredTheme(Context context);

    /**
     * The outcome arrives through the callback, not as a return value.
     */
    void updateTheme(Context context, String themeUrl, ThemeUpdatedCallback callback);

    /**
     * Told the outcome of updateTheme; a failure still carries the stored colors.
     */
    interface ThemeUpdatedCallback {
        void onSuccess(AppColors appColors);

        void onFailure(AppColors appColors, String message);
    }

    /**
     * Told the outcome of a theme download.
     */
    interface ThemeDownloadedCallback {
        /**
         * Unlike ThemeUpdatedCallback, a failed download carries no colors.
         */
        void onSuccess(AppColors appColors);

        void onFailure(String message);
    }
}
