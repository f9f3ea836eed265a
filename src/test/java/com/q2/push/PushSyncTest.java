/*
 * Checks the push sync that runs when a user signs in again on a device enrolled earlier. The app
 * fetches the server's record and adopts its values after the server's sync time is moved ahead.
 * It uploads its own token when the server holds another. It registers again only if push is on
 * locally and the server has no record. A token refreshed by Firebase is also sent up. laterLogin
 * drives the sign-in; callsSince lists the HTTP methods the server received afterwards.
 */
package com.q2.push;

import static com.q2.push.PushTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.app.q2.modules.push.q2_push_service.firebase.PushMessagingService;
import com.q2.app.core.TestApp;
import com.q2.app.core.ui.MainActivity;
import com.q2.stubserver.BankState;
import com.q2.stubserver.StubBankServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class PushSyncTest {
    @Before
    public void setUp() throws Exception {
        allowNotifications();
    }

    /** The page logs out and the user signs in again; push was set up before, so it syncs. */
    private static void laterLogin() throws Exception {
        // Logs out, opens a new session and sends the post-login event. It then waits until the
        // latest request is a GET, the sync's fetch.
        pageSends("throwEvent", "{\"eventName\":\"Logout\"}");
        signIn("demo");
        pageSends("throwEvent", "{\"eventName\":\"PostLoginTransition\",\"data\":\"{}\"}");
        TestApp.await(() -> StubBankServer.lastRequest().method.equals("GET"));
    }

    /** The methods of the calls the server got from the given one on, once the app has handled the replies. */
    private static List<String> callsSince(int first) throws InterruptedException {
        // A fixed wait rather than a condition: 30 rounds of a 10 ms sleep plus idling the main
        // looper give the replies time to arrive and their callbacks time to run.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        List<StubBankServer.RecordedRequest> requests = StubBankServer.requests();
        // Example: if 7 requests were recorded when first was taken, the result lists the methods
        // of requests 7 onward.
        return requests.subList(first, requests.size()).stream().map(request -> request.method).collect(Collectors.toList());
    }

    @Test
    public void aLaterLoginTakesWhatTheServerChangedSince() throws Exception {
        try (ActivityController<MainActivity> app = TestApp.launch()) {
            signIn("demo");
            pageEnrols("Phone", true);
            BankState.PushTarget target = serverTarget();
            target.nickName = "Kitchen tablet";
            target.useForSAC = false;
            // serverTarget returns the server's stored object, so these edits change server state
            // directly.
            target.syncTime += 60000;
            int first = StubBankServer.requests().size();

            laterLogin();
            TestApp.await(() -> "Kitchen tablet".equals(pushManager().getDeviceNickname()));
            assertFalse(pushManager().getPushEnabledForSAC());
            assertTrue(pushManager().pushIsEnabled());
            // A lone GET means the app took the server's values without writing anything back.
            assertEquals(Arrays.asList("GET"), callsSince(first));
        }
    }

    @Test
    public void aTokenTheServerDoesNotHaveIsPushedUp() throws Exception {
        try (ActivityController<MainActivity> app = TestApp.launch()) {
            signIn("demo");
            pageEnrols("Phone", true);
            serverTarget().gcmToken = "a token from another install";

            laterLogin();
            // The server's token is replaced by this device's own, while the nickname stays as
            // enrolled.
            TestApp.await(() -> pushManager().getFCMToken().equals(serverTarget().gcmToken));
            assertEquals("Phone", serverTarget().nickName);
        }
    }

    @Test
    public void withoutAServerRecordOnlyADeviceWithPushOnRegistersAgain() throws Exception {
        try (ActivityController<MainActivity> app = TestApp.launch()) {
            signIn("demo");
            pageEnrols("Phone", true);
            // Clearing every target leaves the server without a record. Push is still on here, so
            // the sync registers again with both flags set.
            StubBankServer.state().pushTargets.clear();
            laterLogin();
            TestApp.await(() -> serverTarget() != null);
            assertTrue(serverTarget().enabled && serverTarget().useForSAC);

            // After unenrolling and clearing again, the sync must only fetch and must create no
            // record.
            pushManager().unenroll(null);
            TestApp.await(() -> !pushManager().pushIsEnabled());
            StubBankServer.state().pushTargets.clear();
            int first = StubBankServer.requests().size();
            laterLogin();
            assertEquals(Arrays.asList("GET"), callsSince(first));
            assertNull(serverTarget());
        }
    }

    @Test
    public void aNewTokenFromFirebaseGoesToTheServer() throws Exception {
        try (ActivityController<MainActivity> app = TestApp.launch()) {
            signIn("demo");
            pageEnrols("Phone", true);
            // Hands the service a NEW_TOKEN intent as Firebase would deliver it. The new token
            // must reach the server and become the local token, with the flags kept.
            PushMessagingService service = Robolectric.buildService(PushMessagingService.class).create().get();
            service.handleIntent(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "local:refreshed"));

            TestApp.await(() -> "local:refreshed".equals(serverTarget().gcmToken));
            assertEquals("local:refreshed", pushManager().getFCMToken());
            assertTrue(serverTarget().enabled && serverTarget().useForSAC);
        }
    }
}
