/*
 * Robolectric tests that drive the PIN and biometric flows of MainActivity by tapping buttons,
 * filling forms and answering the shadowed sensor and prompt. Tests can seed SecureStorage with
 * enrolled credentials, or enrol them through the screens. They then wait for the login
 * sub-screen, tagged "subView", to appear and close. Results are read from four places: the stored
 * entries, the stub server's last request body, the sticky LoginEvent exposed by UuxPage, and the
 * last-login-method preference. Screen changes are asynchronous, so every step waits on a
 * condition before acting, and delayed UI work only runs when passTime advances the main looper.
 */
package com.q2.app.core.ui;

import static com.q2.app.core.ui.LoginTest.error;
import static com.q2.app.core.ui.LoginTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.hardware.biometrics.BiometricManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.q2.app.core.R;
import com.q2.app.core.TestApp;
import com.q2.app.core.ui.login.BiometricsCaptureFragment;
import com.q2.app.core.ui.login.BiometricsConfigurationFragment;
import com.q2.app.core.ui.login.BiometricsEnrollFragment;
import com.q2.app.core.ui.login.PinAccountCaptureFragment;
import com.q2.app.core.ui.login.PinCaptureFragment;
import com.q2.app.core.ui.login.PinEnrollFragment;
import com.q2.app.core.utils.PINLockoutManager;
import com.q2.app.core.utils.SecureStorage;
import com.q2.app.core.utils.Storage;
import com.q2.app.core.utils.StorageKeys;
import com.q2.app.ws.ServiceBuilder;
import com.q2.stubserver.StubBankServer;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * PIN and biometric enrolment and login, driven as a user drives the screens; the
 * fingerprint sensor is Robolectric's biometric service, answered as the device answers.
 */
@RunWith(RobolectricTestRunner.class)
public class PinAndBiometricLoginTest {
    /**
     * Key of the PIN inside the JSON saved under "4DP"; the user and password sit beside it under
     * their own keys, as storePin writes them.
     */
    private static final String PIN = "com.q2.app.core.utils.login.pin";

    /**
     * Removes the sticky login and enrolment events after each test, so that an await on
     * UuxPage.nativeLogin() in a later test cannot be satisfied by an earlier login.
     */
    @After
    public void tearDown() {
        UuxPage.clear();
    }

    private static Context device() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Writes the same JSON shape that PIN enrolment stores, as the first test's exact-string
     * assertion shows, so a test can start as if a PIN were already enrolled.
     */
    private static void storePin(String user, String password, String pin) throws Exception {
        new SecureStorage(device()).save("4DP", new JSONObject().put("pewpewboopbeep", user)
                .put("bopbeepboop", password).put(PIN, pin).toString());
    }

    private static JSONObject storedPin() throws Exception {
        return new JSONObject(new SecureStorage(device()).get("4DP"));
    }

    /**
     * The shadow behind the platform BiometricManager; the answers set on it decide what the app
     * sees when it checks the sensor.
     */
    private static ShadowBiometricManager sensor() {
        return Shadow.extract(device().getSystemService(BiometricManager.class));
    }

    /**
     * With authentication reported as possible, the touch button leads to enrolment or the prompt.
     * With no enrolled fingerprint it leads instead to BiometricsConfigurationFragment, as the
     * setup test shows.
     */
    private static void enrolFinger() {
        sensor().setCanAuthenticate(true);
    }

    /**
     * Biometric login reads two separate SecureStorage entries rather than one JSON entry as the
     * PIN does; the login request body in the biometric tests carries exactly these two values.
     */
    private static void storeTouchUser(String user, String password) {
        SecureStorage storage = new SecureStorage(device());
        storage.save("pewpewboopbeep", user);
        storage.save("bopbeepboop", password);
    }

    /**
     * The login flow shows its sub-screens as a fragment tagged "subView". Null means none is
     * shown, which the tests use to detect that a flow has finished.
     */
    private static Fragment subView(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentByTag("subView");
    }

