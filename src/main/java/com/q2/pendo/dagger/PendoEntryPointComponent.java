package com.q2.pendo.dagger;

import com.q2.pendo.PendoSettingsData;

import dagger.Component;

/**
 * Gives PendoEntryPoint the settings read from pendo-settings.json.
 */
@Component(modules = PendoSettingsDataModule.class)
public interface PendoEntryPointComponent {
    /**
     * Built through PendoSettingsDataModule, which loads the settings before returning them.
     */
    PendoSettingsData pendoSettingsData();
}
