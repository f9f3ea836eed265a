/*
 * Provides PendoSettingsData by calling the module's pendoSettingsData with a Context. The
 * component uses the static method, which takes the Context directly, while get pulls a fresh
 * Context from contextProvider on every call.
 */
package com.q2.pendo.dagger;

import android.content.Context;

import com.q2.pendo.PendoSettingsData;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PendoSettingsDataModule_PendoSettingsDataFactory implements Provider<PendoSettingsData> {
  private final PendoSettingsDataModule module;

  private final Provider<Context> contextProvider;

  public PendoSettingsDataModule_PendoSettingsDataFactory(PendoSettingsDataModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  public static PendoSettingsDataModule_PendoSettingsDataFactory create(PendoSettingsDataModule module,
      Provider<Context> contextProvider) {
    return new PendoSettingsDataModule_PendoSettingsDataFactory(module, contextProvider);
  }

  public static PendoSettingsData pendoSettingsData(PendoSettingsDataModule instance,
      Context context) {
    // A null result from the module raises a NullPointerException rather than being returned.
    return Preconditions.checkNotNull(instance.pendoSettingsData(context), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public PendoSettingsData get() {
    return pendoSettingsData(module, contextProvider.get());
  }
}