    /**
     * Waits until the expected fragment class is current and its view exists, since fragment
     * transactions land later. A button of 0 means no click is made and the view is returned only,
     * e.g. so a form can be filled.
     */
    private static View tapOn(MainActivity activity, Class<? extends Fragment> shown, int button) {
        TestApp.await(() -> shown.isInstance(subView(activity)) && subView(activity).getView() != null);
        View view = subView(activity).getView();
        if (button != 0) {
            view.findViewById(button).performClick();
        }
        return view;
    }

    private static void authorize(View form, String user, String password) {
        ((TextView) form.findViewById(R.id.userName)).setText(user);
        ((TextView) form.findViewById(R.id.passWord)).setText(password);
        form.findViewById(R.id.authorizeButton).performClick();
    }

    /**
     * Puts one character in each of the four boxes. The pin needs at least four characters; "1357"
     * puts 1, 3, 5 and 7. A second call with the same view enters the confirmation.
     */
    private static void enterPin(View capture, String pin) {
        int[] boxes = {R.id.code1, R.id.code2, R.id.code3, R.id.code4};
        for (int i = 0; i < 4; i++) {
            ((TextView) capture.findViewById(boxes[i])).setText(pin.substring(i, i + 1));
        }
    }

    /**
     * Sets the whole code at once with no submit click; the tests expect the app to act on the
     * text change alone, both for correct and for wrong PINs.
     */
    private static void typePin(Activity activity, String pin) {
        ((TextView) activity.findViewById(R.id.login_main_pin_code)).setText(pin);
    }

    /** The fingerprint the prompt waits for touches the sensor. */
    private static void touchSensor() {
        // The prompt is opened asynchronously after the tap or screen start, so answering it
        // before it exists would fail.
        TestApp.await(() -> ShadowBiometricPrompt.getCurrentPrompt() != null);
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
    }

    private static void passTime(int seconds) {
        // Advances the main looper's clock so tasks posted with a delay inside that time run. The
        // tests pass 3 s after a success overlay before waiting for the sub-screen to close.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static String lastMethod() {
        // Returns "" when no method was saved. The tests expect "LOGIN_4DP" after a PIN login and
        // "LOGIN_TOUCH" after a biometric one.
        return PreferenceManager.getDefaultSharedPreferences(device()).getString(StorageKeys.LOGIN_LAST_USED, "");
    }

    /** A new process: the login screen again reads the last method and may prompt by itself. */
    private static void newProcess() {
        // These statics keep their values between launches within one test, so they are set back
        // as a fresh process would start them; without this, the second launch would not prompt by
        // itself.
        ReflectionHelpers.setStaticField(LoginFragment.class, "firstView", true);
        ReflectionHelpers.setStaticField(LoginFragment.class, "firstViewSinceAppOpened", true);
    }

    @Test
    public void pinEnrolmentChecksTheAccountStoresThePinAndLogsIn() throws Exception {
        try (ActivityController<MainActivity> app = TestApp.launch()) {
            MainActivity activity = app.get();
            activity.findViewById(R.id.login_main_pin_button).performClick();
            // PIN enrolment starts from PinEnrollFragment's create button and continues with the
            // account form.
            tapOn(activity, PinEnrollFragment.class, R.id.createButton);
            authorize(tapOn(activity, PinAccountCaptureFragment.class, 0), "demo", "demo1234");

            View capture = tapOn(activity, PinCaptureFragment.class, 0);
            // The title, in the header's text colour, stands on the header's colour.
            TextView title = capture.findViewById(R.id.title);
            // The header colour comes from a ColorDrawable background; equal colours would make
            // the title invisible.
            assertNotEquals(title.getCurrentTextColor(), ((ColorDrawable) title.getBackground()).getColor());
            enterPin(capture, "1357");
            // A confirmation that differs from the first entry shows the error and stores nothing.
            enterPin(capture, "2468");
            assertTrue(capture.findViewById(R.id.errorView).isShown());
            assertFalse(new SecureStorage(device()).exists("4DP"));
            // Only one more entry is needed after the mismatch, so the first PIN is kept and this
            // entry counts as the confirmation.
            enterPin(capture, "1357");
            assertTrue(capture.findViewById(R.id.overlay).isShown());
            // Compared as a string, so the key order user, password, PIN is part of what is
            // checked.
            assertEquals("{\"pewpewboopbeep\":\"demo\",\"bopbeepboop\":\"demo1234\",\"" + PIN + "\":\"1357\"}",
                    storedPin().toString());

            passTime(3);
            TestApp.await(() -> subView(activity) == null);
            // The login script UuxPage.logsIn returns carries the login's status, here 200.
            assertTrue(UuxPage.logsIn().contains(", 200, 0, "));
            assertEquals("LOGIN_4DP", lastMethod());
        }
    }

