package com.q2.app.modules.zelle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.q2.app.q2_modules.SdkModuleConfig;
import com.q2.app.q2_modules.TestSdkUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import webbridge.DeviceBridge;

@RunWith(RobolectricTestRunner.class)
public class FISZelleEntryPointTest {

    @Test
    public void ssoContentOpensTheZelleScreenOnTheBridge() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TestSdkUtils sdkUtils = new TestSdkUtils(new SdkModuleConfig("Zelle", "zelle",
                FISZelleEntryPoint.class.getName(), new JsonObject(), true, null, null));
        sdkUtils.ssoContent = "<html>vendor ";
        JSONObject vendorData = new JSONObject(
                "{\"vendorId\":12,\"config_data\":{\"whitelist\":[\"https://pay.example.com\"]}}");

        new FISZelleEntryPoint(sdkUtils).start(host, vendorData, 5);

        assertFalse(sdkUtils.loading);
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(5, started.requestCode);
        assertEquals(List.of("https://pay.example.com"), started.intent.getStringArrayListExtra("whitelist"));

        ZelleModuleActivity zelle = Robolectric.buildActivity(ZelleModuleActivity.class, started.intent).setup().get();
        WebView webView = zelle.findViewById(R.id.zelle_web_view);
        assertEquals("<html>vendor 12", shadowOf(webView).getLastLoadDataWithBaseURL().data);
        assertNotNull(shadowOf(webView).getJavascriptInterface(DeviceBridge.name));
    }
}
