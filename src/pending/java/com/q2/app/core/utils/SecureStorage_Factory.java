package com.q2.app.core.utils;

import android.content.Context;

/**
 * Creates a new SecureStorage on every get() call, using the Context from the provider.
 */
public final class SecureStorage_Factory implements k4.a_2<SecureStorage> {
  private final k4.a_2<Context> cProvider;

  public SecureStorage_Factory(k4.a_2<Context> cProvider) {
    this.cProvider = cProvider;
  }

  @Override
  public SecureStorage get() {
    return newInstance(cProvider.get());
  }

  public static SecureStorage_Factory create(k4.a_2<Context> cProvider) {
    return new SecureStorage_Factory(cProvider);
  }

  public static SecureStorage newInstance(Context c) {
    return new SecureStorage(c);
  }
}
