/*
 * Dagger factory that builds a SecureStorage from the Context its provider supplies. Each get()
 * call asks the provider for a Context and returns a new SecureStorage instance.
 */
package com.q2.app.core.utils;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SecureStorage_Factory implements Factory<SecureStorage> {
  private final Provider<Context> cProvider;

  public SecureStorage_Factory(Provider<Context> cProvider) {
    this.cProvider = cProvider;
  }

  @Override
  public SecureStorage get() {
    return newInstance(cProvider.get());
  }

  public static SecureStorage_Factory create(Provider<Context> cProvider) {
    return new SecureStorage_Factory(cProvider);
  }

  public static SecureStorage newInstance(Context c) {
    return new SecureStorage(c);
  }
}
