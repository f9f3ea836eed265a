/*
 * Stores string values encrypted in private SharedPreferences and moves values over from an older
 * store. save and get use Encryptor against the "secureStorage2" file. The deprecated get(key,
 * saltId) falls back to getOld when the new file has no value. getOld decrypts the value from the
 * "secureStorage" file with an AES key, which is derived by PBKDF2 from saltId and a salt kept in
 * that same file. It then writes the value into the new store and removes the old entry. exists
 * checks both files, while delete removes the key from the new file only.
 */
package com.q2.app.core.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import com.bugsnag.android.Bugsnag;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.q2.app.core.utils.security.Encryptor;
import com.q2.app.core.utils.use_cases.LocalStorage;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class SecureStorage implements LocalStorage {

    private static final String TAG = "SecureStorage";
    private static String algorithm = "AES";
    private static final String MIGRATED_KEY = "com.q2.app.core.utils.SecureStorage.migratedKey";

    private Context context;
    private Encryptor encryptor;

    public SecureStorage(Context context) {
        this.context = context;
        this.encryptor = new Encryptor(context);
    }

    /**
     * Runs one AES pass over the whole input, encrypting or decrypting as cipherMode chooses. The
     * derived key's bytes are rewrapped in a spec carrying the algorithm string, so the cipher
     * gets a key of that algorithm.
     */
    private static byte[] encodeDecode(SecretKey secretKey,
                                       byte[] inputBytes, int cipherMode) throws Exception {
        byte[] encoded = secretKey.getEncoded();
        SecretKeySpec key = new SecretKeySpec(encoded, 0, encoded.length, algorithm);
        Cipher cipher = Cipher.getInstance(algorithm);
        cipher.init(cipherMode, key);
        return cipher.doFinal(inputBytes);
    }

    /**
     * Derives a 256-bit key using 1000 PBKDF2-HMAC-SHA1 iterations. The same password and salt
     * always yield the same key, which is what lets getOld decrypt values that were stored
     * earlier.
     */
    private static SecretKey generateKey(char[] password, byte[] salt) throws NoSuchAlgorithmException,
            InvalidKeySpecException {
        PBEKeySpec keySpec = new PBEKeySpec(password, salt, 1000, 256);
        SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        return factory.generateSecret(keySpec);
    }

    /**
     * The salt is the encoded bytes of a fresh random 256-bit AES key, which makes it 32 bytes
     * long.
     */
    private static byte[] generateSalt() throws NoSuchAlgorithmException {
        // VERY important to use SecureRandom instead of just Random
        SecureRandom random = new SecureRandom();

        KeyGenerator keyGen = KeyGenerator.getInstance("AES");
        keyGen.init(256, random);

        // Generate a 256-bit key
        final SecretKey key = keyGen.generateKey();

        return key.getEncoded();
    }

    /**
     * One salt is shared by every id. When the old file has no "salt" entry, a new salt is
     * generated and stored Base64-encoded, and later calls reuse it. A different salt would derive
     * a different key, so earlier ciphertext would no longer decrypt.
     */
    private SecretKey getKey(String userId) throws NoSuchAlgorithmException, InvalidKeySpecException {

        SharedPreferences sharedPref = getOldSharedPreferences();
        String saltString = sharedPref.getString("salt", null);

        byte[] salt = null;
        if (saltString != null) {
            salt = Base64.decode(saltString.getBytes(), Base64.DEFAULT);
        }

        if (salt == null) {
            salt = generateSalt();

            SharedPreferences.Editor edit = sharedPref.edit();
            edit.putString("salt", Base64.encodeToString(salt, Base64.DEFAULT));
            edit.apply();
        }


        // derive the key from the id and the stored salt
        return generateKey(userId.toCharArray(), salt);
    }

    /**
     * Returns "" when the old entry is missing or decryption throws. Otherwise it returns the
     * decrypted text, which is moved into the new store. If the JSON rename for "4DP" fails, the
     * result is null.
     */
    private String getOld(String key, String saltId) {

        String decrypted = null;

        SharedPreferences sharedPref = getOldSharedPreferences();
        String encoded = sharedPref.getString(key, null);
        if (encoded == null) {
            return "";
        }
        byte[] encryptedBytes = Base64.decode(encoded, Base64.DEFAULT);

        byte[] bytes = null;

        try {
            SecretKey decryptKey = getKey(saltId);
            bytes = encodeDecode(decryptKey, encryptedBytes, Cipher.DECRYPT_MODE);
        } catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
            Log.d(TAG, e.getClass() + " getting secure value for: " + key + "\n\tException: " + e.getMessage());
            Bugsnag.notify(e);
        } catch (Exception e) {
            Log.d(TAG, "Other Exception getting secure value for: " + key + "\n\tException: " + e.getMessage());
            Bugsnag.notify(e);
        }

        if (bytes != null) {
            decrypted = new String(bytes);

            // For the "4DP" entry, the decrypted text is parsed as a JSON object. When it holds
            // "password" or "userid", those values are rewritten under "bopbeepboop" and
            // "pewpewboopbeep", and the result replaces the decrypted text.
            if (key.contentEquals("4DP")) {

                JsonObject cachedCredentials = new JsonParser().parse(decrypted).getAsJsonObject();
                if (cachedCredentials.has("password") || cachedCredentials.has("userid")) {
                    try {
                        JsonObject credentials = new JsonObject();
                        credentials.add("bopbeepboop", cachedCredentials.get("password"));
                        credentials.add("pewpewboopbeep", cachedCredentials.get("userid"));
                        String migrated = credentials.toString();
                        saveSecureValue(key, saltId, migrated);
                        decrypted = migrated;
                    } catch (NullPointerException e) {
                        // Null makes the move below skip, so the old entry stays in place and the
                        // caller receives null.
                        decrypted = null;
                        Log.d(TAG, " Exception replacing old storage keys with new keys: " + e.getMessage());
                        Bugsnag.notify(e);
                    }
                }

            }

            // Only non-empty text is moved: the old entry is removed and the value saved to the
            // new store. The next get(key, saltId) then finds it through get(key) and never
            // reaches getOld again.
            if (decrypted != null && !decrypted.isEmpty()) {
                SharedPreferences.Editor edit = sharedPref.edit();
                edit.remove(key);
                edit.apply();

                saveSecureValue(key, "", decrypted);
            }
        } else {
            return "";
        }
        return decrypted;
    }

    private SharedPreferences getOldSharedPreferences() {
        return context.getSharedPreferences("secureStorage", Context.MODE_PRIVATE);
    }

    private SharedPreferences getSharedPreferences() {
        return context.getSharedPreferences("secureStorage2", Context.MODE_PRIVATE);
    }

    @Override
    public void delete(String key) {
        SharedPreferences sharedPref = getSharedPreferences();
        sharedPref.edit().remove(key).apply();
    }

    /**
     * True if the key is in either file. So it can be true for a value that only get(key, saltId)
     * can read, while get(key) returns null.
     */
    public boolean exists(String key) {
        return getSharedPreferences().contains(key) || getOldSharedPreferences().contains(key);
    }

    @Override
    public String get(String key) {
        String textToDecrypt = getSharedPreferences().getString(key, null);
        String decrypted = null;
        if (textToDecrypt != null) {
            // A null result here, from a key missing in the new file, is what makes get(key,
            // saltId) fall back to the old store.
            decrypted = encryptor.decyptString(textToDecrypt);
        }
        return decrypted;
    }

    @Override
    public void save(String key, String value) {
        SharedPreferences sharedPref = getSharedPreferences();
        String textToEncrypt = encryptor.encryptString(value);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(key, textToEncrypt);
        editor.apply();
    }

    /**
     * saltId is ignored. The value is always written to the new store through save.
     */
    @Deprecated
    public void saveSecureValue(String key, String saltId, String value) {
        save(key, value);
    }

    @Deprecated
    public String get(String key, String saltId) {
        String value = get(key);
        if (value == null) {
            value = getOld(key, saltId);
        }
        return value;
    }
}
