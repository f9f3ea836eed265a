/*
 * Exercises the extensions that the web page calls by name, each against a freshly launched
 * MainActivity backed by the stub bank server. send(name, payload) passes a message to an
 * extension and returns its synchronous result. extension(name) returns the extension object, so a
 * test can call its typed methods. callback() creates a callback to hand to an extension, and
 * answer(callback) reads back the JSON the extension sent to it, or null if nothing was sent. Side
 * effects are checked through Robolectric shadows: started intents, download requests, toasts,
 * evaluated scripts and logs. Events the app posted are checked through WebPage.Events.
 */
package com.q2.app.core.web;

import static com.q2.app.core.online.WebPage.answer;
import static com.q2.app.core.online.WebPage.callback;
import static com.q2.app.core.online.WebPage.extension;
import static com.q2.app.core.online.WebPage.send;
import static com.q2.app.core.online.WebPage.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.ValueCallback;

import com.q2.app.core.R;
import com.q2.app.core.TestApp;
import com.q2.app.core.events.ObserverBus;
import com.q2.app.core.events.core.StoreEventBasedJavascriptEvent;
import com.q2.app.core.events.core.ThemeRefreshEvent;
import com.q2.app.core.events.login.FailedLoginResponseEvent;
import com.q2.app.core.events.login.LoginEvent;
import com.q2.app.core.online.WebPage;
import com.q2.app.core.ui.MainActivity;
import com.q2.app.core.utils.Errors;
import com.q2.module_interfaces.BaseExtension;
import com.q2.stubserver.StubBankServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

/** The page's own extensions: settings, files, alerts, other apps, sharing, scripts, events. */
@RunWith(RobolectricTestRunner.class)
public class BridgeExtensionsTest {
    /**
     * Relative paths given to the extensions resolve against this URL.
     */
    private static final String BASE = StubBankServer.BASE_URL;

    @Test
    public void settingsAnswerWithTheAppSettings() throws Exception {
        try (ActivityController<MainActivity> app = TestApp.launch()) {
            // A request for a single key returns that setting's value as a bare string.
            assertEquals(BASE, send("settings", "{\"key\":\"targetURLBase\"}"));
            // An empty object returns all the settings as one JSON string.
            assertEquals("1.0.0", new JSONObject((String) send("settings", "{}")).getString("versionName"));
            SettingsExtension settings = extension("settings");
            assertTrue(settings.isNativeMRDCEnabled() && settings.isNativeMenuEnabled());
            // An unknown key and a payload that is not JSON both give an empty string, not null or
            // an exception.
            assertEquals("", send("settings", "{\"key\":\"noSuchSetting\"}"));
            assertEquals("", send("settings", "not json"));
        }
    }

    @Test
    public void pdfOpenDownloadsThePdf() throws Exception {
        try (ActivityController<MainActivity> app = TestApp.launch()) {
            // The path "./statements/march.pdf" resolves to BASE + "/statements/march.pdf",
            // dropping the leading dot.
            assertEquals("", send("pdfopen", "./statements/march.pdf"));
            DownloadManager downloads = (DownloadManager) app.get().getSystemService(Context.DOWNLOAD_SERVICE);
            // Only the most recently queued download request is checked.
            DownloadManager.Request request = shadowOf(downloads).getRequest(shadowOf(downloads).getRequestCount() - 1);
            assertEquals(BASE + "/statements/march.pdf", shadowOf(request).getUri().toString());
            assertEquals("application/pdf", shadowOf(request).getMimeType());
        }
    }

