/*
 * Robolectric tests of the quick view, run against StubBankServer. Each test launches MainActivity
 * through TestApp and signs in. It then registers the device through a QuickViewRegistration taken
 * from the same Dagger component the login screen uses, and starts the activity again to check
 * what the login screen shows or what was sent to the server. The private helpers turn the
 * asynchronous register and delete callbacks into strings, "ok" or "fail " plus the error code, by
 * storing them in an AtomicReference and polling with TestApp.await. restart() builds a new
 * activity without resetting the server, so server state set in one step of a test still holds in
 * the next.
 */
package com.q2.app.core.quick_view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.q2.app.core.R;
import com.q2.app.core.TestApp;
import com.q2.app.core.dagger.ContextModule;
import com.q2.app.core.dagger.DaggerQuickViewComponent;
import com.q2.app.core.quick_view.use_cases.QuickViewContract;
import com.q2.app.core.quick_view.use_cases.QuickViewRegistration;
import com.q2.app.core.ui.LoginFragment;
import com.q2.app.core.ui.MainActivity;
import com.q2.app.core.utils.SecureStorage;
import com.q2.app.ws.ServiceBuilder;
import com.q2.stubserver.BankState;
import com.q2.stubserver.StubBankServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Quick view: a signed-in user's device is registered (nothing in the app calls the registration
 * yet, so the test does, as the login screen builds it); the login screen of the next start shows
 * the balances the stand-in server gives for the device's id and token.
 */
@RunWith(RobolectricTestRunner.class)
public class QuickViewTest {

    @Test
    public void registeredDeviceShowsBalancesOnTheLoginScreen() {
        // Declared outside the first try so the device id and token it holds can be compared with
        // what the second start sends.
        QuickViewRegistration registration;
        try (ActivityController<MainActivity> app = TestApp.launch()) {
            // Before any registration the quick-view panel is hidden, so its visibility after the
            // restart comes from the registration.
            assertFalse(app.get().findViewById(R.id.login_main_qv_view).isShown());
            registration = signInAndRegister(app.get());
        }
        try (ActivityController<MainActivity> app = restart()) {
            assertTrue(app.get().findViewById(R.id.login_main_qv_view).isShown());
            ViewGroup list = app.get().findViewById(R.id.quick_view_account_list);
            // The rows are added only after the balance answer comes back, so the test waits for
            // exactly two children before reading them.
            TestApp.await(() -> list.getChildCount() == 2);
            // Each entry is the account title, a space and the available balance, joined by
            // rows().
            assertEquals(List.of("Everyday Checking $2,450.75", "Savings $12,800.00"), rows(list));
            // lastRequest returns the most recent request to the balance path; its JSON body must
            // carry the id and token that the registration stored.
            JsonObject sent = JsonParser.parseString(lastRequest("/mobilews/previewbalance").body).getAsJsonObject();
            assertEquals(registration.getQuickViewDeviceId(), sent.get("deviceString").getAsString());
            assertEquals(registration.getQuickViewToken(), sent.get("token").getAsString());
        }
    }

    /** Balances that arrive after the login screen has gone are still kept for the next start. */
    @Test
    public void balancesArrivingAfterTheLoginScreenHasGoneAreKept() {
        try (ActivityController<MainActivity> app = TestApp.launch()) {
            signInAndRegister(app.get());
        }
        // Created before the restart so the await below can poll storage after the activity has
        // closed.
        SecureStorage storage = new SecureStorage(RuntimeEnvironment.getApplication());
        // The stand-in server waits for this lock, so its answer arrives after the app has closed.
        synchronized (StubBankServer.class) {
            // restart() sends the balance request and close() ends the activity while the server
            // is still held on the lock; leaving the synchronized block lets the answer through
            // afterwards.
            restart().close();
        }
        // The key appears in SecureStorage only when the late answer is stored, so this await
        // passes only if balances are kept without a login screen.
        TestApp.await(() -> storage.exists("com.q2.app.core.quick_view.domain.quick_view_repository.accounts"));
    }

    @Test
    public void balanceErrorsShowTheirMessages() {
        QuickViewRegistration registration;
        try (ActivityController<MainActivity> app = TestApp.launch()) {
            registration = signInAndRegister(app.get());
        }
        // Setting the server-side expiry one millisecond in the past makes the next balance
        // request fail with the expired-token message.
        StubBankServer.state().quickViewRegistrations.get(registration.getQuickViewDeviceId()).expiresAt = System.currentTimeMillis() - 1;
        assertEquals(text(R.string._t_mob_quick_view_token_expired_message), errorShownOnOpen());

        // With no registrations left, the server no longer finds the device, which yields the
        // not-found message instead; the earlier expiry change is irrelevant once the map is
        // empty.
        StubBankServer.state().quickViewRegistrations.clear();
        assertEquals(text(R.string._t_mob_quick_view_balance_info_not_found_message), errorShownOnOpen());
    }

