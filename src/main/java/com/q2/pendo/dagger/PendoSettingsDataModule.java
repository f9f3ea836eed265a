/*
 * Dagger builds PendoEntryPointComponent's graph from this module, which provides the context it
 * was constructed with and initialised settings.
 */
package com.q2.pendo.dagger;

import android.content.Context;

import com.q2.pendo.PendoSettingsData;

import dagger.Module;
import dagger.Provides;

/**
 * Provides the application context and the shared PendoSettingsData loaded with it.
 */
@Module
public class PendoSettingsDataModule {
    private final Context context;

    public PendoSettingsDataModule(Context context) {
        this.context = context;
    }

    @Provides
    Context context() {
        return context;
    }

    /**
     * With no scope annotation, every request runs initPendoSettingsData again on the object
     * getInstance returns.
     */
    @Provides
    PendoSettingsData pendoSettingsData(Context context) {
        PendoSettingsData pendoSettingsData = PendoSettingsData.getInstance();
        pendoSettingsData.initPendoSettingsData(context);
        return pendoSettingsData;
    }
}
