/*
 * Exercises the page extensions that reach device features: camera capture, the keychain with its
 * biometric enrolment, and push enrolment. Each test launches a fresh MainActivity and calls an
 * extension either through send, which returns its synchronous answer, or directly on the
 * extension object with a callback created by callback(). Answers to callbacks are read back with
 * answer. Biometric support is switched on through the shadow BiometricManager before the keychain
 * is used.
 */
package com.q2.app.core.web;

import static com.q2.app.core.online.WebPage.answer;
import static com.q2.app.core.online.WebPage.callback;
import static com.q2.app.core.online.WebPage.extension;
import static com.q2.app.core.online.WebPage.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.biometrics.BiometricManager;

import com.app.q2.modules.push.q2_push_service.data.PushDataRepositoryImpl;
import com.q2.app.core.TestApp;
import com.q2.app.core.ui.MainActivity;
import com.q2.app.core.utils.login.BiometricsAuthentication;
import com.q2.stubserver.StubBankServer;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadow.api.Shadow;

import java.util.Arrays;

/** Extensions that use the device: camera, keychain and biometrics, push. */
@RunWith(RobolectricTestRunner.class)
public class DeviceExtensionsTest {
    @Test
    public void cameraRefusesACaptureWithoutItsRequiredSettings() throws Exception {
        try (ActivityController<MainActivity> app = TestApp.launch()) {
            CameraExtension camera = extension("camera");
            // A payload holding only frontMode is expected to throw, and no capture activity is
            // started.
            assertThrows(NullPointerException.class, () -> camera.msg("{\"frontMode\":true}", callback()));
            assertNull(shadowOf(app.get()).getNextStartedActivityForResult());
        }
    }

    @Test
    public void keychainKeepsThePasscodeCredentials() throws Exception {
        try (ActivityController<MainActivity> app = TestApp.launch()) {
            ((ShadowBiometricManager) Shadow.extract(app.get().getSystemService(BiometricManager.class))).setCanAuthenticate(true);
            // "can" answers "1" when biometrics are available.
            assertEquals("1", send("keychain", "{\"action\":\"can\"}"));
            assertEquals("{\"status\" : 0,\"message\" : \"add->SUCCESS\"}", send("keychain",
                    "{\"action\":\"update\",\"service\":\"4dp\",\"pin\":\"1234\",\"value\":\"{\\\"userid\\\":\\\"demo\\\",\\\"password\\\":\\\"demo1234\\\"}\"}"));
            assertEquals("1", send("keychain", "{\"action\":\"exists\",\"service\":\"4dp\"}"));
            JSONObject stored = new JSONObject((String) send("keychain", "{\"action\":\"query\",\"service\":\"4dp\",\"pin\":\"1234\"}"));
            // The stored user id comes back under the key pewpewboopbeep.
            assertEquals("demo", stored.getString("pewpewboopbeep"));
            assertEquals("1", send("keychain", "{\"action\":\"delete\",\"service\":\"4dp\"}"));
            // After a delete, "exists" answers "0".
            assertEquals("0", send("keychain", "{\"action\":\"exists\",\"service\":\"4dp\"}"));
            // With native login the app signs in with biometrics itself.
            assertEquals("now handled by native code", send("keychain", "{\"action\":\"query\",\"service\":\"touch_id\"}"));
            // An unknown action answers with an empty string, and an empty message answers null.
            assertEquals("", send("keychain", "{\"action\":\"rename\",\"service\":\"4dp\"}"));
            assertNull(send("keychain", ""));
        }
    }

    @Test
    public void keychainEnrollsBiometricLoginAfterThePrompt() throws Exception {
        try (ActivityController<MainActivity> app = TestApp.launch()) {
            ((ShadowBiometricManager) Shadow.extract(app.get().getSystemService(BiometricManager.class))).setCanAuthenticate(true);
            KeychainExtension keychain = extension("keychain");
            String enrolled = callback();
            // Enrolling touch_id answers through the callback only after the server check and the
            // biometric prompt succeed, not from msg itself.
            keychain.msg("{\"action\":\"update\",\"service\":\"touch_id\",\"value\":\"{\\\"userid\\\":\\\"demo\\\",\\\"password\\\":\\\"demo1234\\\"}\"}", enrolled);
            // The credentials are checked with the server before the prompt opens.
            TestApp.await(() -> ShadowBiometricPrompt.getCurrentPrompt() != null);
            assertEquals("/mobilews/logonUser", StubBankServer.lastRequest().path);
            ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
            TestApp.await(() -> answered(enrolled) != null);
            assertEquals("{\"status\" : 0,\"message\" : \"add->SUCCESS\"}", answered(enrolled));
            // The enrolled credentials can be read back by the app's biometric login as a user and
            // password pair.
            assertEquals(Arrays.asList("demo", "demo1234"), new BiometricsAuthentication(app.get()).getTouchUserInfo());
        }
    }

    @Test
    public void pushExtensionsAnswerWithThePushEnrollment() throws Exception {
        try (ActivityController<MainActivity> app = TestApp.launch()) {
            // What an earlier enrolment of this device left with the push module.
            PushDataRepositoryImpl stored = new PushDataRepositoryImpl(app.get());
            // The nickname and FCM token are seeded through the push module's own repository, so
            // the extension has to read them from there.
            stored.saveDeviceNickname("Alex's phone");
            stored.saveFcmPushToken("fcm-token-1");
            JSONObject v2 = new JSONObject((String) send("pushV2", "{\"action\":\"getEnrollment\"}")).getJSONObject("data");
            assertEquals("Alex's phone", v2.getString("nickname"));
            assertEquals("fcm-token-1", v2.getString("fcmToken"));
            // Stored data does not mean push is enabled, so enabled is false.
            assertFalse(v2.getBoolean("enabled"));
            // The older pushV1 extension refuses with status 1 instead of returning the enrolment.
            assertEquals("{\"status\":1,\"message\":\"Push is not enabled for this app\"}",
                    send("pushV1", "{\"action\":\"getEnrollment\"}"));

            // An empty or non-JSON message answers null on both versions.
            assertNull(send("pushV2", ""));
            assertNull(send("pushV1", "not json"));
        }
    }

    /**
     * Turns the checked JSONException into an AssertionError, so the helper can be used inside the
     * await condition lambda.
     */
    private static Object answered(String callback) {
        try {
            return answer(callback);
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }
}