    @Test
    public void pinLoginUsesTheStoredCredentials() throws Exception {
        storePin("demo", "demo1234", "1357");
        try (ActivityController<MainActivity> app = TestApp.launch()) {
            MainActivity activity = app.get();
            activity.findViewById(R.id.login_main_pin_button).performClick();
            // With a stored PIN the button shows the PIN field directly instead of enrolment.
            assertTrue(activity.findViewById(R.id.pin_code_text).isShown());
            typePin(activity, "1357");
            TestApp.await(() -> UuxPage.nativeLogin() != null);

            // The server sees the credentials stored with the PIN, not anything typed.
            assertEquals("{\"userId\":\"demo\",\"password\":\"demo1234\"}", StubBankServer.lastRequest().body);
            // The page is handed the session of this login, the one the app now holds.
            assertEquals(ServiceBuilder.getQ2Token(), UuxPage.nativeLogin().getQ2Token());
            assertEquals("LOGIN_4DP", lastMethod());
        }
    }

    @Test
    public void wrongPinsLockThePinUntilAPasswordLoginSucceeds() throws Exception {
        storePin("demo", "demo1234", "1357");
        try (ActivityController<MainActivity> app = TestApp.launch()) {
            MainActivity activity = app.get();
            activity.findViewById(R.id.login_main_pin_button).performClick();
            typePin(activity, "0000");
            // The first wrong PIN only shows an error; the field stays for another try.
            assertEquals("Incorrect PIN. Please try again.", error(activity));
            typePin(activity, "1111");
            typePin(activity, "2222");

            // The third failure locks the PIN and brings back the password form.
            assertTrue(PINLockoutManager.getInstance(activity).isPINFeatureLocked());
            assertTrue(activity.findViewById(R.id.username).isShown());
            assertFalse(activity.findViewById(R.id.pin_code_text).isShown());
            assertEquals("Too many incorrect PIN attempts. Sign in with your password.", error(activity));
            assertEquals(0, LoginTest.logons());

            signIn(activity, "demo", "demo1234");
            TestApp.await(() -> UuxPage.nativeLogin() != null);
            // A successful password login lifts the lock that three wrong PINs set.
            assertFalse(PINLockoutManager.getInstance(activity).isPINFeatureLocked());
        }
    }

    @Test
    public void changedPasswordDuringPinLoginAsksForItAndGoesOn() throws Exception {
        storePin("demo", "demo1234", "1357");
        try (ActivityController<MainActivity> app = TestApp.launch()) {
            MainActivity activity = app.get();
            // The stub server changes the password after launch, so the stored PIN credentials are
            // refused and the app asks for the new ones.
            StubBankServer.state().changePassword("demo", "demo5678");
            activity.findViewById(R.id.login_main_pin_button).performClick();
            typePin(activity, "1357");

            View form = tapOn(activity, PinAccountCaptureFragment.class, 0);
            assertEquals("Your password has changed. Enter your new credentials to keep using your PIN.",
                    ((TextView) form.findViewById(R.id.passcode_account_auth_info_text)).getText().toString());
            authorize(form, "demo", "demo5678");
            View capture = tapOn(activity, PinCaptureFragment.class, 0);
            enterPin(capture, "1357");
            // Same PIN twice: entry and confirmation, after which the stored password is replaced.
            enterPin(capture, "1357");
            passTime(3);
            TestApp.await(() -> subView(activity) == null);

            assertEquals("demo5678", storedPin().getString("bopbeepboop"));
            assertEquals(200, UuxPage.nativeLogin().getStatus());
        }
    }

