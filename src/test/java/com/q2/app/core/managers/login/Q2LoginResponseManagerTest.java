/*
 * Checks how login responses become outcomes. A real login runs against the stub bank server, and
 * hand-made error responses go straight into Q2LoginResponseManager. The Screen subscriber on the
 * default bus records what comes back. Pending-disclosure (409) and expired-password (410) answers
 * still give a SUCCESS LoginEvent, while error codes become fixed app texts through
 * FailedLoginResponseEvent. setUp builds Errors with the context, resets the stub server and
 * registers the screen before any response is handled. tearDown unregisters it and clears UuxPage
 * so the next logIn waits for a new page.
 */
package com.q2.app.core.managers.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.q2.app.core.TestApp;
import com.q2.app.core.events.ObserverBus;
import com.q2.app.core.events.login.FailedLoginResponseEvent;
import com.q2.app.core.events.login.LoginEvent;
import com.q2.app.core.events.nav.ShowSubViewEvent;
import com.q2.app.core.managers.login.response.LoginResponseBehavior;
import com.q2.app.core.managers.login.response.PasscodeLoginResponseBehavior;
import com.q2.app.core.managers.login.response.StandardLoginResponseBehavior;
import com.q2.app.core.ui.UuxPage;
import com.q2.app.core.utils.Errors;
import com.q2.stubserver.BankState;
import com.q2.stubserver.StubBankServer;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit2.Response;

/**
 * The rules by which a logon response becomes a login, a security page or an error text.
 */
@RunWith(RobolectricTestRunner.class)
public class Q2LoginResponseManagerTest {

    /** What the login screen and its host receive. */
    public static class Screen {
        /**
         * One entry per FailedLoginResponseEvent, in posting order, so a test can compare the
         * whole list at once.
         */
        final List<String> errors = new ArrayList<>();
        final List<ShowSubViewEvent> subViews = new ArrayList<>();

        @Subscribe
        public void on(FailedLoginResponseEvent event) {
            errors.add(event.getErrorMessage());
        }

        @Subscribe
        public void on(ShowSubViewEvent event) {
            subViews.add(event);
        }
    }

    private final Screen screen = new Screen();
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        new Errors(context);
        StubBankServer.start();
        StubBankServer.reset();
        // Registered before any response so that no failure or subview event posted during a test
        // is missed.
        ObserverBus.getInstance().registerToDefault(screen);
    }

    @After
    public void tearDown() {
        ObserverBus.getInstance().unregisterFromDefault(screen);
        // Without this, nativeLogin() would stay non-null and logIn's wait would end at once in a
        // later test.
        UuxPage.clear();
    }

    /**
     * Runs a full login with the standard behavior and waits until UuxPage has a native login. It
     * then takes the sticky LoginEvent off the bus, so a second call in the same test reads its
     * own result, not the first one.
     */
    private LoginEvent logIn() {
        new LoginManager(context, new StandardLoginResponseBehavior(context), "demo", "demo1234").loginUser();
        TestApp.await(() -> UuxPage.nativeLogin() != null);
        return ObserverBus.getInstance().removeStickEventFromDefault(LoginEvent.class);
    }

    private void respond(int code, String body, LoginResponseBehavior behavior) {
        // onResponse is called directly with a null call, so no network is used; Response.error
        // carries the status code and the JSON or plain-text body.
        new Q2LoginResponseManager(context, behavior, "http://127.0.0.1:18088/")
                .onResponse(null, Response.error(code, ResponseBody.create(MediaType.get("application/json"), body)));
    }

    @Test
    public void pendingDisclosureAndExpiredPasswordCountAsSuccess() {
        BankState.User demo = StubBankServer.state().user("demo");
        demo.pendingDisclosure = true;
        // With a pending disclosure the stub answers 409, yet the event is SUCCESS and carries
        // that status, the user name and a non-empty token.
        LoginEvent login = logIn();
        assertEquals(LoginEvent.LoginAction.SUCCESS, login.getAction());
        assertEquals(409, login.getStatus());
        assertEquals("demo", login.getUserName());
        assertFalse(login.getQ2Token().isEmpty());

        demo.pendingDisclosure = false;
        demo.passwordExpired = true;
        assertEquals(410, logIn().getStatus());
        // Neither case posts a failure text.
        assertTrue(screen.errors.isEmpty());
    }

    @Test
    public void errorCodesBecomeTheAppsTexts() {
        StandardLoginResponseBehavior standard = new StandardLoginResponseBehavior(context);
        // Each call posts one text, in this order: -100 on 401 gives the wrong-credentials text,
        // -101 on 403 the changed-password text, -7 on 500 the generic text, and the non-JSON 502
        // body the sign-in-failed text.
        respond(401, "{\"errorReturnCode\":-100,\"endUserMessage\":\"x\"}", standard);
        // A 403 that is no page is an error like any other.
        respond(403, "{\"errorReturnCode\":-101,\"endUserMessage\":\"x\"}", standard);
        respond(500, "{\"errorReturnCode\":-7,\"endUserMessage\":\"x\"}", standard);
        respond(502, "Bad gateway", standard);

        assertEquals(List.of("The login ID or password is not correct.",
                "Your password has changed. Sign in with the new password.",
                "Something went wrong. Please try again.",
                "Sign in failed. Please try again."), screen.errors);
        // None of these codes opens a subview, the 403 included.
        assertTrue(screen.subViews.isEmpty());
    }

    @Test
    public void changedPasswordAwayFromTheLoginScreenIsOnlyAnError() {
        // With this behavior a 402 carrying -101 posts only the changed-password text and opens no
        // subview.
        respond(402, "{\"errorReturnCode\":-101,\"endUserMessage\":\"x\"}", new PasscodeLoginResponseBehavior(context, false));

        assertEquals(List.of("Your password has changed. Sign in with the new password."), screen.errors);
        assertTrue(screen.subViews.isEmpty());
    }
}
