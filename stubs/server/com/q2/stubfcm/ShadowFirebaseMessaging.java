/*
 * Stand-in for the token service of Firebase Cloud Messaging: a registration token comes from
 * Google's servers, which can't be had here. This Robolectric shadow replaces only
 * FirebaseMessaging.blockingGetToken(), which getToken() and the SDK's automatic token sync both
 * call; the rest of firebase-messaging runs for real. It hands out a token made on this machine,
 * kept in the app's storage so that it stays the same for the app until its data is cleared, as a
 * real token does. Registered for tests and the start in src/test/resources/robolectric.properties
 * (shadows=com.q2.stubfcm.ShadowFirebaseMessaging).
 */
package com.q2.stubfcm;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.messaging.FirebaseMessaging;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.security.SecureRandom;
import java.util.Base64;

@Implements(value = FirebaseMessaging.class, isInAndroidSdk = false)
public class ShadowFirebaseMessaging {

    private static final String STORE = "com.q2.stubfcm.token_store";
    private static final String TOKEN = "token";

    @Implementation
    protected String blockingGetToken() {
        SharedPreferences store = RuntimeEnvironment.getApplication().getSharedPreferences(STORE, Context.MODE_PRIVATE);
        synchronized (ShadowFirebaseMessaging.class) {
            String token = store.getString(TOKEN, null);
            if (token == null) {
                byte[] bytes = new byte[48];
                new SecureRandom().nextBytes(bytes);
                token = "local:" + Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
                store.edit().putString(TOKEN, token).commit();
            }
            return token;
        }
    }
}
