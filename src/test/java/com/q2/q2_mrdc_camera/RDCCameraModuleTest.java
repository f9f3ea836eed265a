/*
 * Drives the check-capture module end to end under Robolectric. Each test opens RDCCameraActivity
 * with a required-capture string and feeds fake CameraX frames to its presenter. The test then
 * builds the CheckConfirmationActivity that the camera started and passes its result back with
 * receiveResult. Robolectric records started activities instead of launching them, so every
 * hand-off between screens is done by hand from the recorded intent. Work that finishes later,
 * such as writing, decoding or deleting image files, is waited out by idleUntil, which runs the
 * main looper between polls.
 */
package com.q2.q2_mrdc_camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.camera.core.ImageProxy;
import androidx.fragment.app.DialogFragment;

import com.q2.q2_mrdc_camera.camera.RDCCameraActivity;
import com.q2.q2_mrdc_camera.checkconfirmation.CheckConfirmationActivity;
import com.q2.q2_mrdc_camera.models.CapturedCheckImage;
import com.q2.q2_mrdc_camera.rdchelp.RDCCameraHelp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/**
 * The RDC camera module as DepositFragment starts it. CameraX cannot open a camera under
 * Robolectric, so the camera activity is only created (its preview never attaches, so startCamera
 * never runs) and each shot is handed to its presenter as CameraX delivers a JPEG capture: one
 * plane holding the bytes of an image file.
 */
@RunWith(RobolectricTestRunner.class)
public class RDCCameraModuleTest {
    /**
     * Prefix of the extras in the camera activity's result intent; the tests append
     * image_result_front, image_result_back and the error title and message names.
     */
    private static final String KEYS = "com.q2.module_interface.rdccamera.intentresultkeys.";
    /**
     * Prefix of the capture-mode string the activity is opened with; front_and_back_capture,
     * back_capture and front_capture are the modes used here.
     */
    private static final String REQUIRED = "com.q2.module_interfaces.rdccamera.requiredcheckcapture.";

    private Application app;

    @Before
    public void grantCamera() {
        // Each test starts with the camera permission granted so that creating the activity gets
        // past its permission check; the permission test denies it again.
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    }

    @Test
    public void frontAndBackAreCapturedConfirmedAndReturned() throws Exception {
        // A plain Activity plays the host that calls EntryPoint.start, so the start shows up in
        // its shadow's record of started activities.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The request code 2 passed here must come back unchanged as started.requestCode.
        new EntryPoint().start(host, 2, REQUIRED + "front_and_back_capture");
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(2, started.requestCode);
        assertEquals(RDCCameraActivity.class.getName(), started.intent.getComponent().getClassName());
        // The camera is built from the very intent the entry point produced, and only create runs.
        RDCCameraActivity camera = Robolectric.buildActivity(RDCCameraActivity.class, started.intent).create().get();

        // The front is shot and confirmed first; the header then switching to Back of Check shows
        // the activity moved on to the second side.
        File front = confirm(camera, capture(camera, jpeg(1)), true);
        assertEquals("Back of Check", header(camera));
        // A retake of the back: the rejected image's file is deleted only after some delay, so the
        // test polls until it is gone, and the activity must stay open for another shot.
        CapturedCheckImage rejected = capture(camera, jpeg(2));
        assertEquals(CapturedCheckImage.CHECK_SIDE_BACK, rejected.getCheckSide());
        confirm(camera, rejected, false);
        idleUntil(() -> !rejected.getImageBytesFile().exists());
        assertFalse(camera.isFinishing());
        // Confirming the third shot completes both sides, which finishes the activity with
        // RESULT_OK.
        File back = confirm(camera, capture(camera, jpeg(3)), true);

        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        Intent result = shadowOf(camera).getResultIntent();
        // File.equals compares paths, so the result must name the same files confirmation
        // returned; the back file must hold the third shot's bytes, not the rejected second one's.
        assertEquals(front, result.getSerializableExtra(KEYS + "image_result_front"));
        assertEquals(back, result.getSerializableExtra(KEYS + "image_result_back"));
        assertArrayEquals(jpeg(3), Files.readAllBytes(back.toPath()));
        assertNull(result.getStringExtra(KEYS + "image_result_error_title"));
    }

