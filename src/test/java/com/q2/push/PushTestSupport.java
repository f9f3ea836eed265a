package com.q2.push;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.q2.app.core.TestApp;

import com.app.q2.modules.push.q2_push_service.firebase.PushMessagingService;
import com.q2.app.core.modules.MobModuleStore;
import com.q2.app.core.modules.ModuleTypes;
import com.q2.app.core.online.WebFragment;
import com.q2.app.core.utils.login.UserCredentialsHolder;
import com.q2.app.ws.ServiceBuilder;
import com.q2.module_interfaces.BaseExtension;
import com.q2.module_interfaces.PushManager;
import com.q2.stubserver.BankState;
import com.q2.stubserver.StubBankServer;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.UUID;

/** Steps the push tests share: a session as after login, the page's calls, the screens started. */
public final class PushTestSupport {
    private PushTestSupport() {
    }

    /** Notifications are allowed, as after the user accepted the prompt (TestApp.launch starts the push module afresh). */
    public static void allowNotifications() {
        // On newer Android versions posting a notification needs this runtime permission, so
        // without it the notification tests would find none posted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    /** Signs the user in on the server and hands the app the session, as the logon response does. */
    public static void signIn(String username) {
        // Both tokens come from the one server session, so the app's later calls belong to that
        // session.
        BankState.Session session = StubBankServer.state().openSession(username);
        ServiceBuilder.setQ2Token(session.q2Token);
        ServiceBuilder.setToken(session.csrfToken);
        UserCredentialsHolder.getInstance().setUsername(username);
    }

    /** The JavaScript interface the page calls on the web view. */
    public static Object bridge(String extension) {
        // Each extension is registered under "__container__" plus its name, e.g. "pushV2" becomes
        // "__container__pushV2".
        return shadowOf(WebFragment.mWebView).getJavascriptInterface("__container__" + extension);
    }

    public static void pageSends(String extension, String message) throws Exception {
        ((BaseExtension) bridge(extension)).msg(message);
    }

    /** The page enrols this device for the signed-in user with its own settings (pushV2 enroll). */
    public static void pageEnrols(String nickname, boolean sac) throws Exception {
        // Every alert type is on. Only the SAC flag varies between tests.
        JSONObject data = new JSONObject().put("nickname", nickname).put("useForAccountAlerts", true)
                .put("useForSecurityAlerts", true).put("useForSacAlerts", sac);
        // The data goes in as a JSON string nested inside the message, not as a nested object.
        JSONObject message = new JSONObject().put("action", "enroll").put("data", data.toString());
        ((BaseExtension) bridge("pushV2")).msg(message.toString(), "function(result) {}");
        // Enrolling is asynchronous. It is done only once the server holds the record and the push
        // manager also reports push on.
        TestApp.await(() -> serverTarget() != null && pushManager().pushIsEnabled());
    }

    /** The text of the dialog on screen. */
    public static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    public static PushManager pushManager() {
        return MobModuleStore.getInstance().getModuleByType(PushManager.class, ModuleTypes.PUSH);
    }

    public static BankState.PushTarget serverTarget() {
        // Server records are keyed by the push device ID. The result is null when the server has
        // no record for this device.
        return StubBankServer.state().pushTargets.get(pushManager().getPushDeviceID());
    }

    /** Starts the activity the given one asked for, as the system would. */
    public static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails when the started activity is of another type. With none started the intent is null
        // and this line throws.
        org.junit.Assert.assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** A message as Firebase delivers it to the app's messaging service. */
    public static void deliver(Intent message) {
        // The RECEIVE action and a message id make the intent a Firebase message. A fresh random
        // id on each call means two deliveries are never taken as the same message.
        message.setAction("com.google.android.c2dm.intent.RECEIVE").putExtra("google.message_id", UUID.randomUUID().toString());
        // Each delivery goes to a newly created service instance.
        Robolectric.buildService(PushMessagingService.class).create().get().handleIntent(message);
    }
}
