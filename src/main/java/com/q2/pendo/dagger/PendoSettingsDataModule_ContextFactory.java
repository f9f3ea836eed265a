/*
 * Exposes the module's context() as a Provider<Context>. The static context method lets callers
 * get the Context without creating a provider object.
 */
package com.q2.pendo.dagger;

import android.content.Context;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PendoSettingsDataModule_ContextFactory implements Provider<Context> {
  private final PendoSettingsDataModule module;

  public PendoSettingsDataModule_ContextFactory(PendoSettingsDataModule module) {
    this.module = module;
  }

  public static Context context(PendoSettingsDataModule instance) {
    // A null Context from the module raises a NullPointerException with this message instead of
    // being passed on.
    return Preconditions.checkNotNull(instance.context(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static PendoSettingsDataModule_ContextFactory create(PendoSettingsDataModule module) {
    return new PendoSettingsDataModule_ContextFactory(module);
  }

  @Override
  public Context get() {
    return context(module);
  }
}
