/*
 * Dagger component that supplies PendoSettingsData from a PendoSettingsDataModule. The Builder
 * must receive the module before build is called. pendoSettingsData then asks the module for a
 * Context and passes it to the module's settings method.
 */
package com.q2.pendo.dagger;

import com.q2.pendo.PendoSettingsData;

import dagger.internal.Preconditions;

public final class DaggerPendoEntryPointComponent implements PendoEntryPointComponent {
  private final PendoSettingsDataModule pendoSettingsDataModule;

  private DaggerPendoEntryPointComponent(PendoSettingsDataModule pendoSettingsDataModuleParam) {
    this.pendoSettingsDataModule = pendoSettingsDataModuleParam;

  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public PendoSettingsData pendoSettingsData() {
    // Nothing is cached here, so each call runs both module methods again.
    return PendoSettingsDataModule_PendoSettingsDataFactory.pendoSettingsData(pendoSettingsDataModule, PendoSettingsDataModule_ContextFactory.context(pendoSettingsDataModule));
  }

  public static final class Builder {
    private PendoSettingsDataModule pendoSettingsDataModule;

    private Builder() {
    }

    public PendoEntryPointComponent build() {
      // build throws an exception when the module was never set.
      Preconditions.checkBuilderRequirement(pendoSettingsDataModule, PendoSettingsDataModule.class);
      return new DaggerPendoEntryPointComponent(pendoSettingsDataModule);
    }

    public Builder pendoSettingsDataModule(PendoSettingsDataModule pendoSettingsDataModule) {
      // A null module is rejected here at once rather than later at build.
      this.pendoSettingsDataModule = Preconditions.checkNotNull(pendoSettingsDataModule);
      return this;
    }
  }
}
