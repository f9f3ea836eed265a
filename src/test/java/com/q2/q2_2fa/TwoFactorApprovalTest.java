/*
 * Checks sign-in approval by push. A message tagged SAC_VIA_PUSH answers a request queued on the
 * stub server for this device's token. In the foreground it opens the approval screen. In the
 * background it becomes a notification on the "sac" channel, whose tap and Approve/Deny actions
 * carry that request's GUID. Either way, the answer goes to the server and is recorded on the
 * request. Other tags fall through to the ordinary alert channel, and the mapper fills defaults
 * for missing fields.
 */
package com.q2.q2_2fa;

import static com.q2.push.PushTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.q2.app.core.TestApp;
import com.q2.app.core.ui.MainActivity;
import com.q2.q2_2fa.data.DataMapperKt;
import com.q2.q2_2fa.data.Q22faRemoteMessage;
import com.q2.q2_2fa.userauthorization.ExplanationActivity;
import com.q2.q2_2fa.userauthorization.UserAuthorizationActivity;
import com.q2.stubserver.BankState;
import com.q2.stubserver.StubBankServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TwoFactorApprovalTest {
    private final Application context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        allowNotifications();
    }

    /** The server asks this device to approve a sign-in: a pending request and its push message. */
    private BankState.SacRequest signInRequest(String guid, String code) {
        // Queues the request under this device's token, then delivers a push with the same GUID
        // and code. The returned request's answer stays null until the app replies.
        BankState.SacRequest request = StubBankServer.state().queueSacRequest(guid, code, pushManager().getFCMToken());
        deliver(new Intent().putExtra("tag", "SAC_VIA_PUSH").putExtra("title", "Sign-in request")
                .putExtra("body", "Approve the sign-in from Chrome on Windows?").putExtra("device_type", "computer")
                .putExtra("authentication_code", code).putExtra("session_guid", guid));
        return request;
    }

    /**
     * Replaces the process list with one entry for this app at IMPORTANCE_CACHED, so a foreground
     * check on process importance sees the app in the background.
     */
    private void appInBackground() {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(context.getPackageName(), android.os.Process.myPid(), null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * The approval screen receives the parsed message under the REMOTE_MESSAGE extra; this reads
     * it back from a saved intent.
     */
    private static Q22faRemoteMessage messageIn(Intent intent) {
        return intent.getParcelableExtra(UserAuthorizationActivity.REMOTE_MESSAGE);
    }

    @Test
    public void inTheForegroundTheRequestOpensThePromptWhichSendsTheAnswer() throws Exception {
        try (ActivityController<MainActivity> app = TestApp.launch()) {
            signIn("demo");
            pageEnrols("Phone", true);
            BankState.SacRequest request = signInRequest("guid-1", "482913");
            // In the foreground no notification is posted; the approval screen is started instead.
            assertTrue(notifications().isEmpty());

            try (ActivityController<UserAuthorizationActivity> prompt = next(app.get(), UserAuthorizationActivity.class)) {
                assertEquals("Approve the sign-in from Chrome on Windows?",
                        ((TextView) prompt.get().findViewById(R.id.user_auth_text)).getText().toString());
                // The bank's logo stands out from the white page.
                ImageView logo = prompt.get().findViewById(R.id.fi_logo);
                // The logo's background must not be plain white.
                assertNotEquals(Color.WHITE, ((GradientDrawable) logo.getDrawable()).getColor().getDefaultColor());
                prompt.get().findViewById(R.id.confirm_auth_button).performClick();
                assertTrue(prompt.get().isFinishing());
                // Approval is sent asynchronously. The body must carry the code from the push,
                // 482913.
                TestApp.await(() -> request.answer != null);
                assertTrue(request.answer);
                assertTrue(StubBankServer.lastRequest().body.contains("\"accessCode\":\"482913\""));
            }
        }
    }

    @Test
    public void explanationOpensTheHelpPage() throws Exception {
        try (ActivityController<MainActivity> app = TestApp.launch()) {
            signIn("demo");
            pageEnrols("Phone", true);
            signInRequest("guid-1", "482913");
            try (ActivityController<UserAuthorizationActivity> prompt = next(app.get(), UserAuthorizationActivity.class)) {
                prompt.get().findViewById(R.id.explanation_button).performClick();
                try (ActivityController<ExplanationActivity> help = next(prompt.get(), ExplanationActivity.class)) {
                    // The help screen's back button only finishes it.
                    help.get().findViewById(R.id.push_auth_help_back_button).performClick();
                    assertTrue(help.get().isFinishing());
                }
            }
        }
    }

    @Test
    public void inTheBackgroundTheRequestBecomesANotificationWithTapAndActions() throws Exception {
        try (ActivityController<MainActivity> app = TestApp.launch()) {
            signIn("demo");
            pageEnrols("Phone", true);
            appInBackground();
            signInRequest("guid-1", "482913");

            // In the background no activity starts. The first notification's tap intent carries
            // guid-1, and actions[0] is Approve while actions[1] is Deny.
            assertNull(shadowOf(app.get()).getNextStartedActivity());
            Notification shown = notifications().get(0);
            assertEquals("sac", shown.getChannelId());
            assertEquals("Approve the sign-in from Chrome on Windows?", shown.extras.getString(Notification.EXTRA_TEXT));
            assertEquals("guid-1", messageIn(shadowOf(shown.contentIntent).getSavedIntent()).getSessionGuid());
            assertEquals("Approve", shown.actions[0].title.toString());
            assertEquals("Deny", shown.actions[1].title.toString());
        }
    }

    @Test
    public void aNotificationActionSendsTheAnswerAndClearsTheNotification() throws Exception {
        try (ActivityController<MainActivity> app = TestApp.launch()) {
            signIn("demo");
            pageEnrols("Phone", true);
            appInBackground();
            BankState.SacRequest request = signInRequest("guid-1", "482913");

            // Firing Deny (index 1) records false on the server and removes the notification from
            // the tray.
            notifications().get(0).actions[1].actionIntent.send();
            TestApp.await(() -> request.answer != null);
            assertFalse(request.answer);
            assertTrue(notifications().isEmpty());
        }
    }

    @Test
    public void eachNotificationKeepsItsOwnRequest() throws Exception {
        try (ActivityController<MainActivity> app = TestApp.launch()) {
            signIn("demo");
            pageEnrols("Phone", true);
            appInBackground();
            BankState.SacRequest first = signInRequest("guid-1", "482913");
            BankState.SacRequest second = signInRequest("guid-2", "735100");
            // Notifications are listed in posting order. Each tap intent must hold its own GUID,
            // so the second push did not overwrite the first.
            Notification firstShown = notifications().get(0);
            Notification secondShown = notifications().get(1);

            assertEquals("guid-2", messageIn(shadowOf(secondShown.contentIntent).getSavedIntent()).getSessionGuid());
            assertEquals("guid-1", messageIn(shadowOf(firstShown.contentIntent).getSavedIntent()).getSessionGuid());
            firstShown.actions[0].actionIntent.send();
            TestApp.await(() -> first.answer != null);
            assertTrue(first.answer);
            assertNull(second.answer);
            // Approving the first request leaves the second unanswered, with only its notification
            // remaining.
            assertEquals(1, notifications().size());
        }
    }

    @Test
    public void onlyMessagesTaggedForSignInApprovalAreTaken() throws Exception {
        try (ActivityController<MainActivity> app = TestApp.launch()) {
            signIn("demo");
            pageEnrols("Phone", true);
            // An ACCOUNT_ALERT message starts no prompt and is posted on the security alerts
            // channel.
            deliver(new Intent().putExtra("tag", "ACCOUNT_ALERT").putExtra("gcm.n.e", "1")
                    .putExtra("gcm.n.title", "Deposit").putExtra("gcm.n.body", "A deposit arrived."));

            assertNull(shadowOf(app.get()).getNextStartedActivity());
            assertEquals("com.q2.sdk_interfaces.security_alerts", notifications().get(0).getChannelId());
        }
    }

    @Test
    public void missingFieldsTakeTheirDefaults() {
        // A message with only a tag maps to empty strings for the body, code and GUID. The
        // channel, priority and click action get default values, and the data map holds device_id
        // as "".
        Q22faRemoteMessage message = DataMapperKt.mapRemoteMessageTo2faMessage(
                new RemoteMessage.Builder("device").addData("tag", "SAC_VIA_PUSH").build());
        assertEquals("SAC_VIA_PUSH", message.getTag());
        assertEquals("", message.getBody());
        assertEquals("", message.getAuthenticationCode());
        assertEquals("", message.getSessionGuid());
        assertEquals("SAC_NOTIFY_CH", message.getChannelID());
        assertEquals("PRIORITY_MAX", message.getPriority());
        assertEquals("SAC_ACTIVITY", message.getClickAction());
        assertEquals(Collections.singletonMap("device_id", ""), message.getData());
    }

    @Test
    public void aTrayNotificationOpensThePromptWithItsOwnExtras() throws Exception {
        try (ActivityController<MainActivity> app = TestApp.launch()) {
            signIn("demo");
            pageEnrols("Phone", true);
            // The request is queued without delivering a push, and the tap intent carries plain
            // extras as a tray notification would. The prompt built from it must still send Deny
            // as false.
            BankState.SacRequest request = StubBankServer.state().queueSacRequest("guid-9", "120045", pushManager().getFCMToken());
            Intent tap = new Intent(context, UserAuthorizationActivity.class).putExtra("tag", "SAC_VIA_PUSH")
                    .putExtra("authentication_code", "120045").putExtra("session_guid", "guid-9");
            try (ActivityController<UserAuthorizationActivity> prompt = Robolectric.buildActivity(UserAuthorizationActivity.class, tap).setup()) {
                prompt.get().findViewById(R.id.deny_auth_button).performClick();
                TestApp.await(() -> request.answer != null);
                assertFalse(request.answer);
            }
        }
    }
}
