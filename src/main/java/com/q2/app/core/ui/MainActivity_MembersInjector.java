/*
 * Supplies a MainActivity with its keyguard manager, fingerprint manager, shared preferences, key
 * store, key generator and cipher from six Dagger Providers. The constructor or create only stores
 * the providers. Nothing is fetched until injectMembers, which calls get() on each provider once
 * and passes the result to the matching static inject method. Each static method writes one field,
 * can be used without any provider, and does no null check.
 */
package com.q2.app.core.ui;

import android.app.KeyguardManager;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;

import dagger.MembersInjector;

import java.security.KeyStore;

import javax.inject.Provider;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  /**
   * Each provider is queried again on every injectMembers call. Whether two activities receive the
   * same object therefore depends on how the provider is scoped.
   */
  private final Provider<KeyguardManager> mKeyguardManagerProvider;

  private final Provider<FingerprintManager> mFingerprintManagerProvider;

  private final Provider<SharedPreferences> mSharedPreferencesProvider;

  private final Provider<KeyStore> mKeyStoreProvider;

  private final Provider<KeyGenerator> mKeyGeneratorProvider;

  private final Provider<Cipher> mCipherProvider;

  public MainActivity_MembersInjector(
      Provider<KeyguardManager> mKeyguardManagerProvider,
      Provider<FingerprintManager> mFingerprintManagerProvider,
      Provider<SharedPreferences> mSharedPreferencesProvider,
      Provider<KeyStore> mKeyStoreProvider,
      Provider<KeyGenerator> mKeyGeneratorProvider,
      Provider<Cipher> mCipherProvider) {
    this.mKeyguardManagerProvider = mKeyguardManagerProvider;
    this.mFingerprintManagerProvider = mFingerprintManagerProvider;
    this.mSharedPreferencesProvider = mSharedPreferencesProvider;
    this.mKeyStoreProvider = mKeyStoreProvider;
    this.mKeyGeneratorProvider = mKeyGeneratorProvider;
    this.mCipherProvider = mCipherProvider;
  }

  /**
   * Equivalent to the constructor. It lets the caller hold the result as the MembersInjector
   * interface.
   */
  public static MembersInjector<MainActivity> create(
      Provider<KeyguardManager> mKeyguardManagerProvider,
      Provider<FingerprintManager> mFingerprintManagerProvider,
      Provider<SharedPreferences> mSharedPreferencesProvider,
      Provider<KeyStore> mKeyStoreProvider,
      Provider<KeyGenerator> mKeyGeneratorProvider,
      Provider<Cipher> mCipherProvider) {
    return new MainActivity_MembersInjector(mKeyguardManagerProvider, mFingerprintManagerProvider, mSharedPreferencesProvider, mKeyStoreProvider, mKeyGeneratorProvider, mCipherProvider);
  }

  public static void injectMCipher(MainActivity instance, Cipher mCipher) {
    instance.mCipher = mCipher;
  }

  public static void injectMFingerprintManager(MainActivity instance,
      FingerprintManager mFingerprintManager) {
    instance.mFingerprintManager = mFingerprintManager;
  }

  public static void injectMKeyGenerator(MainActivity instance, KeyGenerator mKeyGenerator) {
    instance.mKeyGenerator = mKeyGenerator;
  }

  public static void injectMKeyStore(MainActivity instance, KeyStore mKeyStore) {
    instance.mKeyStore = mKeyStore;
  }

  public static void injectMKeyguardManager(MainActivity instance, KeyguardManager mKeyguardManager) {
    instance.mKeyguardManager = mKeyguardManager;
  }

  public static void injectMSharedPreferences(MainActivity instance,
      SharedPreferences mSharedPreferences) {
    instance.mSharedPreferences = mSharedPreferences;
  }

  @Override
  public void injectMembers(MainActivity instance) {
    injectMKeyguardManager(instance, mKeyguardManagerProvider.get());
    injectMFingerprintManager(instance, mFingerprintManagerProvider.get());
    injectMSharedPreferences(instance, mSharedPreferencesProvider.get());
    injectMKeyStore(instance, mKeyStoreProvider.get());
    injectMKeyGenerator(instance, mKeyGeneratorProvider.get());
    injectMCipher(instance, mCipherProvider.get());
  }
}
