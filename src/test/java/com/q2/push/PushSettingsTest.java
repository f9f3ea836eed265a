/*
 * Checks the push settings screen, opened as the page opens it: by starting the "pushSettings" UI
 * module from the main activity. Switching off disables push here and on the server. Switching on
 * is refused when another user enrolled the device. With OS notifications blocked, a dialog leads
 * to the system settings, and once they are allowed again the enrolment prompt follows. The
 * access-code link enrols that category on the server. The security alerts link finishes with a
 * result that sends the web view to the alerts page.
 */
package com.q2.push;

import static com.q2.push.PushTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.q2.app.core.TestApp;
import com.q2.app.core.online.WebFragment;
import com.q2.app.core.ui.MainActivity;
import com.q2.app.q2_modules.SdkModuleStore;
import com.q2.push.enrollmentprompt.PushEnrollmentActivity;
import com.q2.push.pushsettings.PushSettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PushSettingsTest {
    @Before
    public void setUp() throws Exception {
        allowNotifications();
    }

    /** The page opens the settings module (ModulesExtension.openModule). */
    private static ActivityController<PushSettingsActivity> openSettings(MainActivity main) throws Exception {
        // Passes null data and request code 5. The module starts an activity from main, which
        // next() picks up and builds.
        SdkModuleStore.INSTANCE.getUIModule("pushSettings").start(main, null, 5);
        return next(main, PushSettingsActivity.class);
    }

    /**
     * Pressing before the click and releasing after makes the toggle look like a finger tap rather
     * than a programmatic change.
     */
    private static CompoundButton tapSwitch(Activity settings) {
        CompoundButton toggle = settings.findViewById(R.id.push_settings_enable_switch);
        toggle.setPressed(true);
        toggle.performClick();
        toggle.setPressed(false);
        return toggle;
    }

    @Test
    public void switchingOffTurnsPushOffOnTheServerAndHere() throws Exception {
        try (ActivityController<MainActivity> app = TestApp.launch()) {
            signIn("demo");
            pageEnrols("Phone", true);
            try (ActivityController<PushSettingsActivity> settings = openSettings(app.get())) {
                // The device was enrolled with push on, so one tap must leave the switch off.
                assertFalse(tapSwitch(settings.get()).isChecked());
                TestApp.await(() -> !pushManager().pushIsEnabled());
                // Both the enabled flag and the sign-in approval flag must be cleared on the
                // server record.
                assertFalse(serverTarget().enabled || serverTarget().useForSAC);
            }
        }
    }

    @Test
    public void switchingOnIsRefusedWhilePushBelongsToAnotherUser() throws Exception {
        try (ActivityController<MainActivity> app = TestApp.launch()) {
            // alex enrols this device, then demo signs in on it, so push belongs to a different
            // user than the one now signed in.
            signIn("alex");
            pageEnrols("Alex's phone", false);
            signIn("demo");
            try (ActivityController<PushSettingsActivity> settings = openSettings(app.get())) {
                CompoundButton toggle = settings.get().findViewById(R.id.push_settings_enable_switch);
                assertFalse(toggle.isChecked());
                tapSwitch(settings.get());
                // The refusal shows the second-user message, keeps the switch off and starts no
                // activity.
                assertEquals(settings.get().getString(R.string._t_mob_push_second_user_alert), dialogMessage());
                assertFalse(toggle.isChecked());
                assertEquals(null, shadowOf(settings.get()).getNextStartedActivity());
            }
        }
    }

    @Test
    public void withNotificationsOffAtOsLevelTheDialogLeadsThroughSettingsToEnrolment() throws Exception {
        try (ActivityController<MainActivity> app = TestApp.launch()) {
            signIn("demo");
            NotificationManager notifications = (NotificationManager) app.get().getSystemService(Context.NOTIFICATION_SERVICE);
            // Blocking notifications at OS level makes the tap open the settings dialog instead of
            // enrolling.
            shadowOf(notifications).setNotificationsEnabled(false);
            try (ActivityController<PushSettingsActivity> settings = openSettings(app.get())) {
                tapSwitch(settings.get());
                // The dialog fragment is added asynchronously, so the test waits for its tag
                // before clicking.
                TestApp.await(() -> settings.get().getSupportFragmentManager().findFragmentByTag("SETTINGS_DIALOG") != null);
                DialogFragment dialog = (DialogFragment) settings.get().getSupportFragmentManager().findFragmentByTag("SETTINGS_DIALOG");
                ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                // Lets the work posted by the button click run before the started activity is
                // read.
                ShadowLooper.idleMainLooper();
                assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(settings.get()).getNextStartedActivity().getAction());

                // Allowing notifications and cycling pause/resume simulates returning from system
                // settings. next() then requires that the enrolment prompt was started.
                shadowOf(notifications).setNotificationsEnabled(true);
                settings.pause().resume();
                next(settings.get(), PushEnrollmentActivity.class).close();
            }
        }
    }

    @Test
    public void theAccessCodeLinkChangesThatCategoryOnTheServer() throws Exception {
        try (ActivityController<MainActivity> app = TestApp.launch()) {
            signIn("demo");
            // The data field is a JSON string inside the JSON message, hence the double escaping.
            // This event makes the app start the enrolment prompt, which is closed unanswered
            // before the page enrols with sign-in approval off.
            pageSends("throwEvent", "{\"eventName\":\"PostLoginTransition\",\"data\":\"{\\\"allowPushAccessCodeTargets\\\":true}\"}");
            next(app.get(), PushEnrollmentActivity.class).close();
            pageEnrols("Phone", false);
            try (ActivityController<PushSettingsActivity> settings = openSettings(app.get())) {
                settings.get().findViewById(R.id.push_settings_sac_link_container).performClick();
                try (ActivityController<PushEnrollmentActivity> prompt = next(settings.get(), PushEnrollmentActivity.class)) {
                    ((CheckBox) prompt.get().findViewById(R.id.push_enrollment_sac_checkbox)).setChecked(true);
                    prompt.get().findViewById(R.id.push_enrollment_allow_button).performClick();
                    TestApp.await(() -> pushManager().getPushEnabledForSAC());
                    assertTrue(serverTarget().useForSAC);
                    // Enabling the access-code category keeps the nickname the page enrolled with.
                    assertEquals("Phone", serverTarget().nickName);
                }
            }
        }
    }

    @Test
    public void theSecurityAlertsLinkOpensTheirPageInTheWebApp() throws Exception {
        try (ActivityController<MainActivity> app = TestApp.launch()) {
            signIn("demo");
            try (ActivityController<PushSettingsActivity> settings = openSettings(app.get())) {
                settings.get().findViewById(R.id.push_settings_security_alerts_link_container).performClick();
                assertTrue(settings.get().isFinishing());
                // The finished screen's result is handed to the main activity, as the system would
                // on return.
                shadowOf(app.get()).receiveResult(settings.getIntent(), shadowOf(settings.get()).getResultCode(),
                        shadowOf(settings.get()).getResultIntent());
                // The web view must load a URL ending in the alerts settings route.
                assertTrue(shadowOf(WebFragment.mWebView).getLastLoadedUrl().endsWith("#/settings/alerts"));
            }
        }
    }
}
