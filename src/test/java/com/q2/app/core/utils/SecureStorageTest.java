/*
 * Tests SecureStorage's encrypted preferences and the migration of entries out of the older store.
 * A saved value must not appear as plain text in the "secureStorage2" file, yet must read back
 * until deleted. Old entries are written with the old scheme, PBKDF2 over SALT_ID plus a stored
 * random salt and then AES. They must then be readable only through get(key, SALT_ID), which moves
 * them to the new store and renames the old PIN JSON keys.
 */
package com.q2.app.core.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class SecureStorageTest {
    /**
     * Used as the PBKDF2 password of the old scheme and as the second argument that makes get read
     * old entries.
     */
    private static final String SALT_ID = "13240438324890234893248905602384203482048239482304";

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void savedValueIsStoredEncryptedAndReadBackUntilDeleted() {
        new SecureStorage(context).save("pewpewboopbeep", "alice");

        // The file the current store writes; its content must not contain the plain value.
        String stored = context.getSharedPreferences("secureStorage2", Context.MODE_PRIVATE)
                .getString("pewpewboopbeep", null);
        assertNotNull(stored);
        assertFalse(stored.contains("alice"));

        SecureStorage storage = new SecureStorage(context);
        assertTrue(storage.exists("pewpewboopbeep"));
        assertEquals("alice", storage.get("pewpewboopbeep"));

        storage.delete("pewpewboopbeep");
        assertFalse(storage.exists("pewpewboopbeep"));
        assertNull(storage.get("pewpewboopbeep"));
    }

    @Test
    public void oldEntriesMoveToTheNewStoreAndOldPinCredentialsGetTheNewNames() throws Exception {
        // The old file; its "salt" entry holds the Base64 salt that old values were encrypted
        // with.
        SharedPreferences old = context.getSharedPreferences("secureStorage", Context.MODE_PRIVATE);
        byte[] salt = new byte[32];
        new SecureRandom().nextBytes(salt);
        old.edit()
                .putString("salt", Base64.encodeToString(salt, Base64.DEFAULT))
                .putString("password", encryptTheOldWay("secret", salt))
                .putString("4DP", encryptTheOldWay("{\"userid\":\"alice\",\"password\":\"pw\"}", salt))
                .commit();

        SecureStorage storage = new SecureStorage(context);
        // Before migration, exists reports the old entry but a plain get returns null.
        assertTrue(storage.exists("password"));
        assertNull(storage.get("password"));

        // Reading with SALT_ID decrypts the old value and removes it from the old file, after
        // which a plain get finds it in the new store.
        assertEquals("secret", storage.get("password", SALT_ID));
        assertFalse(old.contains("password"));
        assertEquals("secret", storage.get("password"));

        // The old PIN JSON's "userid" and "password" keys are renamed to the keys the PIN flow now
        // uses.
        JSONObject pinCredentials = new JSONObject(storage.get("4DP", SALT_ID));
        assertEquals("alice", pinCredentials.getString("pewpewboopbeep"));
        assertEquals("pw", pinCredentials.getString("bopbeepboop"));
        assertFalse(pinCredentials.has("userid"));
        assertFalse(old.contains("4DP"));
        assertEquals(pinCredentials.toString(), new JSONObject(storage.get("4DP")).toString());
    }

    /**
     * Reproduces the old encryption: PBKDF2WithHmacSHA1 with 1000 iterations gives a 256-bit key,
     * and "AES" with the provider's default mode encrypts UTF-8 bytes, then Base64 with DEFAULT
     * flags.
     */
    private static String encryptTheOldWay(String value, byte[] salt) throws Exception {
        byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                .generateSecret(new PBEKeySpec(SALT_ID.toCharArray(), salt, 1000, 256)).getEncoded();
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        return Base64.encodeToString(cipher.doFinal(value.getBytes(StandardCharsets.UTF_8)), Base64.DEFAULT);
    }
}
