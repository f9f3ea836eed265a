/*
 * Supplies MainActivity's dependencies from one Context: the keyguard and fingerprint system
 * services, the default shared preferences, and a keystore, an AES key generator and an
 * AES/CBC/PKCS7 cipher. Each crypto provider swallows GeneralSecurityException and returns null,
 * so the injected fields can be null. The crypto providers return a new object on each call.
 */
package com.q2.app.core.dagger;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;
import android.preference.PreferenceManager;

import androidx.annotation.Nullable;

import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;

import dagger.Module;
import dagger.Provides;

/**
 * Provides the system services and the Android keystore objects MainActivity is injected with.
 * The keystore objects are null where the platform has no Android keystore.
 */
@Module
public class MainActivityModule {
    /**
     * Provider name used both to open the KeyStore and to create the AES key generator.
     */
    private static final String KEYSTORE = "AndroidKeyStore";

    private final Context context;

    public MainActivityModule(Context context) {
        this.context = context;
    }

    @Provides
    KeyguardManager keyguardManager() {
        return (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
    }

    @Provides
    @Nullable
    FingerprintManager fingerprintManager() {
        // May be null where the fingerprint service is unavailable, hence @Nullable.
        return (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
    }

    @Provides
    SharedPreferences sharedPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Provides
    @Nullable
    KeyStore keyStore() {
        try {
            // The KeyStore is returned unloaded, so callers must call load before using it.
            return KeyStore.getInstance(KEYSTORE);
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    @Provides
    @Nullable
    KeyGenerator keyGenerator() {
        try {
            return KeyGenerator.getInstance("AES", KEYSTORE);
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    @Provides
    @Nullable
    Cipher cipher() {
        try {
            return Cipher.getInstance("AES/CBC/PKCS7Padding");
        } catch (GeneralSecurityException e) {
            return null;
        }
    }
}
