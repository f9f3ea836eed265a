/*
 * Supplies QuickViewRegistration instances for dependency injection from a single LocalStorage
 * provider, resolved afresh on each get() call. Each call therefore yields a new registration
 * object, and whether those objects share storage depends on what the provider returns.
 */
package com.q2.app.core.quick_view.use_cases;

import com.q2.app.core.utils.use_cases.LocalStorage;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class QuickViewRegistration_Factory implements Factory<QuickViewRegistration> {
  private final Provider<LocalStorage> localStorageProvider;

  public QuickViewRegistration_Factory(Provider<LocalStorage> localStorageProvider) {
    this.localStorageProvider = localStorageProvider;
  }

  public static QuickViewRegistration_Factory create(Provider<LocalStorage> localStorageProvider) {
    return new QuickViewRegistration_Factory(localStorageProvider);
  }

  public static QuickViewRegistration newInstance(LocalStorage localStorage) {
    return new QuickViewRegistration(localStorage);
  }

  @Override
  public QuickViewRegistration get() {
    return newInstance(localStorageProvider.get());
  }
}
