/*
 * Encrypts and decrypts strings with AES-GCM under one app key. getKey supplies that key to both
 * directions, creating and saving it on first use. encryptString prepends a fresh random IV to the
 * ciphertext and Base64-encodes the result. decyptString splits that layout back apart. Either
 * direction reports failure by logging and returning null instead of throwing.
 */
package com.q2.app.core.utils.security;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts strings with AES-GCM under a random 256-bit key that is created on first use and kept
 * in the app's private "encryptor" preferences. An encrypted string is the Base64 of a 12-byte IV
 * followed by the ciphertext.
 */
public class Encryptor {
    private static final String TAG = "Encryptor";
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final String KEY_PREFERENCE = "key";
    private static final int IV_LENGTH = 12;
    private static final int TAG_LENGTH_BITS = 128;

    private final SharedPreferences preferences;

    public Encryptor(Context context) {
        this.preferences = context.getSharedPreferences("encryptor", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so two first calls on the same instance cannot each generate and save a
     * different key.
     */
    private synchronized SecretKey getKey() throws GeneralSecurityException {
        String encodedKey = preferences.getString(KEY_PREFERENCE, null);
        if (encodedKey != null) {
            return new SecretKeySpec(Base64.decode(encodedKey, Base64.NO_WRAP), "AES");
        }
        KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
        keyGenerator.init(256, new SecureRandom());
        SecretKey key = keyGenerator.generateKey();
        // commit writes the key synchronously, so it is stored before any text encrypted under it
        // is returned; otherwise that text could become undecryptable.
        preferences.edit().putString(KEY_PREFERENCE, Base64.encodeToString(key.getEncoded(), Base64.NO_WRAP)).commit();
        return key;
    }

    /**
     * @return the encrypted text, or null if encryption failed
     */
    public String encryptString(String plainText) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            // Each call draws a new IV, because GCM must never reuse an IV with the same key.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, getKey(), new GCMParameterSpec(TAG_LENGTH_BITS, iv));
            byte[] cipherText = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
            // Example: "Hello" is 5 bytes and gains a 16-byte tag, giving 21 bytes of ciphertext;
            // with the 12-byte IV that makes 33 bytes, which encode to 44 Base64 characters.
            byte[] output = new byte[IV_LENGTH + cipherText.length];
            System.arraycopy(iv, 0, output, 0, IV_LENGTH);
            System.arraycopy(cipherText, 0, output, IV_LENGTH, cipherText.length);
            return Base64.encodeToString(output, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            Log.d(TAG, "Exception encrypting: " + e.getMessage());
            return null;
        }
    }

    /**
     * @return the plain text, or null if the text cannot be decrypted with this app's key
     */
    public String decyptString(String encryptedText) {
        try {
            byte[] input = Base64.decode(encryptedText, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // The first 12 bytes are the IV, and the rest is ciphertext plus tag. Data that is too
            // short makes the GCM spec throw IllegalArgumentException. A wrong key or altered data
            // fails the tag check in doFinal.
            cipher.init(Cipher.DECRYPT_MODE, getKey(), new GCMParameterSpec(TAG_LENGTH_BITS, input, 0, IV_LENGTH));
            byte[] plainText = cipher.doFinal(input, IV_LENGTH, input.length - IV_LENGTH);
            return new String(plainText, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            Log.d(TAG, "Exception decrypting: " + e.getMessage());
            return null;
        }
    }
}