    @Test
    public void biometricEnrolmentChecksTheAccountConfirmsTheFingerAndLogsIn() {
        // The sensor must report readiness before launch, since the touch button reads it when
        // tapped.
        enrolFinger();
        try (ActivityController<MainActivity> app = TestApp.launch()) {
            MainActivity activity = app.get();
            activity.findViewById(R.id.login_main_touch_id_button).performClick();
            tapOn(activity, BiometricsEnrollFragment.class, R.id.enrollButton);
            View form = tapOn(activity, BiometricsCaptureFragment.class, 0);
            authorize(form, "demo", "demo1234");
            touchSensor();
            // The overlay shows only after the sensor confirms the finger, not after the form
            // alone.
            TestApp.await(() -> form.findViewById(R.id.touch_auth_success_overlay).isShown());

            assertTrue(new Storage(activity).isTouchIdLoginEnabledInSecureStorage());
            assertEquals("demo1234", new SecureStorage(activity).get("bopbeepboop"));
            passTime(3);
            TestApp.await(() -> subView(activity) == null);
            assertEquals("demo", UuxPage.nativeLogin().getUserName());
        }
    }

    @Test
    public void biometricSetupWaitsForAFingerprintOnTheDevice() {
        // The sensor works but holds no fingerprint yet.
        sensor().setAuthenticatorType(BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED);
        try (ActivityController<MainActivity> app = TestApp.launch()) {
            MainActivity activity = app.get();
            activity.findViewById(R.id.login_main_touch_id_button).performClick();
            // With no enrolled fingerprint, the settings button opens the system security settings
            // for a result.
            tapOn(activity, BiometricsConfigurationFragment.class, R.id.settingsButton);
            Intent settings = shadowOf(activity).peekNextStartedActivityForResult().intent;
            assertEquals(Settings.ACTION_SECURITY_SETTINGS, settings.getAction());

            ((ShadowFingerprintManager) Shadow.extract(device().getSystemService(FingerprintManager.class))).setHasEnrolledFingerprints(true);
            shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
            passTime(1);
            tapOn(activity, BiometricsEnrollFragment.class, 0);
        }
    }

    @Test
    public void biometricLoginFromTheButtonAndByItselfWhenItWasTheLastMethod() {
        enrolFinger();
        storeTouchUser("demo", "demo1234");
        try (ActivityController<MainActivity> app = TestApp.launch()) {
            // First launch: the login starts from the button.
            app.get().findViewById(R.id.login_main_touch_id_button).performClick();
            touchSensor();
            TestApp.await(() -> UuxPage.nativeLogin() != null);
            assertEquals("{\"userId\":\"demo\",\"password\":\"demo1234\"}", StubBankServer.lastRequest().body);
            assertEquals("LOGIN_TOUCH", lastMethod());
        }
        UuxPage.clear();
        // Second launch with "LOGIN_TOUCH" saved as the last method: the prompt opens with no tap
        // at all.
        newProcess();
        try (ActivityController<MainActivity> app = TestApp.launch()) {
            touchSensor();
            TestApp.await(() -> UuxPage.nativeLogin() != null);
        }
    }

    @Test
    public void changedPasswordDuringBiometricLoginAsksForItAndGoesOn() {
        enrolFinger();
        storeTouchUser("demo", "demo1234");
        try (ActivityController<MainActivity> app = TestApp.launch()) {
            MainActivity activity = app.get();
            StubBankServer.state().changePassword("demo", "demo5678");
            activity.findViewById(R.id.login_main_touch_id_button).performClick();
            // The touch succeeds, but the stored password is refused, so the capture form appears
            // with the changed-password text.
            touchSensor();

            View form = tapOn(activity, BiometricsCaptureFragment.class, 0);
            assertEquals("Your password has changed. Enter your new credentials to keep using biometrics.",
                    ((TextView) form.findViewById(R.id.touch_account_auth_information_text)).getText().toString());
            authorize(form, "demo", "demo5678");
            TestApp.await(() -> form.findViewById(R.id.touch_auth_success_overlay).isShown());
            passTime(3);
            TestApp.await(() -> subView(activity) == null);

            // The new password replaces the stored one, so the next biometric login sends it.
            assertEquals("demo5678", new SecureStorage(activity).get("bopbeepboop"));
            assertEquals(200, UuxPage.nativeLogin().getStatus());
        }
    }
}
