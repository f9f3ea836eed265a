package com.q2.q2_ui_components.theme;

import android.content.Context;

/*
 * Repository over the local and remote theme data sources. Stored colors are served from local
 * storage; downloaded colors are saved there, and a failed download falls back to the stored colors.
 */

class ThemeRepositoryImpl implements ThemeRepository {

    private AppColorsLocalStorage localDataSource;
    private AppColorsRemoteDataSource remoteDataSource;

    /**
     * A new repository is built per call in Theme; it holds no state beyond its two data sources.
     */
    public ThemeRepositoryImpl(Context context) {
        localDataSource = new AppColorsLocalStorage(context);
        remoteDataSource = new AppColorsRemoteDataSource();
    }

    @Override
    public AppColors getStoredTheme(Context context) {
        return localDataSource.getAppColors(context);
    }

    @Override
    public void updateTheme(final Context context, String themeUrl, final ThemeUpdatedCallback callback) {
        remoteDataSource.downloadTheme(themeUrl, new ThemeDownloadedCallback() {
            @Override
            public void onSuccess(AppColors appColors) {
                // Saves before notifying, so getStoredTheme inside the callback already sees the
                // new colors.
                localDataSource.saveAppColors(appColors);
                callback.onSuccess(appColors);
            }

            @Override
            public void onFailure(String message) {
                // On failure the caller still receives the last stored colors.
                AppColors appColors = localDataSource.getAppColors(context);
                callback.onFailure(appColors, message);
            }
        });
    }
}
