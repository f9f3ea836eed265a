/*
 * Tests how Settings chooses the server and web app. On launch the app's first request is
 * preLogonUser, and the WebView loads index.html under the bundled base URL with a fixed query.
 * Updated settings are saved in SecureStorage under UPDATED_SETTINGS and rebuild the main
 * service's base URL. A new Settings prefers them, and falls back to the bundled URL once they are
 * deleted.
 */
package com.q2.app.core.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.q2.app.core.TestApp;
import com.q2.app.core.online.WebFragment;
import com.q2.app.core.ui.MainActivity;
import com.q2.app.ws.ServiceBuilder;
import com.q2.stubserver.StubBankServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void forgetLoadedSettings() {
        // the next start reads them again, as a new process would
        new Settings();
    }

    @Test
    public void theAppTalksToTheServerAndLoadsTheWebAppNamedInTheBundledSettings() {
        try (ActivityController<MainActivity> app = TestApp.launch()) {
            TestApp.await(() -> !StubBankServer.requests().isEmpty());
            assertEquals("/mobilews/preLogonUser", StubBankServer.requests().get(0).path);
            // The web app URL is the base URL plus a query naming the target platform and the
            // parts handled natively.
            assertEquals(StubBankServer.BASE_URL + "/index.html?fw=1.0&target=android&cversion=1.0.0&native=login,menu,mrdc,push,rate",
                    shadowOf(WebFragment.mWebView).getLastLoadedUrl());
        }
    }

    @Test
    public void updatedSettingsAreKeptAndPreferredToTheBundledOnes() throws Exception {
        Settings settings = new Settings();
        // The string round trip gives an independent copy, so the bundled settings object is not
        // changed by the put.
        JSONObject updated = new JSONObject(settings.getAllSettings(context).toString())
                .put("targetURLBase", "http://127.0.0.1:18088/branch");

        settings.updateSettings(updated, context);
        // The main service's base URL is the target base with "/mobilews/" appended.
        assertEquals("http://127.0.0.1:18088/branch/mobilews/", ServiceBuilder.getMainService().baseUrl().toString());
        assertEquals("http://127.0.0.1:18088/branch", new Settings().getBaseUrl(context));

        new SecureStorage(context).delete(Settings.UPDATED_SETTINGS);
        // With the saved update gone, a new Settings reads the bundled base URL again.
        assertEquals("http://127.0.0.1:18088", new Settings().getBaseUrl(context));
    }
}
