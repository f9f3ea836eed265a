/*
 * Signs in through the native login screen, talking to StubBankServer, and checks each outcome.
 * These are the session handed to the web page, server and local errors, remembered user names,
 * security blocks, maintenance, banners and footer links. Server behaviour is set through
 * StubBankServer.state() before signing in, and TestApp.await waits for results that arrive later.
 * The helpers fill fields and tap sign in, read the error only while it is shown, and count
 * logonUser requests. tearDown resets static state that outlives a single activity.
 */
package com.q2.app.core.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.q2.app.core.R;
import com.q2.app.core.TestApp;
import com.q2.app.core.events.ObserverBus;
import com.q2.app.core.events.core.FirstPageLoadedEvent;
import com.q2.app.core.events.login.LoginEvent;
import com.q2.app.core.online.WebFragment;
import com.q2.app.core.ui.dialog.SecurityBlockDialogFragment;
import com.q2.stubserver.StubBankServer;

import devicesecurity.DeviceSecurityValidator;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The native login screen against the stand-in server, driven as a user drives it.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @After
    public void tearDown() {
        // UuxPage and DeviceSecurityValidator hold static state, so each test resets them; a
        // leftover blocked flag would make later sign-ins fail with the device error.
        UuxPage.clear();
        DeviceSecurityValidator.setBlocked(false);
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /**
     * Both fields are set before the tap, so an empty string for either one reaches the app's
     * empty-field check.
     */
    public static void signIn(Activity activity, String user, String password) {
        type(activity, R.id.username, user);
        type(activity, R.id.password, password);
        activity.findViewById(R.id.login_main_btn_sign_in).performClick();
    }

    static String error(Activity activity) {
        TextView error = activity.findViewById(R.id.login_main_error_login);
        // Returns null while the error view is hidden, so waiting for a non-null result waits for
        // the error to appear rather than for text that is present but not shown.
        return error.isShown() ? error.getText().toString() : null;
    }

    static int logons() {
        // Counts requests whose path ends in /logonUser; a count of 0 shows the app refused the
        // login before contacting the server.
        return (int) StubBankServer.requests().stream().filter(r -> r.path.endsWith("/logonUser")).count();
    }

    /** The view on screen that shows the text, as a user finds it. */
    static View find(View view, String text) {
        // Depth first, children in order: a view matches only if it is a shown TextView whose text
        // equals the given text exactly, so hidden copies are skipped and the first shown match
        // wins.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return view;
        }
        // The loop condition also checks the type, so a leaf view ends without iterating, and null
        // comes back when the subtree has no shown match.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void standardLoginHandsTheSessionToTheWebPage() {
        try (ActivityController<MainActivity> app = TestApp.launch()) {
            MainActivity activity = app.get();
            signIn(activity, "demo", "demo1234");
            // Waits until UuxPage records a native login, which the assertions below depend on.
            TestApp.await(() -> UuxPage.nativeLogin() != null);

            // The server must have received the typed credentials as exactly this JSON body;
            // findFirst().get() throws if no logonUser request was made.
            assertEquals("{\"userId\":\"demo\",\"password\":\"demo1234\"}", StubBankServer.requests().stream()
                    .filter(r -> r.path.endsWith("/logonUser")).findFirst().get().body);
            // The session cookie must be set for the web view's base URL so the page shares the
            // native session.
            assertTrue(CookieManager.getInstance().getCookie(WebFragment.mWebView.baseUrl).startsWith("session="));

            // The page gets the logon response, its status and code, the session's q2token and the user.
            String login = UuxPage.logsIn();
            // The pattern requires window.loginFromNative to be called with the logon response
            // holding a 36-character token of hex digits and dashes, then 200, 0, a second
            // 36-character value and the user name.
            assertTrue(login, login.matches("window\\.loginFromNative\\(\\{.*\"token\":\"[-0-9a-f]{36}\".*\\}, 200, 0, "
                    + "\"[-0-9a-f]{36}\", \"demo\"\\);.*"));
            // Once the initial login fragment is gone, the web fragment must be visible and the
            // pending native login cleared.
            TestApp.await(() -> activity.getSupportFragmentManager().findFragmentByTag("initial") == null);
            assertTrue(activity.webFrag.isVisible());
            assertNull(UuxPage.nativeLogin());
        }
    }

    @Test
    public void wrongPasswordShowsTheServersError() {
        try (ActivityController<MainActivity> app = TestApp.launch()) {
            signIn(app.get(), "demo", "wrong");
            TestApp.await(() -> error(app.get()) != null);

            // The message is the server's text, and nothing may be handed to the page after a
            // failed logon.
            assertEquals("The login ID or password is not correct.", error(app.get()));
            assertNull(UuxPage.nativeLogin());
        }
    }

    @Test
    public void anEmptyFieldIsRefusedWithoutACall() {
        try (ActivityController<MainActivity> app = TestApp.launch()) {
            signIn(app.get(), "demo", "");

            // No await is needed because the check runs on the click itself, and a logon count of
            // 0 shows nothing was sent.
            assertEquals("Please enter your login ID and password.", error(app.get()));
            assertEquals(0, logons());
        }
    }

    @Test
    public void rememberedUserIsFilledInAndPreLoggedOnAtTheNextStart() {
        try (ActivityController<MainActivity> app = TestApp.launch()) {
            ((CheckBox) app.get().findViewById(R.id.rememberme)).setChecked(true);
            // With remember-me checked, a successful sign-in keeps the user name for the next
            // launch.
            signIn(app.get(), "demo", "demo1234");
            TestApp.await(() -> UuxPage.nativeLogin() != null);
        }
        // Clears the page record so the next launch's await watches fresh state.
        UuxPage.clear();
        try (ActivityController<MainActivity> app = TestApp.launch()) {
            // On relaunch, the remembered user is sent in a pre-logon call before anything is
            // typed, and the field and checkbox come back filled.
            TestApp.await(() -> "demo".equals(StubBankServer.state().lastPreLogonUser));
            assertEquals("demo", ((TextView) app.get().findViewById(R.id.username)).getText().toString());
            CheckBox rememberMe = app.get().findViewById(R.id.rememberme);
            assertTrue(rememberMe.isChecked());

            // Signing in without the check forgets the user name.
            rememberMe.setChecked(false);
            signIn(app.get(), "demo", "demo1234");
            TestApp.await(() -> UuxPage.nativeLogin() != null);
        }
        UuxPage.clear();
        try (ActivityController<MainActivity> app = TestApp.launch()) {
            // After a sign-in without the check, the third launch shows an empty user field and
            // sends no pre-logon, so the stored name was dropped.
            assertEquals("", ((TextView) app.get().findViewById(R.id.username)).getText().toString());
            assertNull(StubBankServer.state().lastPreLogonUser);
        }
    }

    @Test
    public void blockedUserSeesTheServersSecurityPage() {
        try (ActivityController<MainActivity> app = TestApp.launch()) {
            // The server now treats the user as blocked, so the logon is answered with a security
            // page instead of a session.
            StubBankServer.state().user("demo").blocked = true;
            signIn(app.get(), "demo", "demo1234");
            TestApp.await(() -> app.get().getSupportFragmentManager().findFragmentByTag("subView") != null);

            Fragment shown = app.get().getSupportFragmentManager().findFragmentByTag("subView");
            assertTrue(shown instanceof SecurityBlockDialogFragment);
            // The dialog shows the server's HTML through loadDataWithBaseURL, and the shadow keeps
            // that last call so its text can be checked.
            assertTrue(shadowOf((android.webkit.WebView) shown.getView().findViewById(R.id.security_block_web_view))
                    .getLastLoadDataWithBaseURL().data.contains("signing in has been blocked"));
            shown.getView().findViewById(R.id.security_block_close).performClick();
            // Tapping close must remove the subView fragment.
            TestApp.await(() -> app.get().getSupportFragmentManager().findFragmentByTag("subView") == null);
        }
    }

    @Test
    public void changedPasswordAsksForTheNewOne() {
        try (ActivityController<MainActivity> app = TestApp.launch()) {
            // The server now holds a different password, so signing in with the old one has to
            // produce the changed-password message.
            StubBankServer.state().changePassword("demo", "demo5678");
            signIn(app.get(), "demo", "demo1234");
            TestApp.await(() -> error(app.get()) != null);

            assertEquals("Your password has changed. Sign in with the new password.", error(app.get()));
        }
    }

    @Test
    public void networkFailureShowsTheNetworkError() {
        try (ActivityController<MainActivity> app = TestApp.launch()) {
            // With the server unreachable the call itself fails, so the network error text appears
            // rather than a server message.
            StubBankServer.state().unreachable = true;
            signIn(app.get(), "demo", "demo1234");
            TestApp.await(() -> error(app.get()) != null);

            assertEquals("Unable to connect. Check your network connection and try again.", error(app.get()));
        }
    }

    @Test
    public void maintenanceOnThePageShowsTheMaintenanceDialog() {
        try (ActivityController<MainActivity> app = TestApp.launch()) {
            // At launch the app evaluates a script that reads the page's maintenance config;
            // passing the callback JSON with SYSTEM_MAINTENANCE true plays the page's answer.
            assertTrue(UuxPage.lastScript().contains("Q2_CONFIG[\"maintenance\"]"));
            UuxPage.web().getLastEvaluatedJavascriptCallback().onReceiveValue("{\"SYSTEM_MAINTENANCE\":true}");
            TestApp.await(() -> app.get().getSupportFragmentManager().findFragmentByTag("SYSTEM_MAINTENANCE") != null);

            DialogFragment dialog = (DialogFragment) app.get().getSupportFragmentManager().findFragmentByTag("SYSTEM_MAINTENANCE");
            // Not cancelable, so back or a tap outside cannot dismiss it.
            assertFalse(dialog.isCancelable());
            assertEquals("Online banking is down for scheduled maintenance. Please try again later.",
                    ((TextView) dialog.getDialog().findViewById(android.R.id.message)).getText().toString());
        }
    }

    @Test
    public void systemNotificationShowsAsABannerOnTheLoginScreen() {
        try (ActivityController<MainActivity> app = TestApp.launch()) {
            // The text holds a CRLF before a space; the banner below is expected to drop the line
            // break and keep the single space.
            StubBankServer.state().systemNotification = "Online banking will be offline on Sunday\r\n from 2 to 4 AM.";
            // Pausing and resuming lets the screen pick up the notification set after launch.
            app.pause().resume();
            View banner = app.get().findViewById(R.id.login_main_layout);
            TestApp.await(() -> find(banner, "Online banking will be offline on Sunday from 2 to 4 AM.") != null);
        }
    }

    @Test
    public void footerAndSecondaryLinksComeFromTheSettings() {
        try (ActivityController<MainActivity> app = TestApp.launch()) {
            MainActivity activity = app.get();
            View screen = activity.findViewById(R.id.container);
            // The footer line and the links below come from the app's settings, not from fixed
            // layout text.
            assertNotNull(find(screen, "Mobile Banking \u00b7 Secure sign-in"));

            // Contact Us must start a dial intent for the configured number, and Privacy must
            // start an activity for the configured page.
            find(screen, "Contact Us").performClick();
            Intent dial = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_DIAL, dial.getAction());
            assertEquals("tel:5555550100", dial.getDataString());
            find(screen, "Privacy").performClick();
            assertEquals("http://127.0.0.1:18088/privacy", shadowOf(activity).getNextStartedActivity().getDataString());

            // A page of the web app waits, behind the loading view, until the web app has loaded.
            find(screen, "Forgot password?").performClick();
            TestApp.await(() -> activity.findViewById(R.id.loading_view).isShown());
            // Posting FirstPageLoadedEvent plays the web app's first load, which should release
            // the waiting page and show the web fragment.
            ObserverBus.getInstance().postToDefault(new FirstPageLoadedEvent());
            TestApp.await(activity.webFrag::isVisible);
            // Confirms the web view was sent to the forgot-password page.
            assertTrue(UuxPage.web().getLastLoadedUrl().contains("forgotPassword"));
        }
    }

    @Test
    public void deviceSecurityBlockStopsTheLoginBeforeTheServer() {
        try (ActivityController<MainActivity> app = TestApp.launch()) {
            // The device check runs before the network: the error appears and the logon count
            // stays 0.
            DeviceSecurityValidator.setBlocked(true);
            signIn(app.get(), "demo", "demo1234");
            TestApp.await(() -> error(app.get()) != null);

            assertEquals("Sign in is blocked on this device for security reasons.", error(app.get()));
            assertEquals(0, logons());
        }
    }
}