    @Test
    public void cancelReturnsWithoutImages() {
        // back_capture alone opens on the back side, while front_and_back_capture opens on the
        // front.
        RDCCameraActivity camera = open(REQUIRED + "back_capture").get();
        assertEquals("Back of Check", header(camera));
        // Cancel finishes the activity with a result intent that carries neither image nor error
        // message.
        camera.findViewById(R.id.rdccamera_camera_cancel_button).performClick();

        assertTrue(camera.isFinishing());
        Intent result = shadowOf(camera).getResultIntent();
        assertNull(result.getSerializableExtra(KEYS + "image_result_front"));
        assertNull(result.getSerializableExtra(KEYS + "image_result_back"));
        assertNull(result.getStringExtra(KEYS + "image_result_error_message"));
    }

    @Test
    public void withoutCameraPermissionItFinishesWithThePermissionError() {
        // Denied before create, so the activity finishes during create and returns the app's
        // missing-permission title and message as result extras.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        RDCCameraActivity camera = open(REQUIRED + "front_capture").get();

        assertTrue(camera.isFinishing());
        Intent result = shadowOf(camera).getResultIntent();
        assertEquals(app.getString(R.string._t_mob_rdc_error_missing_camera_permissions_title),
                result.getStringExtra(KEYS + "image_result_error_title"));
        assertEquals(app.getString(R.string._t_mob_rdc_error_missing_camera_permissions_message),
                result.getStringExtra(KEYS + "image_result_error_message"));
    }

    @Test
    public void helpOpensTheHelpScreenOnAPhone() {
        RDCCameraActivity camera = open(REQUIRED + "front_capture").get();
        // Without a tablet qualifier, help is a separate RDCCameraHelp activity; the test builds
        // it from the recorded intent and checks its first text and that Done finishes it.
        camera.findViewById(R.id.rdccamera_camera_help_button).performClick();

        Intent helpIntent = shadowOf(camera).getNextStartedActivity();
        assertEquals(RDCCameraHelp.class.getName(), helpIntent.getComponent().getClassName());
        RDCCameraHelp help = Robolectric.buildActivity(RDCCameraHelp.class, helpIntent).setup().get();
        assertEquals(app.getString(R.string._t_mob_rdc_camera_help_text1),
                ((TextView) help.findViewById(R.id.rdccamera_help_help_text1)).getText().toString());
        help.findViewById(R.id.rdccamera_help_done_button).performClick();
        assertTrue(help.isFinishing());
    }

