/*
 * Exercises the "modules" extension that the web page uses to open UI modules, call methods on
 * method modules and look up module configuration. Each test reaches the extension through the
 * JavaScript interface on the shared WebView, passing a callback script that contains
 * pageCallback. It then waits until an evaluated script containing that name appears and parses
 * the JSON reply out of it. signIn and ConfigModule are public, so other tests can log in through
 * the native screen or register a method module. For the Zelle test, the result from the module
 * activity is handed back to the main activity by hand.
 */
package com.q2.app.core.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.webkit.WebView;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.q2.app.core.R;
import com.q2.app.core.TestApp;
import com.q2.app.core.events.ObserverBus;
import com.q2.app.core.events.login.LoginEvent;
import com.q2.app.core.events.nav.CloseSubViewEvent;
import com.q2.app.core.modules.sdk.Q2SdkUtilsFactory;
import com.q2.app.core.mrdc.MrdcTabsFragment;
import com.q2.app.core.online.WebFragment;
import com.q2.app.core.ui.MainActivity;
import com.q2.app.core.utils.Settings;
import com.q2.app.modules.zelle.ZelleModuleActivity;
import com.q2.app.q2_modules.SdkModuleConfig;
import com.q2.app.q2_modules.SdkModuleStore;
import com.q2.sdk_interfaces.MethodModule;
import com.q2.sdk_interfaces.Q2ConfigResponseCallback;
import com.q2.sdk_interfaces.SdkUtils;
import com.q2.stubserver.StubBankServer;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import webbridge.DeviceBridge;

/** The web page's "modules" extension: opening UI modules, calling method modules, module info. */
@RunWith(RobolectricTestRunner.class)
public class ModulesExtensionTest {

    /** A method module as a vendor ships one: it answers with the files the bank's q2config lists. */
    public static class ConfigModule implements MethodModule {
        /**
         * Supplied through the constructor by the module store, which in this test is initialised
         * with Q2SdkUtilsFactory.
         */
        private final SdkUtils sdkUtils;

        public ConfigModule(SdkUtils sdkUtils) {
            this.sdkUtils = sdkUtils;
        }

        /**
         * The answer comes back asynchronously. Each of the three config outcomes passes exactly
         * one string to the callback: the filemap field, the raw error content, or the text of the
         * throwable.
         */
        public void fileMap(Context context, String input, MethodModuleCallback callback) {
            sdkUtils.getQ2ConfigObject(new Q2ConfigResponseCallback() {
                @Override public void onReceivingQ2ConfigObject(JSONObject config) { callback.returnValue(config.optString("filemap")); }
                @Override public void onReceivingErrorContent(String content) { callback.returnValue(content); }
                @Override public void onFailure(Throwable throwable) { callback.returnValue(String.valueOf(throwable)); }
            });
        }
    }

