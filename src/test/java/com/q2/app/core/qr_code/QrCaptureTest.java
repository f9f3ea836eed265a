/*
 * Runs QrCaptureActivity the way the page reaches it and the way the system drives it. The page's
 * qrCapture extension starts the screen for a result, surfaceReady reports the preview surface,
 * and detections are fed into the processor the presenter set on its barcode detector, which is
 * found by reflection. The screen finishes with result code CAPTURED_QR_CODE_REQUEST in every
 * outcome shown, carrying either the scanned value or a failure type. pageAnswer gives that result
 * to MainActivity and returns the JSON the page's callback receives. grantCamera gives camera
 * permission before each test, and one test denies it again.
 */
package com.q2.app.core.qr_code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Looper;
import android.provider.Settings;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;
import com.q2.app.core.R;
import com.q2.app.core.TestApp;
import com.q2.app.core.online.WebFragment;
import com.q2.app.core.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * QR capture as the page asks for it through its "qrCapture" extension. The camera and the barcode
 * model are the device's: the test reports the preview surface as the system does and hands the
 * detector's processor the detections the model would find in the frames.
 */
@RunWith(RobolectricTestRunner.class)
public class QrCaptureTest {
    /**
     * pageAnswer matches this exact text inside the evaluated script, so both places must use the
     * same constant.
     */
    private static final String CALLBACK = "function(r){page.scanned(r)}";