    /**
     * sw600dp gives a smallest width of 600dp, the tablet case, where help shows as a
     * DialogFragment tagged MrdcHelpModal instead of an activity.
     */
    @Test
    @Config(qualifiers = "sw600dp")
    public void helpOpensTheModalOnATablet() {
        // The activity is started and resumed so the dialog can show; idling the main looper runs
        // the fragment transaction that show posted.
        RDCCameraActivity camera = open(REQUIRED + "front_capture").start().resume().get();
        camera.findViewById(R.id.rdccamera_camera_help_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        DialogFragment modal = (DialogFragment) camera.getSupportFragmentManager().findFragmentByTag("MrdcHelpModal");
        assertTrue(modal.getDialog().isShowing());
        // Closing with the X removes the fragment, so after idling the tag finds nothing.
        modal.getDialog().findViewById(R.id.rdccamera_helpdialog_closeX).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(camera.getSupportFragmentManager().findFragmentByTag("MrdcHelpModal"));
    }

    private static ActivityController<RDCCameraActivity> open(String required) {
        // The intent is built with RDCCameraActivity.getIntent and only create runs; the returned
        // controller lets a test move the lifecycle further.
        Intent intent = RDCCameraActivity.getIntent(RuntimeEnvironment.getApplication(), required);
        return Robolectric.buildActivity(RDCCameraActivity.class, intent).create();
    }

    private static String header(RDCCameraActivity camera) {
        return ((TextView) camera.findViewById(R.id.rdccamera_camera_header_text)).getText().toString();
    }

    /** Hands the presenter a capture of the given JPEG and returns what it sends to confirmation. */
    private static CapturedCheckImage capture(RDCCameraActivity camera, byte[] jpeg) throws Exception {
        // Proxy answers getBuffer with the JPEG bytes and every other method with null, and a null
        // for a primitive return type such as a stride makes the proxy throw NullPointerException.
        // The test therefore relies on the presenter reading only the buffer.
        ImageProxy.PlaneProxy plane = (ImageProxy.PlaneProxy) Proxy.newProxyInstance(
                ImageProxy.class.getClassLoader(), new Class<?>[]{ImageProxy.PlaneProxy.class},
                (p, method, args) -> method.getName().equals("getBuffer") ? ByteBuffer.wrap(jpeg) : null);
        // The frame likewise answers only getPlanes, with a single-plane array.
        ImageProxy frame = (ImageProxy) Proxy.newProxyInstance(
                ImageProxy.class.getClassLoader(), new Class<?>[]{ImageProxy.class},
                (p, method, args) -> method.getName().equals("getPlanes") ? new ImageProxy.PlaneProxy[]{plane} : null);
        // The confirmation start is not there at once, so the next started activity is polled for.
        camera.getPresenter().onCheckImageCaptured(frame);

        ShadowActivity shadow = shadowOf(camera);
        // A one-element array lets the lambda keep the intent it found, since a lambda can only
        // capture effectively final locals.
        ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        idleUntil(() -> (next[0] = shadow.getNextStartedActivityForResult()) != null);
        assertEquals(CheckConfirmationActivity.class.getName(), next[0].intent.getComponent().getClassName());
        // The image travels as a Parcelable inside a Bundle extra named bundle, and its file must
        // already hold exactly the captured bytes.
        CapturedCheckImage image = next[0].intent.getBundleExtra("bundle")
                .getParcelable("com.q2.q2_mrdc_camera.checkconfirmationactivity.check_confirmation_image");
        assertArrayEquals(jpeg, Files.readAllBytes(image.getImageBytesFile().toPath()));
        return image;
    }

    /** Confirms or retakes the image on the confirmation screen and hands its result back. */
    private static File confirm(RDCCameraActivity camera, CapturedCheckImage image, boolean confirmed) throws Exception {
        Intent intent = CheckConfirmationActivity.Companion.getIntent(camera, image);
        CheckConfirmationActivity confirmation = Robolectric.buildActivity(CheckConfirmationActivity.class, intent).setup().get();
        // The buttons are pressed only after the preview has a drawable, that is, once the image
        // file has been decoded and shown.
        idleUntil(() -> ((ImageView) confirmation.findViewById(R.id.rdccamera_checkconfirm_preview_image)).getDrawable() != null);
        confirmation.findViewById(confirmed ? R.id.rdccamera_checkconfirm_confirm_button : R.id.rdccamera_checkconfirm_retake_button).performClick();

        assertTrue(confirmation.isFinishing());
        // Confirm and retake both end with RESULT_OK; the choice is carried by isUserConfirmed on
        // the returned image.
        assertEquals(Activity.RESULT_OK, shadowOf(confirmation).getResultCode());
        Intent result = shadowOf(confirmation).getResultIntent();
        CapturedCheckImage decided = result.getParcelableExtra(RDCCameraActivity.ACTIVITY_RESULT_CAPTURED_IMAGE);
        assertEquals(confirmed, decided.isUserConfirmed());
        // receiveResult delivers the confirmation result to the camera activity as Android would
        // on returning to it; the original intent tells which request it answers.
        shadowOf(camera).receiveResult(intent, Activity.RESULT_OK, result);
        return decided.getImageBytesFile();
    }

    /** A JPEG image file's bytes; the seed makes each shot different. */
    private static byte[] jpeg(int seed) throws Exception {
        // A 64 by 28 black RGB image with one white pixel at (seed, seed). The seed must stay
        // below 28, or setRGB throws. Seeds 1, 2 and 3 light different pixels, so each shot gives
        // different JPEG bytes.
        BufferedImage image = new BufferedImage(64, 28, BufferedImage.TYPE_INT_RGB);
        image.setRGB(seed, seed, 0xFFFFFF);
        // ImageIO writes to a temp file, deleted when the JVM exits, whose bytes are then read
        // back.
        File file = File.createTempFile("check", ".jpg");
        file.deleteOnExit();
        ImageIO.write(image, "jpg", file);
        return Files.readAllBytes(file.toPath());
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        boolean met = false;
        // Checks up to 300 times, with an idle and a 10 ms wait between checks, so about three
        // seconds at most. The assignment inside the condition keeps the last answer for the
        // assert that follows.
        for (int i = 0; i < 300 && !(met = done.getAsBoolean()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // An unreleased CountDownLatch with a timeout serves as a 10 ms sleep, giving other
            // threads time to post their work.
            new CountDownLatch(1).await(10, TimeUnit.MILLISECONDS);
        }
        assertTrue(met);
    }
}
