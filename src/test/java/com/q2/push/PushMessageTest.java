/*
 * Checks what happens to a push message that no module claims. With push enabled, it is posted as
 * a single notification on the security alerts channel, carrying the message's title and body.
 * After unenrolment, the same message posts nothing. Each test signs in, enrols the device as the
 * page would, then hands the message to the messaging service.
 */
package com.q2.push;

import static com.q2.push.PushTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.q2.app.core.TestApp;
import com.q2.app.core.ui.MainActivity;
import com.q2.sdk_interfaces.PushReceiverModule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {
    @Before
    public void setUp() throws Exception {
        // With the permission granted, an empty tray in the second test can only come from push
        // being off.
        allowNotifications();
    }

    /**
     * The extras use the keys Firebase messaging reads a notification payload from.
     */
    private static Intent alert() {
        return new Intent().putExtra("gcm.n.e", "1").putExtra("gcm.n.title", "Large withdrawal")
                .putExtra("gcm.n.body", "$900.00 was withdrawn from Everyday Checking.");
    }

    @Test
    public void aMessageNoModuleTakesIsShownOnTheSecurityAlertsChannel() throws Exception {
        try (ActivityController<MainActivity> app = TestApp.launch()) {
            signIn("demo");
            // pageEnrols returns only once the server holds a target and push is enabled locally.
            // The false argument leaves sign-in approval off.
            pageEnrols("Phone", false);
            deliver(alert());

            NotificationManager manager = (NotificationManager) app.get().getSystemService(Context.NOTIFICATION_SERVICE);
            assertEquals(1, shadowOf(manager).getAllNotifications().size());
            Notification shown = shadowOf(manager).getAllNotifications().get(0);
            assertEquals(PushReceiverModule.NotificationChannelId.SECURITY_ALERTS, shown.getChannelId());
            // The channel must already exist on the manager, so the app creates it before posting.
            assertTrue(manager.getNotificationChannel(shown.getChannelId()) != null);
            assertEquals("Large withdrawal", shown.extras.getString(Notification.EXTRA_TITLE));
            assertEquals("$900.00 was withdrawn from Everyday Checking.", shown.extras.getString(Notification.EXTRA_TEXT));
        }
    }

    @Test
    public void nothingIsShownWhilePushIsOff() throws Exception {
        try (ActivityController<MainActivity> app = TestApp.launch()) {
            signIn("demo");
            pageEnrols("Phone", false);
            // Unenrolment completes asynchronously, so the test waits for pushIsEnabled to turn
            // false before delivering.
            pushManager().unenroll(null);
            TestApp.await(() -> !pushManager().pushIsEnabled());
            deliver(alert());

            NotificationManager manager = (NotificationManager) app.get().getSystemService(Context.NOTIFICATION_SERVICE);
            assertEquals(0, shadowOf(manager).getAllNotifications().size());
        }
    }
}