    @Test
    public void registrationAndRemovalFollowTheServer() {
        try (ActivityController<MainActivity> app = TestApp.launch()) {
            QuickViewRegistration registration = component(app.get());
            // Registering before any sign-in fails, and the callback reports error code 1.
            assertEquals("fail 1", register(registration));
            assertFalse(registration.isRegistered());

            // With a limit of one account, the server binds only the first account id, 5001, to
            // the registration.
            StubBankServer.state().quickViewMaxAccounts = 1;
            registration = signInAndRegister(app.get());
            BankState.QuickViewRegistration onServer = StubBankServer.state().quickViewRegistrations.get(registration.getQuickViewDeviceId());
            assertEquals(List.of(5001), onServer.accountIds);
            assertEquals(onServer.token, registration.getQuickViewToken());

            // Deleting an id that the server does not know fails with ERROR_QV_NOT_FOUND and
            // leaves the local registration in place.
            assertEquals("fail " + StubBankServer.ERROR_QV_NOT_FOUND, delete(registration, "another-device"));
            assertTrue(registration.isRegistered());
            // Deleting this device's own id succeeds, clears the local registration and empties
            // the server's map.
            assertEquals("ok", delete(registration, registration.getQuickViewDeviceId()));
            assertFalse(registration.isRegistered());
            assertTrue(StubBankServer.state().quickViewRegistrations.isEmpty());
        }
    }

    @Test
    public void registrationLastsUntilItsTokenExpires() {
        try (ActivityController<MainActivity> app = TestApp.launch()) {
            // A negative lifetime makes the server issue a token that has already expired, so
            // isRegistered is false even though register reported "ok".
            StubBankServer.state().quickViewTokenLifetimeMillis = -60_000;
            assertFalse(signInAndRegister(app.get()).isRegistered());
            // With a one-minute lifetime, a fresh registration on the same signed-in session
            // counts as registered.
            StubBankServer.state().quickViewTokenLifetimeMillis = 60_000;
            QuickViewRegistration registration = component(app.get());
            assertEquals("ok", register(registration));
            assertTrue(registration.isRegistered());
        }
    }

    /** Starts the app again without resetting the server, opens the quick view and reads its error. */
    private static String errorShownOnOpen() {
        try (ActivityController<MainActivity> app = restart()) {
            TextView error = app.get().findViewById(R.id.quick_view_error_message);
            // The error text is filled before the quick view is opened; clicking the touch area
            // must then make it visible.
            TestApp.await(() -> error.getText().length() > 0);
            app.get().findViewById(R.id.quick_view_touch_area).performClick();
            assertEquals(View.VISIBLE, error.getVisibility());
            return error.getText().toString();
        }
    }

    private static QuickViewRegistration signInAndRegister(MainActivity main) {
        // The token held before login is kept so that completed login can be detected when
        // ServiceBuilder holds a different one.
        String earlier = ServiceBuilder.getQ2Token();
        ((LoginFragment) main.getSupportFragmentManager().findFragmentByTag("initial")).doLogin("demo", "demo1234");
        TestApp.await(() -> !ServiceBuilder.getQ2Token().equals(earlier));
        QuickViewRegistration registration = component(main);
        assertEquals("ok", register(registration));
        return registration;
    }

    /** The registration as the login screen builds it. */
    private static QuickViewRegistration component(Context context) {
        // Each call builds a new component and so returns a new QuickViewRegistration for the
        // given context.
        return DaggerQuickViewComponent.builder().contextModule(new ContextModule(context)).build().getQvRegistration();
    }

    /**
     * Blocks until one of the callbacks runs; the AtomicReference carries the result across to the
     * polling thread.
     */
    private static String register(QuickViewRegistration registration) {
        AtomicReference<String> result = new AtomicReference<>();
        registration.registerForQuickView(new QuickViewContract.QvRegistrationCallback() {
            @Override
            public void onSuccess() {
                result.set("ok");
            }

            @Override
            public void onFailure(int errorCode) {
                result.set("fail " + errorCode);
            }
        });
        TestApp.await(() -> result.get() != null);
        return result.get();
    }

    /**
     * Same pattern as register: returns "ok" or "fail " with the error code from the delete
     * callback.
     */
    private static String delete(QuickViewRegistration registration, String deviceId) {
        AtomicReference<String> result = new AtomicReference<>();
        registration.deleteQvRegistration(deviceId, new QuickViewContract.QvDeleteCallback() {
            @Override
            public void onSuccess() {
                result.set("ok");
            }

            @Override
            public void onFailure(int errorCode) {
                result.set("fail " + errorCode);
            }
        });
        TestApp.await(() -> result.get() != null);
        return result.get();
    }

    /**
     * Builds MainActivity with the package's launch intent, as a cold start would, and runs it
     * through setup; idling the main looper runs posted work before the caller inspects views.
     */
    private static ActivityController<MainActivity> restart() {
        Context context = RuntimeEnvironment.getApplication();
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class,
                context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())).setup();
        ShadowLooper.idleMainLooper();
        return app;
    }

    private static List<String> rows(ViewGroup list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.quick_view_account_title)).getText() + " "
                    + ((TextView) list.getChildAt(i).findViewById(R.id.quick_view_account_available_balance)).getText());
        }
        return rows;
    }

    /**
     * Scans every recorded request and keeps the last one whose path matches; returns null when
     * none matches.
     */
    private static StubBankServer.RecordedRequest lastRequest(String path) {
        StubBankServer.RecordedRequest last = null;
        for (StubBankServer.RecordedRequest request : StubBankServer.requests()) {
            if (request.path.equals(path)) {
                last = request;
            }
        }
        return last;
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