    @Before
    public void grantCamera() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    @Test
    public void codeHeldInViewGoesBackToThePage() throws Exception {
        // Registers a back-facing camera at id 0 before the app starts.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        try (ActivityController<MainActivity> app = TestApp.launch()) {
            ShadowActivity.IntentForResult started = pageAsksForScan(app.get(), "Scan the payee's code");
            ActivityController<QrCaptureActivity> scan = Robolectric.buildActivity(QrCaptureActivity.class, started.intent).setup();
            assertEquals("Scan the payee's code", ((TextView) scan.get().findViewById(R.id.qr_inst_textview)).getText().toString());
            // The reported 1080x1920 surface size is the target that drawn boxes are scaled to.
            surfaceReady(scan.get());

            Detector.Processor<Barcode> model = processorOf(scan.get());
            // One sighting draws a box but does not yet return the code.
            model.receiveDetections(detections("https://pay.example/123"));
            // 100..300 in the 640x480 camera frame, scaled onto the 1080x1920 preview surface.
            assertEquals(List.of(new Rect(225, 300, 675, 900)), boxesDrawn(scan.get()));
            // A second sighting after only the looper's two seconds still leaves the screen open.
            model.receiveDetections(detections("https://pay.example/123"));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertFalse(scan.get().isFinishing());

            // The presenter times the code with the wall clock.
            Thread.sleep(2000);
            // After two seconds of real sleep, the next sighting ends the scan and puts the value
            // in the result intent.
            model.receiveDetections(detections("https://pay.example/123"));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertTrue(scan.get().isFinishing());
            assertEquals("https://pay.example/123",
                    shadowOf(scan.get()).getResultIntent().getStringExtra(QrCaptureActivity.CAPTURED_QR_CODE_VALUE));

            // The page gets success and the value. pageAnswer unquotes the JSON string literal to
            // give the text compared here.
            assertEquals("{\"success\":true,\"value\":\"https://pay.example/123\"}", pageAnswer(app.get(), started, scan.get()));
        }
    }

    @Test
    public void cancelIsReportedToThePage() throws Exception {
        try (ActivityController<MainActivity> app = TestApp.launch()) {
            ShadowActivity.IntentForResult started = pageAsksForScan(app.get(), "");
            QrCaptureActivity scan = Robolectric.buildActivity(QrCaptureActivity.class, started.intent).setup().get();
            // Cancel finishes with QR_FAILURE_CANCELED_BY_USER, which the page receives as
            // failureType 0.
            scan.findViewById(R.id.qr_cancel_button).performClick();
            assertEquals(QrCaptureActivity.QR_FAILURE_CANCELED_BY_USER, failureType(scan));
            assertEquals("{\"success\":false,\"failureType\":0}", pageAnswer(app.get(), started, scan));
        }
    }

    @Test
    public void cameraRefusedAfterSettingsEndsWithAccessDenied() {
        // With the permission denied, the screen asks for it during setup, and the test answers
        // that request as denied.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        ActivityController<QrCaptureActivity> scan = Robolectric.buildActivity(QrCaptureActivity.class).setup();
        ShadowActivity.PermissionsRequest request = shadowOf(scan.get()).getLastRequestedPermission();
        scan.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button of the dialog shown after the denial opens this app's details page
        // in system settings.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(scan.get()).getNextStartedActivity().getAction());

        // Pausing and resuming brings the screen back from settings. With the permission still
        // denied, it ends with access denied.
        scan.pause().resume();
        assertEquals(QrCaptureActivity.QR_FAILURE_CAMERA_ACCESS_DENIED, failureType(scan.get()));
    }

    @Test
    public void deviceWithoutBackCameraEndsWithNotSupported() {
        // This test registers no camera, so once the surface is ready the screen ends as not
        // supported.
        QrCaptureActivity scan = Robolectric.buildActivity(QrCaptureActivity.class).setup().get();
        surfaceReady(scan);
        assertEquals(QrCaptureActivity.QR_FAILURE_QR_CAPTURE_NOT_SUPPORTED, failureType(scan));
    }

    /** The page's call: window.__container__qrCapture.msg(text, callback). */
    private static ShadowActivity.IntentForResult pageAsksForScan(MainActivity main, String text) throws Exception {
        // The message text becomes the instruction shown on the scan screen.
        Object extension = shadowOf(WebFragment.mWebView).getJavascriptInterface("__container__qrCapture");
        ((com.q2.module_interfaces.BaseExtension) extension).msg(text, CALLBACK);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(QrCaptureActivity.class.getName(), started.intent.getComponent().getClassName());
        return started;
    }

    /** Hands the scan screen's result to MainActivity and returns what the page's callback got. */
    private static String pageAnswer(MainActivity main, ShadowActivity.IntentForResult started, QrCaptureActivity scan) {
        // Success and failure alike return CAPTURED_QR_CODE_REQUEST as the result code.
        assertEquals(QrCaptureActivity.CAPTURED_QR_CODE_REQUEST, shadowOf(scan).getResultCode());
        shadowOf(main).receiveResult(started.intent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        String js = shadowOf(WebFragment.mWebView).getLastEvaluatedJavascript();
        String prefix = "(function() { var callback = " + CALLBACK + ";callback(";
        // The script is the callback wrapped in an immediately invoked function. Between prefix
        // and suffix sits a JSON string literal, which Gson decodes to the JSON text the page
        // received.
        assertTrue(js, js.startsWith(prefix) && js.endsWith(");})()"));
        return new com.google.gson.Gson().fromJson(js.substring(prefix.length(), js.length() - ");})()".length()), String.class);
    }

    private static int failureType(QrCaptureActivity scan) {
        assertTrue(scan.isFinishing());
        assertEquals(QrCaptureActivity.CAPTURED_QR_CODE_REQUEST, shadowOf(scan).getResultCode());
        Intent result = shadowOf(scan).getResultIntent();
        assertFalse(result.hasExtra(QrCaptureActivity.CAPTURED_QR_CODE_VALUE));
        // With -1 as the default, a missing failure type fails the callers' equality checks.
        return result.getIntExtra(QrCaptureActivity.QR_FAILURE_TYPE, -1);
    }

    /** The system creates the preview surface and reports its size. */
    private static void surfaceReady(QrCaptureActivity scan) {
        SurfaceView preview = scan.findViewById(R.id.qr_capture_preview);
        SurfaceHolder holder = preview.getHolder();
        // Each registered callback gets surfaceCreated and then surfaceChanged with 1080x1920, as
        // the system would report them.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, 0, 1080, 1920);
        }
    }

    /** The processor the screen set on its barcode detector, which the model's results go to. */
    @SuppressWarnings("unchecked")
    private static Detector.Processor<Barcode> processorOf(QrCaptureActivity scan) throws Exception {
        // The chain is the activity's presenter field, then the presenter's barcodeDetector, then
        // the first field declared on Detector whose type is Processor. Renaming any of them
        // breaks this lookup.
        Object detector = field(field(scan, scan.getClass().getDeclaredField("presenter")),
                QrCapturePresenter.class.getDeclaredField("barcodeDetector"));
        for (Field field : Detector.class.getDeclaredFields()) {
            if (field.getType() == Detector.Processor.class) {
                return (Detector.Processor<Barcode>) field(detector, field);
            }
        }
        // Reached only when Detector declares no field of type Processor.
        throw new AssertionError("no processor");
    }

    private static Object field(Object owner, Field field) throws Exception {
        field.setAccessible(true);
        return field.get(owner);
    }

    /** One QR code, corners at 100..300 of the camera frame. */
    private static Detector.Detections<Barcode> detections(String value) {
        // The corners form a square from 100 to 300. Mapping the frame onto the 1080x1920 surface
        // scales x by 2.25 (1080/480), giving 225..675, and y by 3 (1920/640), giving 300..900.
        Barcode barcode = new Barcode();
        barcode.format = Barcode.QR_CODE;
        barcode.rawValue = value;
        barcode.displayValue = value;
        barcode.cornerPoints = new Point[]{new Point(100, 100), new Point(300, 100), new Point(300, 300), new Point(100, 300)};
        SparseArray<Barcode> items = new SparseArray<>();
        items.put(1, barcode);
        // The metadata is left empty, and true marks the detector as operational.
        return new Detector.Detections<>(items, new Frame.Metadata(), true);
    }

    private static List<Rect> boxesDrawn(QrCaptureActivity scan) {
        ViewGroup layout = scan.findViewById(R.id.qr_capture_layout);
        List<Rect> drawn = new ArrayList<>();
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof BarcodeOverlayView) {
                // Each overlay draws onto a canvas that only records the rectangles passed to
                // drawRect(Rect, Paint). Other drawRect overloads are not recorded.
                layout.getChildAt(i).draw(new Canvas() {
                    @Override
                    public void drawRect(Rect rect, Paint paint) {
                        drawn.add(new Rect(rect));
                    }
                });
            }
        }
        return drawn;
    }
}
