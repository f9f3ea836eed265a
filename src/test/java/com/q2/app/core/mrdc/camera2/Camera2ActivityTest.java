/*
 * Drives the page's camera extension through two rounds, each started by a message to its
 * JavaScript interface that makes MainActivity start Camera2Activity for a result. In the first
 * round the screen is built and cancelled, and its result is handed back by hand. The second round
 * skips the screen: it fills CameraExtension's static storage array and returns RESULT_OK, so the
 * page receives whatever that array holds. pageResult runs the main looper, then pulls the JSON
 * argument out of the last script evaluated on the shared WebView.
 */
package com.q2.app.core.mrdc.camera2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;
import android.widget.TextView;

import com.q2.app.core.R;
import com.q2.app.core.TestApp;
import com.q2.app.core.online.WebFragment;
import com.q2.app.core.ui.MainActivity;
import com.q2.app.core.web.CameraExtension;
import com.q2.module_interfaces.BaseExtension;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/**
 * The web page's camera extension. Camera2Activity waits for its preview surface before it opens
 * the camera, and Robolectric's TextureView never gets one, so the shots are put where the
 * activity's image reader puts them before it finishes.
 */
@RunWith(RobolectricTestRunner.class)
public class Camera2ActivityTest {
    /**
     * The overlay and capture-button texts set here are the ones checked against the screen's
     * views below.
     */
    private static final String REQUEST = "{\"oneAndDone\":false,\"frontMode\":true,\"overlayTextFront\":\"Front of check\","
            + "\"overlayTextBack\":\"Back of check\",\"captureButtonTextFront\":\"Take front\",\"captureButtonTextBack\":\"Take back\","
            + "\"cancelButtonText\":\"Cancel\"}";

    @Test
    public void thePageGetsTheCapturedImagesInBase64OrNoneWhenCancelled() throws Exception {
        try (ActivityController<MainActivity> app = TestApp.launch()) {
            MainActivity activity = app.get();
            // The extension is found on the shared WebView under the __container__ prefix plus its
            // name.
            BaseExtension camera = (BaseExtension) shadowOf(WebFragment.mWebView).getJavascriptInterface("__container__camera");

            camera.msg(REQUEST, "function(r) { done(r); }");
            ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(Camera2Activity.class.getName(), started.intent.getComponent().getClassName());
            Camera2Activity screen = Robolectric.buildActivity(Camera2Activity.class, started.intent).setup().get();
            assertEquals("Front of check", ((TextView) screen.findViewById(R.id.overlayText)).getText().toString());
            assertEquals("Take front", ((TextView) screen.findViewById(R.id.captureButton)).getText().toString());
            // The help text comes from the app's string resources, not from the request.
            assertEquals(activity.getString(R.string._t_mob_rdc_camera_help), ((TextView) screen.findViewById(R.id.helpText)).getText().toString());
            screen.findViewById(R.id.captureButton).performClick();
            // A capture with no open camera session does nothing, and the screen stays up.
            assertFalse("no camera session yet", screen.isFinishing());
            screen.findViewById(R.id.cancelButton).performClick();
            assertTrue(screen.isFinishing());
            // The screen's result code and intent go to MainActivity by hand, in the way the
            // system would deliver them.
            shadowOf(activity).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
            JSONObject cancelled = pageResult();
            assertFalse(cancelled.getBoolean("success"));
            // A cancel gives success false and an empty images array, not a missing key.
            assertEquals(0, cancelled.getJSONArray("images").length());

            camera.msg(REQUEST, "function(r) { done(r); }");
            started = shadowOf(activity).getNextStartedActivityForResult();
            // Storage index 0 is the front and index 1 the back. The page gets them in that order,
            // each encoded as Base64 without line breaks.
            byte[] front = {(byte) 0xFF, (byte) 0xD8, 1};
            byte[] back = {(byte) 0xFF, (byte) 0xD8, 2};
            CameraExtension.storage[0] = front;
            CameraExtension.storage[1] = back;
            // An empty result intent is enough, because the images are read from storage, not from
            // the intent.
            shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
            JSONArray images = pageResult().getJSONArray("images");
            assertEquals(Base64.encodeToString(front, Base64.NO_WRAP), images.getString(0));
            assertEquals(Base64.encodeToString(back, Base64.NO_WRAP), images.getString(1));
        }
    }

    /** The JSON the extension's script hands to the page's callback. */
    private static JSONObject pageResult() throws Exception {
        ShadowLooper.idleMainLooper();
        String script = shadowOf(WebFragment.mWebView).getLastEvaluatedJavascript();
        // The argument begins right after "callback(", which is 9 characters. JSONTokener reads
        // one JSON string from there and ignores the rest of the script, and that string is itself
        // the JSON object.
        String argument = (String) new JSONTokener(script.substring(script.indexOf("callback(") + 9)).nextValue();
        return new JSONObject(argument);
    }
}