    /** Types the credentials into the login screen and taps sign-in; waits for a successful login. */
    public static void signIn(MainActivity activity, String user, String password) {
        // A sticky LoginEvent left from earlier would satisfy the wait below at once, so it is
        // cleared first.
        ObserverBus.getInstance().removeStickEventFromDefault(LoginEvent.class);
        ((EditText) activity.findViewById(R.id.username)).setText(user);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.login_main_btn_sign_in).performClick();
        // The wait ends on any sticky LoginEvent, whatever its action.
        TestApp.await(() -> ObserverBus.getInstance().getStickyEventFromDefault(LoginEvent.class) != null);
        // The event is cleared again so later waits in the same test start clean.
        ObserverBus.getInstance().removeStickEventFromDefault(LoginEvent.class);
    }

    private static ModulesExtension modules() {
        // This is the interface name the page uses for this extension.
        return (ModulesExtension) shadowOf(WebFragment.mWebView).getJavascriptInterface("__container__modules");
    }

    /** The answer the page's callback received last. */
    private static JSONObject pageReply() throws JSONException {
        String js = shadowOf(WebFragment.mWebView).getLastEvaluatedJavascript();
        // The reply script wraps the answer as ";callback(<JSON string literal>);})()", and the
        // offset 10 is the length of ";callback(". For example,
        // ...;callback("{\"executed\":true}");})() yields the literal "{\"executed\":true}".
        String quoted = js.substring(js.indexOf(";callback(") + 10, js.lastIndexOf(");})()"));
        // nextValue unquotes the literal into a plain string, and that string is then parsed as
        // the reply object.
        return new JSONObject((String) new JSONTokener(quoted).nextValue());
    }

    private static void awaitPageReply() {
        TestApp.await(() -> {
            String js = shadowOf(WebFragment.mWebView).getLastEvaluatedJavascript();
            // Only scripts that contain the name from the callback text count as a reply.
            return js != null && js.contains("pageCallback");
        });
    }

    @Test
    public void pageOpensZelleOnItsSsoPageAndHearsHowItEnded() throws Exception {
        try (ActivityController<MainActivity> app = TestApp.launch()) {
            MainActivity main = app.get();
            signIn(main, "demo", "demo1234");

            modules().msg("{\"identifier\":\"zelle\",\"data\":{\"vendorId\":1}}", "function pageCallback(r) {}");
            // The SSO request to the server completes before the activity is started, so the test
            // waits for it.
            TestApp.await(() -> shadowOf(main).peekNextStartedActivityForResult() != null);

            ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
            assertEquals(5, started.requestCode);
            // The vendorId from the message becomes the last segment of the SSO path.
            assertEquals("/mobilews/sso/vendor/1", StubBankServer.lastRequest().path);
            try (ActivityController<ZelleModuleActivity> zelle =
                         Robolectric.buildActivity(ZelleModuleActivity.class, started.intent).setup()) {
                WebView webView = zelle.get().findViewById(com.q2.app.modules.zelle.R.id.zelle_web_view);
                // The page is loaded as data, so its content is checked as text for the SSO target
                // URL and the token field.
                String page = shadowOf(webView).getLastLoadDataWithBaseURL().data;
                assertTrue(page.contains(StubBankServer.BASE_URL + "/sso/payments.html"));
                assertTrue(page.contains("name=\"ssoToken\""));
                assertNotNull(shadowOf(webView).getJavascriptInterface(DeviceBridge.name));

                zelle.get().onBackPressed();
                // Robolectric does not deliver a result between separately built activities, so
                // the Zelle result is passed to the main activity here.
                shadowOf(main).receiveResult(started.intent, shadowOf(zelle.get()).getResultCode(),
                        shadowOf(zelle.get()).getResultIntent());
            }
            awaitPageReply();
            JSONObject reply = pageReply();
            // The error field is the activity result code as a string. A back press gives
            // RESULT_CANCELED, which is "0", and executed is still true.
            assertEquals(String.valueOf(Activity.RESULT_CANCELED), reply.getString("error"));
            assertTrue(reply.getBoolean("executed"));
        }
    }

    @Test
    public void pageCallsAModuleMethodAndGetsItsAnswer() throws Exception {
        try (ActivityController<MainActivity> app = TestApp.launch()) {
            // The configured modules are copied into a new map, and a config module is added
            // before the store is initialised again.
            Map<String, SdkModuleConfig> configs = new HashMap<>(Settings.getInstance().getSdkModuleConfigs(app.get()));
            configs.put("config", new SdkModuleConfig("Config", "config", ConfigModule.class.getName(),
                    new JsonObject(), true, null, null));
            SdkModuleStore.INSTANCE.init(configs, Q2SdkUtilsFactory.INSTANCE);

            modules().callModule("{\"identifier\":\"config\",\"methodName\":\"fileMap\"}", "function pageCallback(r) {}");
            awaitPageReply();
            JSONObject reply = pageReply();
            assertTrue(reply.getBoolean("executed"));
            // The module's filemap string is returned as a JSON object under "response". Each
            // asset path maps to a URL on the stub server.
            assertEquals(StubBankServer.BASE_URL + "/assets/login-portrait.png",
                    reply.getJSONObject("response").getString("assets/login-portrait.png"));

            modules().callModule("{\"identifier\":\"config\",\"methodName\":\"delete\"}", "function pageCallback(r) {}");
            awaitPageReply();
            // A method name that ConfigModule does not have is answered with
            // methodSignatureUnavailable.
            assertEquals("methodSignatureUnavailable", pageReply().getString("error"));
        }
    }

    @Test
    public void pageLearnsAboutConfiguredModulesOnly() throws Exception {
        try (ActivityController<MainActivity> app = TestApp.launch()) {
            // The lookup is made with "Zelle", and the reply gives the configured identifier
            // "zelle" with the entry point class.
            modules().getModuleInfo("Zelle", "function pageCallback(r) {}");
            awaitPageReply();
            JSONObject module = pageReply().getJSONObject("module");
            assertEquals("zelle", module.getString("identifier"));
            assertEquals("com.q2.app.modules.zelle.FISZelleEntryPoint", module.getString("classPath"));

            modules().getModuleInfo("Payroll", "function pageCallback(r) {}");
            awaitPageReply();
            // A module that is not configured is answered with a null module, not an error.
            assertTrue(pageReply().isNull("module"));
        }
    }

    @Test
    public void unknownModuleIsReportedToThePage() throws Exception {
        try (ActivityController<MainActivity> app = TestApp.launch()) {
            modules().msg("{\"identifier\":\"payroll\"}", "function pageCallback(r) {}");
            awaitPageReply();
            JSONObject reply = pageReply();
            assertEquals("otherError", reply.getString("error"));
            // An unknown identifier is answered with otherError and executed set to false.
            assertFalse(reply.getBoolean("executed"));
        }
    }

    @Test
    public void depositModuleOpensTheDepositPanel() throws Exception {
        try (ActivityController<MainActivity> app = TestApp.launch()) {
            MainActivity main = app.get();
            // The camera feature is reported as present before the deposit module is opened.
            shadowOf(main.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);

            modules().msg("{\"identifier\":\"mrdc\"}", "function pageCallback(r) {}");
            // Idling for 300 ms lets the posted fragment transaction run.
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
            assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.sub_view_container) instanceof MrdcTabsFragment);

            ObserverBus.getInstance().postToDefault(new CloseSubViewEvent());
            ShadowLooper.idleMainLooper();
            // A CloseSubViewEvent removes the deposit panel and leaves the container empty.
            assertNull(main.getSupportFragmentManager().findFragmentById(R.id.sub_view_container));
        }
    }
}
