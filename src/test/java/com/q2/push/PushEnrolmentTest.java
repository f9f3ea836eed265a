/*
 * Tests of push enrolment against StubBankServer. After a sign-in through MainActivity, each test
 * either lets the web page enrol through the push bridge or opens PushEnrollmentActivity and acts
 * on its buttons. It then checks the target recorded on the server, the local push manager's
 * state, and the result intent that MainActivity receives back. A success status of 0 marks a new
 * enrolment, and 2 marks a device already enrolled by another user, which makes MainActivity show
 * the second-user alert.
 */
package com.q2.push;

import static com.q2.push.PushTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;

import com.q2.app.core.TestApp;
import com.q2.app.core.online.WebFragment;
import com.q2.app.core.ui.MainActivity;
import com.q2.app.core.web.push_notification.v2.PushNotificationExtensionV2;
import com.q2.push.enrollmentprompt.PushEnrollmentActivity;
import com.q2.push.enrollmentprompt.PushEnrollmentLearnMoreActivity;
import com.q2.stubserver.BankState;
import com.q2.stubserver.StubBankServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PushEnrolmentTest {
    @Before
    public void setUp() throws Exception {
        allowNotifications();
    }

    @Test
    public void afterLoginThePromptEnrolsThisDeviceAndReturnsItsResult() throws Exception {
        try (ActivityController<MainActivity> app = TestApp.launch()) {
            signIn("demo");
            // The event's data field is itself a JSON string, hence the doubly escaped quotes;
            // after this PostLoginTransition the test expects the enrolment prompt to open.
            pageSends("throwEvent", "{\"eventName\":\"PostLoginTransition\",\"data\":\"{\\\"allowPushAccessCodeTargets\\\":true}\"}");
            try (ActivityController<PushEnrollmentActivity> prompt = next(app.get(), PushEnrollmentActivity.class)) {
                ((CheckBox) prompt.get().findViewById(R.id.push_enrollment_sac_checkbox)).setChecked(true);
                prompt.get().findViewById(R.id.push_enrollment_allow_button).performClick();
                // The prompt finishes once enrolment completes, which happens asynchronously after
                // the click.
                TestApp.await(() -> prompt.get().isFinishing());

                BankState.PushTarget target = serverTarget();
                String token = pushManager().getFCMToken();
                assertTrue(token.startsWith("local:"));
                assertEquals(token, target.gcmToken);
                assertTrue(target.enabled && target.useForAlerts && target.useForSecAlerts && target.useForSAC);
                // The server target belongs to the signed-in user's id.
                assertEquals(StubBankServer.state().user("demo").id, target.userId);
                assertTrue(pushManager().pushIsEnabled() && pushManager().getPushEnabledForSAC());
                assertEquals("demo", pushManager().getPushUsername());

                assertEquals(Activity.RESULT_OK, shadowOf(prompt.get()).getResultCode());
                Intent result = shadowOf(prompt.get()).getResultIntent();
                // A default of -1 would show up if the status extra were missing; 0 is the success
                // status.
                assertEquals(0, result.getIntExtra("com.q2.module_interfaces.push.success_status", -1));
                assertEquals(token, result.getStringExtra("com.q2.module_interfaces.push.fcm_token"));
                // Passing the result to MainActivity as it would arrive; with status 0 no dialog
                // follows.
                shadowOf(app.get()).receiveResult(prompt.getIntent(), Activity.RESULT_OK, result);
                assertNull(ShadowDialog.getLatestDialog());
            }
        }
    }

    @Test
    public void thePageEnrolsWithItsOwnNicknameAndCategories() throws Exception {
        try (ActivityController<MainActivity> app = TestApp.launch()) {
            signIn("alex");
            // Enrols from the page with a nickname and SAC off, as the assertions on useForSAC
            // below show.
            pageEnrols("Work phone", false);
            // The page's answer is delivered as evaluated JavaScript, so its arrival marks the end
            // of enrolment.
            TestApp.await(() -> shadowOf(WebFragment.mWebView).getLastEvaluatedJavascript() != null);

            BankState.PushTarget target = serverTarget();
            assertEquals("Work phone", target.nickName);
            assertTrue(target.useForAlerts && target.useForSecAlerts);
            assertFalse(target.useForSAC);
            assertEquals("Work phone", pushManager().getDeviceNickname());
            // The status sits inside a JSON string within the script, so its quotes appear
            // escaped.
            assertTrue(shadowOf(WebFragment.mWebView).getLastEvaluatedJavascript().contains("\\\"status\\\":0"));
        }
    }

    @Test
    public void anotherUserAlreadyEnrolledGivesStatusTwo() throws Exception {
        try (ActivityController<MainActivity> app = TestApp.launch()) {
            signIn("alex");
            // Alex enrols this device first, so demo's later attempt from the same device meets an
            // existing target.
            pageEnrols("Alex's phone", false);
            signIn("demo");
            ((PushNotificationExtensionV2) bridge("pushV2")).showPushEnrollmentScreen();
            try (ActivityController<PushEnrollmentActivity> prompt = next(app.get(), PushEnrollmentActivity.class)) {
                prompt.get().findViewById(R.id.push_enrollment_allow_button).performClick();
                TestApp.await(() -> prompt.get().isFinishing());

                Intent result = shadowOf(prompt.get()).getResultIntent();
                // Status 2 is returned while the server target and the local username both stay
                // with alex.
                assertEquals(2, result.getIntExtra("com.q2.module_interfaces.push.success_status", -1));
                assertEquals(StubBankServer.state().user("alex").id, serverTarget().userId);
                assertEquals("alex", pushManager().getPushUsername());
                shadowOf(app.get()).receiveResult(prompt.getIntent(), Activity.RESULT_OK, result);
                // Receiving status 2, MainActivity shows the second-user alert.
                assertEquals(app.get().getString(R.string._t_mob_push_second_user_alert), dialogMessage());
            }
        }
    }

    @Test
    public void denyTurnsPushOffOnTheServerAndHere() throws Exception {
        try (ActivityController<MainActivity> app = TestApp.launch()) {
            signIn("demo");
            // Enrolled with SAC on, so the prompt opens with the SAC box already checked.
            pageEnrols("Phone", true);
            ((PushNotificationExtensionV2) bridge("pushV2")).showPushEnrollmentScreen();
            try (ActivityController<PushEnrollmentActivity> prompt = next(app.get(), PushEnrollmentActivity.class)) {
                assertTrue(((CheckBox) prompt.get().findViewById(R.id.push_enrollment_sac_checkbox)).isChecked());
                prompt.get().findViewById(R.id.push_enrollment_deny_button).performClick();
                ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                TestApp.await(() -> prompt.get().isFinishing());

                BankState.PushTarget target = serverTarget();
                // Denial clears all four flags on the server target.
                assertFalse(target.enabled || target.useForAlerts || target.useForSecAlerts || target.useForSAC);
                assertFalse(pushManager().pushIsEnabled());
                assertNull(pushManager().getPushUsername());
                // The push manager still reports that push has been initialised after the denial.
                assertTrue(pushManager().pushHasBeenInitialized());
            }
        }
    }

    @Test
    public void aPromptAskedForAfterTheAppHasClosedOpensNothing() throws Exception {
        PushNotificationExtensionV2 push;
        try (ActivityController<MainActivity> app = TestApp.launch()) {
            signIn("demo");
            // The bridge object is kept beyond the activity's lifetime so it can be called after
            // close.
            push = (PushNotificationExtensionV2) bridge("pushV2");
        }
        assertNull(MainActivity.getInstance());
        // The test passes if this call returns without throwing once no MainActivity instance
        // exists.
        push.showPushEnrollmentScreen();
    }

    @Test
    public void learnMoreOpensTheHelpPage() throws Exception {
        try (ActivityController<MainActivity> app = TestApp.launch()) {
            signIn("demo");
            ((PushNotificationExtensionV2) bridge("pushV2")).showPushEnrollmentScreen();
            try (ActivityController<PushEnrollmentActivity> prompt = next(app.get(), PushEnrollmentActivity.class)) {
                // The learn-more text opens the help activity, whose OK button finishes it.
                prompt.get().findViewById(R.id.push_enrollment_learn_more_text).performClick();
                try (ActivityController<PushEnrollmentLearnMoreActivity> help = next(prompt.get(), PushEnrollmentLearnMoreActivity.class)) {
                    help.get().findViewById(R.id.ok_btn).performClick();
                    assertTrue(help.get().isFinishing());
                }
            }
        }
    }
}