    @Test
    public void alertShowsTheTextAsAToast() throws Exception {
        try (ActivityController<MainActivity> app = TestApp.launch()) {
            assertEquals("", send("alert", "Transfer scheduled"));
            assertEquals("Transfer scheduled", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void openSubAppOpensOtherApps() throws Exception {
        try (ActivityController<MainActivity> app = TestApp.launch()) {
            ShadowActivity activity = shadowOf(app.get());
            OpenSubAppExtension subApp = extension("openSubApp");
            String opened = callback();
            subApp.openAppLink("bankwallet://cards", opened);
            // The answer shows the standard callback shape: executed, a numeric error code of 0
            // and a data object.
            assertEquals("{\"executed\":true,\"error\":0,\"data\":{\"appDidOpen\":true}}", answer(opened));
            assertEquals("bankwallet://cards", activity.getNextStartedActivity().getDataString());

            String installed = callback();
            subApp.isAppInstalled("com.bank.none", installed);
            // An app that is not installed is reported as false, with error 0 rather than a
            // failure.
            assertEquals("{\"executed\":true,\"error\":0,\"data\":{\"appIsInstalled\":false}}", answer(installed));

            // An installed app starts with the page's parameters as extras.
            assertEquals(true, send("openSubApp", "{\"androidPackage\":\"com.q2.app.core\",\"androidParamString\":\"card=1\"}"));
            assertEquals("1", activity.getNextStartedActivity().getStringExtra("card"));
            // An empty message returns null.
            assertNull(send("openSubApp", ""));
        }
    }

    @Test
    public void mobileBrowserOpensLinksInTheBrowser() {
        try (ActivityController<MainActivity> app = TestApp.launch()) {
            ShadowActivity activity = shadowOf(app.get());
            MobileBrowserExtension browser = extension("mobileBrowser");
            browser.launchMobileBrowser("/help/faq.html");
            Intent relative = activity.getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, relative.getAction());
            // A path starting with "/" is prefixed with BASE, and the link opens as an ACTION_VIEW
            // intent.
            assertEquals(BASE + "/help/faq.html", relative.getDataString());
            browser.launchMobileBrowser(BASE + "/rates.html");
            assertEquals(BASE + "/rates.html", activity.getNextStartedActivity().getDataString());
            browser.launchMobileBrowser("");
            // An empty URL starts no activity.
            assertNull(activity.getNextStartedActivity());
        }
    }

    @Test
    public void shareOffersTheTextToOtherApps() throws Exception {
        try (ActivityController<MainActivity> app = TestApp.launch()) {
            // Success answers with status "0", and the text is wrapped in a chooser intent.
            assertEquals("{ \"status\": \"0\"}", send("share", "{\"text\":\"Routing 111000025\",\"title\":\"\"}"));
            Intent chooser = shadowOf(app.get()).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("Routing 111000025", send.getStringExtra(Intent.EXTRA_TEXT));
            // Empty or missing text answers with status "-3", even when a title is given.
            assertEquals("{ \"status\": \"-3\"}", send("share", "{\"text\":\"\",\"title\":\"Share\"}"));
            assertEquals("{ \"status\": \"-3\"}", send("share", "{\"title\":\"Share\"}"));
        }
    }

    @Test
    public void topBarHeightIsTheStatusBarHeightInDp() throws Exception {
        try (ActivityController<MainActivity> app = TestApp.launch()) {
            Context context = app.get();
            int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            // The expected value is the platform status bar dimension converted from pixels to dp.
            // For example, 63 px at density 2.625 is 24 dp.
            float dp = context.getResources().getDimensionPixelSize(id) / context.getResources().getDisplayMetrics().density;
            assertEquals(String.valueOf(Math.round(dp)), send("topBarHeight", ""));
            // This guards against both sides being 0, which would make the comparison above
            // meaningless.
            assertTrue(dp > 0);
        }
    }

    @Test
    public void runJavascriptRunsThePageScriptAndAnswersItsResult() throws Exception {
        try (ActivityController<MainActivity> app = TestApp.launch()) {
            String reply = callback();
            ((BaseExtension) extension("runJavascript")).msg("document.title", reply);
            // Idling the main looper lets the posted evaluation of the script run.
            ShadowLooper.idleMainLooper();
            assertEquals("document.title", shadowOf(view()).getLastEvaluatedJavascript());
            // The callback is kept so the first script's result can be delivered later, after a
            // second script has run.
            ValueCallback<String> title = shadowOf(view()).getLastEvaluatedJavascriptCallback();
            // A script sent without a callback does not answer the one still waiting.
            ((BaseExtension) extension("runJavascript")).msg("document.cookie", "undefined");
            ShadowLooper.idleMainLooper();
            shadowOf(view()).getLastEvaluatedJavascriptCallback().onReceiveValue("\"c=1\"");
            // A result delivered to the second script's callback leaves the first reply
            // unanswered.
            assertNull(answer(reply));
            title.onReceiveValue("\"Online Banking\"");
            // The raw JavaScript result is passed through unchanged, including its quotes.
            assertEquals("\"Online Banking\"", answer(reply));
        }
    }

    @Test
    public void pageSignInAndLogOutReachTheApp() throws Exception {
        // Events is closed with the activity, and in the meantime it records the events posted.
        try (ActivityController<MainActivity> app = TestApp.launch(); WebPage.Events events = new WebPage.Events()) {
            // A sign-in on the page starts the user's analytics session, as a native one does.
            assertFalse(pendoSessionOfAUser());
            assertEquals("", send("auth", "{}"));
            assertTrue(pendoSessionOfAUser());
            // A sign-in from the page starts the session but posts no LoginEvent.
            assertNull(events.last(LoginEvent.class));
            assertEquals("", send("logOut", "{}"));
            // Logging out from the page posts a LOGGEDOFF LoginEvent.
            assertEquals(LoginEvent.LoginAction.LOGGEDOFF, events.last(LoginEvent.class).getAction());
        }
    }

    @Test
    public void enrollmentScriptsRunWhenThePageReachesTheirRoute() {
        try (ActivityController<MainActivity> app = TestApp.launch()) {
            // The script is stored under the route "landingPage" until the page finishes loading
            // that route.
            ObserverBus.getInstance().postToDefault(new StoreEventBasedJavascriptEvent("landingPage", "window.setEnrollment(true, '4DP');"));
            WebPage.finish("login");
            // Finishing a different route does not run the stored script.
            assertTrue(!"window.setEnrollment(true, '4DP');".equals(shadowOf(view()).getLastEvaluatedJavascript()));
            // The route is reported in lower case, as "landingpage", yet it still runs the script
            // stored under "landingPage".
            WebPage.finish("landingpage");
            assertEquals("window.setEnrollment(true, '4DP');", shadowOf(view()).getLastEvaluatedJavascript());
        }
    }

    @Test
    public void throwEventMovesTheAppWithThePage() throws Exception {
        try (ActivityController<MainActivity> app = TestApp.launch()) {
            MainActivity activity = app.get();
            // LoginStep returns null and leaves the web fragment on screen.
            assertNull(send("throwEvent", "{\"eventName\":\"LoginStep\"}"));
            assertTrue(activity.webFrag.isVisible());
            send("throwEvent", "{\"eventName\":\"MenuAvailable\"}");
            // MenuAvailable makes the app evaluate the page's native-menu initializer.
            assertEquals("window.uuxIntegrationController.initializeNativeMenu();", shadowOf(view()).getLastEvaluatedJavascript());
            send("throwEvent", "{\"eventName\":\"Logout\"}");
            // Logout brings back the native login screen.
            assertTrue(activity.findViewById(R.id.login_main_btn_sign_in).isShown());
        }
    }

    @Test
    public void throwEventReportsLoginFailuresAndLanguage() throws Exception {
        try (ActivityController<MainActivity> app = TestApp.launch(); WebPage.Events events = new WebPage.Events()) {
            // Here data is a JSON string nested inside the message. The error code -100 is turned
            // into a message with Errors.getByCode.
            send("throwEvent", "{\"eventName\":\"LoginFailed\",\"data\":\"{\\\"errorCode\\\":-100}\"}");
            assertEquals(Errors.getByCode(-100), events.last(FailedLoginResponseEvent.class).getErrorMessage());
            send("throwEvent", "{\"eventName\":\"LoginFailed\"}");
            // Without data, the generic authentication-failure text is used.
            assertEquals(app.get().getString(R.string._t_mob_error_auth_failed), events.last(FailedLoginResponseEvent.class).getErrorMessage());

            send("throwEvent", "{\"eventName\":\"SetLanguage\",\"data\":\"en-US\"}");
            assertEquals(Locale.US, app.get().getResources().getConfiguration().getLocales().get(0));
            // Changing the language also posts a ThemeRefreshEvent.
            assertTrue(events.last(ThemeRefreshEvent.class) != null);

            // A message without an event name does nothing.
            events.posted.clear();
            send("throwEvent", "not json");
            assertTrue(events.posted.isEmpty());
        }
    }

    private static boolean pendoSessionOfAUser() {
        // A session counts as started once any Pendo log line begins with "session started for
        // ID".
        return ShadowLog.getLogsForTag("Pendo").stream().anyMatch(log -> log.msg.startsWith("session started for ID"));
    }
}
