/*
 * Supplies QuickViewRepositoryImpl instances for dependency injection by holding one provider per
 * constructor argument. create only wraps the providers, so nothing is resolved until get() runs,
 * and each get() call asks every provider again and builds a new repository.
 */
package com.q2.app.core.quick_view.domain;

import android.content.Context;

import com.q2.app.core.quick_view.use_cases.QuickViewRegistration;
import com.q2.app.core.utils.use_cases.LocalStorage;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Factory that builds a QuickViewRepositoryImpl from three providers, one per constructor
 * argument.
 */
public final class QuickViewRepositoryImpl_Factory implements Factory<QuickViewRepositoryImpl> {
  private final Provider<LocalStorage> localStorageProvider;

  private final Provider<QuickViewRegistration> quickViewRegistrationProvider;

  private final Provider<Context> contextProvider;

  public QuickViewRepositoryImpl_Factory(Provider<LocalStorage> localStorageProvider,
      Provider<QuickViewRegistration> quickViewRegistrationProvider, Provider<Context> contextProvider) {
    this.localStorageProvider = localStorageProvider;
    this.quickViewRegistrationProvider = quickViewRegistrationProvider;
    this.contextProvider = contextProvider;
  }

  public static QuickViewRepositoryImpl_Factory create(Provider<LocalStorage> localStorageProvider,
      Provider<QuickViewRegistration> quickViewRegistrationProvider, Provider<Context> contextProvider) {
    return new QuickViewRepositoryImpl_Factory(localStorageProvider, quickViewRegistrationProvider, contextProvider);
  }

  /**
   * Builds the repository directly from values the caller already holds, bypassing the providers;
   * get() also ends up here.
   */
  public static QuickViewRepositoryImpl newInstance(LocalStorage localStorage,
      QuickViewRegistration quickViewRegistration, Context context) {
    return new QuickViewRepositoryImpl(localStorage, quickViewRegistration, context);
  }

  @Override
  public QuickViewRepositoryImpl get() {
    // Providers are resolved left to right, storage first, then registration, then context,
    // immediately before construction.
    return newInstance(localStorageProvider.get(), quickViewRegistrationProvider.get(), contextProvider.get());
  }
}
