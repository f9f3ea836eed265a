/*
 * Runs the web-login variant, in which WebActivity first shows a splash and then the web page acts
 * as the login page. The page's messages are simulated through WebPage. A "keychain" query makes
 * the app run its own biometric prompt and sign the stored user in. The resulting session is then
 * handed to the page by evaluated scripts, which the test polls for. The test changes the settings
 * object and the sticky login event, and restores both in finally.
 */
package com.q2.app.core.ui;

import static com.q2.app.core.online.WebPage.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.biometrics.BiometricManager;

import com.q2.app.core.TestApp;
import com.q2.app.core.events.ObserverBus;
import com.q2.app.core.events.login.LoginEvent;
import com.q2.app.core.online.WebFragment;
import com.q2.app.core.online.WebPage;
import com.q2.app.core.utils.Settings;
import com.q2.app.core.utils.Storage;
import com.q2.app.core.utils.login.BiometricsAuthentication;
import com.q2.stubserver.StubBankServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowLooper;

/** The web-login variant: the web page is the login page, biometric login answered natively. */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    @Test
    public void splashGivesWayToTheWebLoginWhoseBiometricLoginIsHandedBack() throws Exception {
        // This object is changed below and nativeLogin is put back in finally.
        JSONObject settings = Settings.getInstance().getAllSettings(RuntimeEnvironment.getApplication());
        StubBankServer.start();
        StubBankServer.reset();
        try (ActivityController<WebActivity> app = Robolectric.buildActivity(WebActivity.class).setup()) {
            WebActivity activity = app.get();
            ShadowLooper.idleMainLooper();
            // The splash sits under the tag "initial" and the web fragment is not yet added.
            assertTrue(activity.getSupportFragmentManager().findFragmentByTag("initial") instanceof Splash);
            assertFalse(activity.webFrag.isAdded());
            // The page reporting its login route removes the splash and shows the web fragment.
            WebPage.finish("login");
            assertNull(activity.getSupportFragmentManager().findFragmentByTag("initial"));
            assertTrue(activity.webFrag.isVisible());

            // The variant has no native login screen; its user has biometric login on, and the
            // page asks the keychain for it.
            settings.put("nativeLogin", false);
            new Storage(activity).setTouchIdLogin(true);
            new BiometricsAuthentication(activity).storeAuthenticatedTouchUser("demo", "demo1234");
            ((ShadowBiometricManager) Shadow.extract(activity.getSystemService(BiometricManager.class))).setCanAuthenticate(true);
            // The keychain query for "touch_id" is answered with this fixed text, and the app
            // opens its biometric prompt instead.
            assertEquals("now handled by native code", send("keychain", "{\"action\":\"query\",\"service\":\"touch_id\"}"));
            TestApp.await(() -> ShadowBiometricPrompt.getCurrentPrompt() != null);
            ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();

            // The stored user signs in natively and the page is logged in with the session: its
            // scripts answer the login timer's probe and it reports its login route again.
            awaitScript("(function(c) {    var uuxState = 1;", 12000);
            // The page's answer to the probe, the same value UuxPage.logsIn gives.
            shadowOf(WebFragment.mWebView).getLastEvaluatedJavascriptCallback().onReceiveValue("4");
            WebPage.finish("login");
            awaitScript("window.loginFromNative(", 5000);
            // The loginFromNative script carries status 200 and the stored user's name.
            assertTrue(shadowOf(WebFragment.mWebView).getLastEvaluatedJavascript().contains(", 200, 0, "));
            assertTrue(shadowOf(WebFragment.mWebView).getLastEvaluatedJavascript().contains("\"demo\""));
        } finally {
            settings.put("nativeLogin", true);
            // The sticky login event would otherwise still be on the bus for later tests.
            ObserverBus.getInstance().removeStickEventFromDefault(LoginEvent.class);
        }
    }

    /**
     * Polls the last evaluated script until it starts with the given text, idling the main looper
     * each round. The 20 ms sleep lets the stub server's replies arrive. String.valueOf turns "no
     * script yet" into the text "null", which fails startsWith and so keeps the loop waiting.
     */
    private static void awaitScript(String start, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!String.valueOf(shadowOf(WebFragment.mWebView).getLastEvaluatedJavascript()).startsWith(start)) {
            assertTrue("waited for " + start, System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
