/*
 * Runs DeviceBridge on a WebView in a plain activity and drives it as a page would, by calling
 * postMessage with a JSON request. The bridge answers by loading a javascript: URL into the
 * WebView. reply reads that URL back and cuts out the JSON object. Events the bridge raises are
 * collected in events. The allowed host is given in mixed case and the page URL in lower case, so
 * the tests also expect the host check to ignore case.
 */
package webbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.ResultReceiver;
import android.webkit.WebView;

import com.fis.digitalpayments.sdk.core.AcquirePermissionActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import events.BridgeEvent;

@RunWith(RobolectricTestRunner.class)
public class DeviceBridgeTest {
    /**
     * Every event the bridge reports, in order; the tests check their count and name.
     */
    private final List<BridgeEvent> events = new ArrayList<>();
    private WebView webView;
    private DeviceBridge bridge;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        webView = new WebView(activity);
        activity.setContentView(webView);
        // events::add is the bridge's event listener.
        bridge = new DeviceBridge(activity, webView, new String[] {"https://Pay.Example.com/app"}, events::add, false);
        // The page URL loaded here is the one the host check runs against; the other-host test
        // loads a different one.
        webView.loadUrl("https://pay.example.com/app/index.html");
    }

    /** Posts the request as the page would and returns the reply the page receives, or null. */
    private JSONObject send(String request) throws Exception {
        bridge.postMessage(request);
        return reply();
    }

    private JSONObject reply() throws Exception {
        // The bridge's reply is posted to the main looper, so it is only loaded after idling.
        shadowOf(Looper.getMainLooper()).idle();
        String url = shadowOf(webView).getLastLoadedUrl();
        // Any URL that is not javascript: means no reply was loaded, and the caller gets null.
        if (!url.startsWith("javascript:")) return null;
        // The reply is the JSON between "{detail:" (8 characters, hence the +8) and the final
        // "}));", so ...({detail:{"a":1}})); yields {"a":1}.
        return new JSONObject(url.substring(url.indexOf("{detail:") + 8, url.lastIndexOf("}));")));
    }

    @Test
    public void requestFromAllowedHostIsAnsweredByItsHandler() throws Exception {
        // callbackId and the request's data are echoed back beside the handler's response.
        JSONObject reply = send("{\"action\":\"deviceInfo\",\"callbackId\":\"7\",\"data\":{\"tag\":\"x\"}}");
        assertEquals("7", reply.getString("callbackId"));
        assertTrue(reply.getBoolean("success"));
        assertEquals("android", reply.getJSONObject("response").getString("platform"));
        assertEquals("x", reply.getJSONObject("data").getString("tag"));
    }

    @Test
    public void unknownActionIsAnsweredWithAnErrorAndRaisesAnEvent() throws Exception {
        // An unknown action still gets a reply, with success false and an error code, and raises
        // exactly one INTERNAL_ERROR event.
        JSONObject reply = send("{\"action\":\"teleport\",\"callbackId\":\"8\"}");
        assertFalse(reply.getBoolean("success"));
        assertEquals("BRIDGE_REQUEST_PROCESSING_FAILED", reply.getJSONObject("result").getString("errorCode"));
        assertEquals(1, events.size());
        assertEquals("INTERNAL_ERROR", events.get(0).getName());
    }

    @Test
    public void requestFromAnotherHostIsIgnored() throws Exception {
        // The page moves to a host not in the list, so the same request gets no reply and raises
        // no event.
        webView.loadUrl("https://other.example.net/app/index.html");
        assertEquals(null, send("{\"action\":\"deviceInfo\",\"callbackId\":\"9\"}"));
        assertTrue(events.isEmpty());
    }

    @Test
    public void contactsAreSentOnceThePermissionIsGranted() throws Exception {
        // No reply comes yet; instead the bridge starts AcquirePermissionActivity asking for
        // READ_CONTACTS.
        assertEquals(null, send("{\"action\":\"contacts\",\"callbackId\":\"10\"}"));
        Intent permissionRequest = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AcquirePermissionActivity.class.getName(), permissionRequest.getComponent().getClassName());
        assertEquals(Manifest.permission.READ_CONTACTS, permissionRequest.getStringExtra("permissionId"));

        // The test takes the role of the permission screen and sends 100 as the granted code,
        // after which the held request is answered.
        ResultReceiver receiver = permissionRequest.getParcelableExtra("PERMISSION_RESULT_RECEIVER");
        receiver.send(100, null);
        JSONObject reply = reply();
        assertEquals("10", reply.getString("callbackId"));
        // The test environment has no contacts, so the list comes back empty.
        assertEquals(0, reply.getJSONObject("response").getJSONArray("contacts").length());
    }
}
