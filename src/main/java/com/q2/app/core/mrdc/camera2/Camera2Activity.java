/*
 * Shows a live back-camera preview in a Camera2PreviewView and, on a capture tap, takes one JPEG
 * still whose bytes go into CameraExtension.storage. setUpCamera picks the camera and size, then
 * openCamera runs; onOpened calls createPreviewSession, and onConfigured starts the repeating
 * preview whose results drive a small focus and exposure state machine in captureListener. That
 * state machine ends in captureStillPicture, and imageReaderListener either finishes with
 * RESULT_OK or switches from front to back mode and returns to preview. Camera work runs on a
 * HandlerThread started in onResume and stopped in onPause, with a one-permit semaphore ordering
 * open, session setup and close.
 */
package com.q2.app.core.mrdc.camera2;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;
import android.util.Size;
import android.util.SparseIntArray;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.bugsnag.android.Bugsnag;
import com.q2.app.core.R;
import com.q2.app.core.views.Camera2PreviewView;
import com.q2.app.core.web.CameraExtension;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class Camera2Activity extends Activity {

    public static final int CAMERA_REQUEST = 22;

    /**
     * Passed to requestPermissions in openCamera and matched again in onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE_CAMERA_PERMISSION = 1;

    private static final String TAG = "Camera2Activity";

    /**
     * Maps display rotation to the JPEG_ORIENTATION degrees set in captureStillPicture.
     */
    private static final SparseIntArray ORIENTATIONS = new SparseIntArray();

    static {
        // ROTATION_0 gives 90, and each further quarter turn of the display subtracts 90 with
        // wrap-around: ROTATION_90 gives 0, ROTATION_180 gives 270 and ROTATION_270 gives 180.
        ORIENTATIONS.append(Surface.ROTATION_0, 90);
        ORIENTATIONS.append(Surface.ROTATION_90, 0);
        ORIENTATIONS.append(Surface.ROTATION_180, 270);
        ORIENTATIONS.append(Surface.ROTATION_270, 180);
    }

    // Max image capture width and height
    private static final int FINAL_IMAGE_WIDTH = 1600;
    /**
     * getImageCaptureSize checks each limit on its own axis, so a 1600x1200 output size passes but
     * 1200x1600 is skipped because its height is over 1200.
     */
    private static final int FINAL_IMAGE_HEIGHT = 1200;

    // JPEG quality of the final capture
    private static final int FINAL_IMAGE_COMPRESSION = 30;

    /**
     * The normal path is PREVIEW, then WAITING_LOCK from startAutoFocus, then either a direct
     * still capture or WAITING_PRECAPTURE and WAITING_NON_PRECAPTURE, and finally PICTURE_TAKEN.
     * process ignores PREVIEW and only logs PICTURE_TAKEN through its default branch.
     */
    private static final int STATE_PREVIEW = 0;
    private static final int STATE_WAITING_LOCK = 1;
    private static final int STATE_WAITING_PRECAPTURE = 2;
    private static final int STATE_WAITING_NON_PRECAPTURE = 3;
    private static final int STATE_PICTURE_TAKEN = 4;

    private Camera2PreviewView camera2PreviewView;
    private Button captureButton;

    private CameraManager cameraManager;
    /**
     * Set only in onConfigured when the session belongs to the current device, and cleared in
     * closeCamera; onClick ignores taps while it is null.
     */
    private CameraCaptureSession cameraCaptureSession;

    /**
     * Both come from intent extras in onCreate. isFrontMode is set to false after the first image,
     * so the second image is the back side.
     */
    private boolean oneAndDone;
    private boolean isFrontMode;

    private HandlerThread cameraBackgroundThread;
    private Handler cameraBackgroundHandler;
    /**
     * A single permit taken around openCamera, createPreviewSession, onConfigured and closeCamera.
     * Each timed tryAcquire gives up after 2500 ms and carries on, so it orders these steps but
     * never blocks them for long. closeCamera waits without a timeout.
     */
    private Semaphore cameraOpenCloseLock = new Semaphore(1);

    /**
     * cameraId and imageCaptureSize are filled together by setUpCamera. A null in either one makes
     * openCamera and createPreviewSession run setup again. closeCamera leaves both as they are.
     */
    private String cameraId;
    private Size imageCaptureSize;
    /**
     * Created lazily in createPreviewSession and closed in closeCamera. Its surface is the only
     * target of the still capture.
     */
    private ImageReader cameraImageReader;
    /**
     * Holds the preview request. startAutoFocus, runPrecaptureSequence and returnToPreviewCapture
     * set trigger keys on it and rebuild, so a trigger value stays in every later build until
     * something else overwrites it.
     */
    private CaptureRequest.Builder cameraCaptureRequestBuilder;
    private CameraDevice cameraDevice;

    /**
     * Written by onClick through startAutoFocus, by the capture callbacks and by
     * returnToPreviewCapture; it is read in captureListener.process.
     */
    private int cameraState = STATE_PREVIEW;

    /**
     * {@link TextureView.SurfaceTextureListener} handles several lifecycle events on a
     * {@link TextureView}.
     */
    private final TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {

        // This listener is installed only when onResume finds the texture not yet available, so
        // this is the first chance to open the camera.
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
            Log.d(TAG, "onSurfaceTextureAvailable: width: " + Integer.toString(width) + " height: " + Integer.toString(height));
            openCamera();
        }

        // The transform is recomputed for the new size, but reopening skips setUpCamera because
        // closeCamera keeps cameraId and imageCaptureSize. The capture size chosen earlier is
        // kept.
        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
            Log.d(TAG, "onSurfaceTextureSizeChanged: width: " + Integer.toString(width) + " height: " + Integer.toString(height));
            transformImage(width, height);
            if (cameraId != null) {
                // cameraId is non-null only after setUpCamera has run, so this skips closing when
                // the camera was never set up.
                closeCamera();
            }
            openCamera();
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
            Log.d(TAG, "onSurfaceTextureDestroyed");
            closeCamera();
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture texture) {
        }
    };

    /**
     * onOpened releases the permit taken in openCamera before createPreviewSession takes it again.
     * onDisconnected and onError release it first because closeCamera acquires it again.
     */
    private final CameraDevice.StateCallback cameraStateCallback = new CameraDevice.StateCallback() {

        @Override
        public void onOpened(@NonNull CameraDevice camera) {
            Log.d(TAG, "cameraStateCallback onOpened called");
            cameraOpenCloseLock.release();
            // This method is called when the camera is opened.  We start camera preview here.
            cameraDevice = camera;
            createPreviewSession();
        }

        @Override
        public void onDisconnected(@NonNull CameraDevice camera) {
            Log.d(TAG, "cameraStateCallback onDisconnected called");
            cameraOpenCloseLock.release();
            closeCamera();
            cameraDevice = null;
        }

        @Override
        public void onError(@NonNull CameraDevice camera, int error) {
            Log.d(TAG, "cameraStateCallback onError called with error: " + Integer.toString(error));
            cameraOpenCloseLock.release();
            closeCamera();
            cameraDevice = null;
        }

        @Override
        public void onClosed(CameraDevice camera) {
            Log.d(TAG, "cameraStateCallback onClosed called");
            cameraDevice = null;
            super.onClosed(camera);
        }

    };

    /**
     * Attached to the repeating preview and to each one-shot trigger capture. Partial and total
     * results both go through process, so the state can advance on whichever arrives first.
     */
    private final CameraCaptureSession.CaptureCallback captureListener = new CameraCaptureSession.CaptureCallback() {

        @Override
        public void onCaptureProgressed(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull CaptureResult partialResult) {
            process(partialResult);
        }

        @Override
        public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull TotalCaptureResult result) {
            process(result);
        }

        private void process(CaptureResult result) {
            switch (cameraState) {
                case STATE_PREVIEW:
                    // Do nothing on preview
                    break;
                // The repeating preview uses CONTINUOUS_PICTURE mode, so PASSIVE_FOCUSED counts as
                // focused here just like a completed trigger.
                case STATE_WAITING_LOCK: {
                    Log.d(TAG, "Capture Callback STATE_WAITING_LOCK");
                    // A null AF state restarts the focus trigger. A locked or passively focused
                    // state, or any other state except active scanning, moves on to the exposure check. Only
                    // NOT_FOCUSED_LOCKED restarts the trigger as well.
                    Integer afState = result.get(CaptureResult.CONTROL_AF_STATE);
                    if (afState == null) {
                        Log.d(TAG, "Auto Focus not set");
                        // Null auto focus state?  Try again
                        startAutoFocus();
                    } else if (afState == CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED) {
                        // Unable to lock focus, try again
                        Log.d(TAG, "Unable to get focus lock, trying again");
                        startAutoFocus();
                    } else if (afState == CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED || afState == CaptureResult.CONTROL_AF_STATE_PASSIVE_FOCUSED) {
                        // Focused!
                        Log.d(TAG, "Camera is focused");
                        transitionFromFocusLock(result);
                    } else if (afState != CaptureResult.CONTROL_AF_STATE_ACTIVE_SCAN) {
                        // Unexpected
                        Log.d(TAG, "Camera auto focus is in unexpected state: " + Integer.toString(afState));
                        transitionFromFocusLock(result);
                    }
                    // ACTIVE_SCAN matches no branch, so the state stays WAITING_LOCK and the next
                    // result is checked again.
                    break;
                 } case STATE_WAITING_PRECAPTURE: {
                    Log.d(TAG, "Capture Callback STATE_WAITING_PRECAPTURE");
                    // A null AE state also moves on here, while SEARCHING, INACTIVE or LOCKED keep
                    // waiting. FLASH_REQUIRED is read through CaptureRequest, but both classes
                    // inherit the constant from CameraMetadata, so the value is the same.
                    Integer aeState = result.get(CaptureResult.CONTROL_AE_STATE);
                    if (aeState == null ||
                            aeState == CaptureResult.CONTROL_AE_STATE_PRECAPTURE ||
                            aeState == CaptureRequest.CONTROL_AE_STATE_FLASH_REQUIRED ||
                            aeState == CaptureResult.CONTROL_AE_STATE_CONVERGED) {
                        // Auto Exposure in pre-capture
                        cameraState = STATE_WAITING_NON_PRECAPTURE;
                    }
                    break;
                } case STATE_WAITING_NON_PRECAPTURE: {
                    // Reached after precapture has begun. The still is taken on the first result
                    // that reports an AE state other than PRECAPTURE.
                    Integer aeState = result.get(CaptureResult.CONTROL_AE_STATE);
                    // Unlike the previous state, a null AE state here keeps waiting rather than
                    // moving on.
                    Log.d(TAG, "Capture Callback STATE_WAITING_NON_PRECAPTURE AE State: " + aeState);
                    if (aeState != null && aeState != CaptureResult.CONTROL_AE_STATE_PRECAPTURE) {
                        // Auto Exposure left pre-capture
                        captureStillPicture();
                    }
                    break;
                } default: {
                    // STATE_PICTURE_TAKEN ends up here, so results that arrive after the still
                    // request are only logged until returnToPreviewCapture sets PREVIEW again.
                    Log.d(TAG, "Camera in unexpected state: " + Integer.toString(cameraState));
                }
            }
        }

        // A missing AE state is treated as converged, so such devices capture at once without a
        // precapture trigger.
        private void transitionFromFocusLock(CaptureResult result) {
            Integer aeState = result.get(CaptureResult.CONTROL_AE_STATE);
            if (aeState == null || aeState == CaptureResult.CONTROL_AE_STATE_CONVERGED) {
                // Auto Exposure converged, we can capture
                captureStillPicture();
            } else {
                // Not converged, we need to precapture
                runPrecaptureSequence();
            }
        }

    };

    /**
     * Runs on the background handler set in getImageReader. acquireLatestImage returns the newest
     * image and drops older ones. For a JPEG reader, plane 0 holds the compressed bytes, and the
     * whole buffer capacity is copied.
     */
    private final ImageReader.OnImageAvailableListener imageReaderListener = new ImageReader.OnImageAvailableListener() {

        @Override
        public void onImageAvailable(ImageReader reader) {
            Log.d(TAG, "onImageAvailable called");
            Image image = reader.acquireLatestImage();
            if (image != null) {
                ByteBuffer buffer = image.getPlanes()[0].getBuffer();
                byte[] bytes = new byte[buffer.capacity()];
                buffer.get(bytes);
                // Slot 0 is filled only while it is null; every later image overwrites slot 1. For
                // example, if slot 0 already holds data when this activity starts, the front image
                // lands in slot 1.
                if (CameraExtension.storage[0] == null) {
                    CameraExtension.storage[0] = bytes;
                } else {
                    CameraExtension.storage[1] = bytes;
                }
                // Closing returns the buffer to the reader, which allows at most two images at
                // once.
                image.close();
            }

            // With the defaults (frontMode true, oneAndDone false), the first image takes the else
            // branch and the second finishes. With oneAndDone true, or when starting in back mode,
            // the first image finishes. This runs even when no image was acquired.
            if (oneAndDone || !isFrontMode) {
                // Set return result and post finish, we are done
                setResult(Activity.RESULT_OK, new Intent());
                finish();
                // Uses no enter animation and slides this activity out to the right.
                overridePendingTransition(0, android.R.anim.slide_out_right);
            } else {
                // Switch to back mode and convert back to preview mode
                isFrontMode = false;
                // Text views must be changed on the main thread, because this listener runs on the
                // camera thread. The preview restart is then posted back to the camera handler, so
                // it runs after the text change.
                new Handler(Looper.getMainLooper()).post(() -> {
                    updateMode(isFrontMode);
                    cameraBackgroundHandler.post(Camera2Activity.this::returnToPreviewCapture);
                });
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sets up views, the camera service and mode text only. The camera is opened later from
        // onResume or the surface listener.
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate called");

        setContentView(R.layout.activity_camera2);

        // Initialize views
        captureButton = findViewById(R.id.captureButton);
        camera2PreviewView = findViewById(R.id.camera2Preview);

        cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);

        // Read intent extras
        oneAndDone = getIntent().getBooleanExtra("oneAndDone", false);
        // Defaults to front mode, so a caller that sends no extras gets the two-image
        // front-then-back flow.
        isFrontMode = getIntent().getBooleanExtra("frontMode", true);

        // Update the view to show the proper content to the user
        updateMode(isFrontMode);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume called");

        // Must come before openCamera, which passes cameraBackgroundHandler to
        // CameraManager.openCamera.
        openBackgroundThread();

        if (camera2PreviewView.isAvailable()) {
            openCamera();
        } else {
            camera2PreviewView.setSurfaceTextureListener(surfaceTextureListener);
        }
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause called");
        // The camera is closed while its handler thread still runs, and the thread is joined
        // afterwards.
        closeCamera();
        closeBackgroundThread();
        super.onPause();
    }

    // Used by xml for onclick
    public void onCancel(View v) {
        Log.d(TAG, "onCancel called");
        // No result is set, so the caller receives the default RESULT_CANCELED.
        finish();
    }

    public void onClick(View v) {
        Log.d(TAG, "onClick called");
        // A tap before onConfigured has stored a session is ignored. A tap during an ongoing
        // sequence restarts it at WAITING_LOCK.
        if (cameraId != null && cameraCaptureRequestBuilder != null && cameraCaptureSession != null) {
            startAutoFocus();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any other outcome finishes the activity, including a denial, an empty result or a
        // different request code. A grant returns without opening the camera; opening is left to a
        // later openCamera call such as the one from onResume.
        if (requestCode == REQUEST_CODE_CAMERA_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        // This view really only works if we have the permission granted, bail if we don't get it
        finish();
    }

    private void openCamera() {
        Log.d(TAG, "openCamera called");
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Request the camera permission
            requestPermissions(new String[] { Manifest.permission.CAMERA }, REQUEST_CODE_CAMERA_PERMISSION);
        } else {
            // Setup reads the view size and its SurfaceTexture, so it needs the texture to be
            // available. Both callers of openCamera check that first.
            if (cameraId == null || imageCaptureSize == null) {
                // Trigger camera setup
                setUpCamera();
            }
            try {
                // Taken here and released by one of the device state callbacks once the open
                // attempt has a result, or below when the open call throws.
                if (!cameraOpenCloseLock.tryAcquire(2500, TimeUnit.MILLISECONDS)) {
                    // Lock not acquired in time, carry on anyway
                    Log.d(TAG, "Unable to acquire camera open/close lock");
                }
                try {
                    // Returns immediately; the result arrives on the background handler through
                    // cameraStateCallback.
                    cameraManager.openCamera(cameraId, cameraStateCallback, cameraBackgroundHandler);
                    Log.d(TAG, "openCameraCalled");
                } catch (CameraAccessException e) {
                    Log.d(TAG, "CameraAccessException in returnToPreviewCapture: " + e.getMessage());
                    Bugsnag.notify(e);
                    cameraOpenCloseLock.release();
                }
            } catch (InterruptedException e) {
                // An interrupt here leaves the camera unopened, and nothing retries.
                Log.d(TAG, "Exception acquiring camera lock while opening camera: " + e.getMessage());
            }
        }
    }

    /**
     * Called from onOpened on the camera thread. A null device loops back through openCamera
     * instead of building a session. The permit taken here is released in the finally block even
     * when tryAcquire timed out.
     */
    private void createPreviewSession() {
        try {
            if (!cameraOpenCloseLock.tryAcquire(2500, TimeUnit.MILLISECONDS)) {
                // Lock not acquired in time, carry on anyway
                Log.d(TAG, "Unable to acquire camera open/close lock in createPreviewSession");
            }
            Log.d(TAG, "createPreviewSession called");
            try {
                if (cameraId == null || imageCaptureSize == null) {
                    // Camera was probably force closed beneath us, perform setup operations
                    setUpCamera();
                }
                if (cameraDevice != null) {
                    if (cameraImageReader == null) {
                        // Init the image reader
                        cameraImageReader = getImageReader();
                    }
                    // Got a valid camera device, move to setting up a capture session
                    SurfaceTexture texture = camera2PreviewView.getSurfaceTexture();
                    // Wraps the TextureView's texture, whose default buffer size setUpCamera set
                    // to imageCaptureSize, so the preview frames match the capture size.
                    Surface previewSurface = new Surface(texture);
                    cameraCaptureRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                    cameraCaptureRequestBuilder.addTarget(previewSurface);
                    // The session is created with both the preview surface and the JPEG reader
                    // surface. captureStillPicture can then target the reader in this same session
                    // without reconfiguring it.
                    cameraDevice.createCaptureSession(Arrays.asList(previewSurface, cameraImageReader.getSurface()),
                        new CameraCaptureSession.StateCallback() {

                        @Override
                        public void onConfigured(@NonNull CameraCaptureSession session) {
                            try {
                                if (!cameraOpenCloseLock.tryAcquire(2500, TimeUnit.MILLISECONDS)) {
                                    // Lock not acquired in time, carry on anyway
                                    Log.d(TAG, "Unable to acquire camera open/close lock onConfigured preview session");
                                }
                                Log.d(TAG, "Preview CaptureSession onConfigured called");
                                if (cameraDevice == null) {
                                    Log.d(TAG, "Camera device is null");
                                } else {
                                    // If the camera was closed and reopened between
                                    // createCaptureSession and this callback, the session belongs
                                    // to the old device and is dropped rather than stored.
                                    if (session.getDevice() != cameraDevice) {
                                        Log.d(TAG, "Session configured for closed camera device");
                                    } else {
                                        cameraCaptureSession = session;
                                        try {
                                            // Set up display auto focus
                                            cameraCaptureRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_CANCEL);
                                            cameraCaptureRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                                            session.setRepeatingRequest(cameraCaptureRequestBuilder.build(), captureListener, cameraBackgroundHandler);
                                        } catch (CameraAccessException e) {
                                            Log.d(TAG, "Camera Access Exception: " + e.getMessage());
                                        }
                                    }
                                }
                            } catch (InterruptedException e) {
                                Log.d(TAG, "Exception trying to acuire lock in onConfigured preview sessions: " + e.getMessage());
                            } finally {
                                // Released even on timeout or interrupt, matching the acquire at
                                // the start of onConfigured.
                                cameraOpenCloseLock.release();
                            }
                         }

                        @Override
                        public void onConfigureFailed(@NonNull CameraCaptureSession session) {
                            Log.d(TAG, "onConfigureFailed creating capture session");
                        }

                        @Override
                        public void onClosed(CameraCaptureSession session) {
                            Log.d(TAG, "CaptureSession onClosed called");
                            super.onClosed(session);
                        }

                     }, cameraBackgroundHandler);
                } else {
                    // Attempt to open camera and keep going
                    openCamera();
                }
            } catch (CameraAccessException e) {
                Log.d(TAG, "Exception creating preview session: " + e.getMessage());
            }
        } catch (InterruptedException e) {
            Log.d(TAG, "Exception calling createPreviewSession: " + e.getMessage());
        } finally {
            cameraOpenCloseLock.release();
        }
    }

    /**
     * Needs imageCaptureSize set by setUpCamera. Any previous reader is closed first, so only one
     * is live at a time.
     */
    private ImageReader getImageReader() {
        Log.d(TAG, "getImageReader called");
        if (cameraImageReader != null) {
            cameraImageReader.close();
            cameraImageReader = null;
        }

        cameraImageReader = ImageReader.newInstance(imageCaptureSize.getWidth(),
                imageCaptureSize.getHeight(), ImageFormat.JPEG, 2);
        // Restarts the camera thread if onPause has already cleared the handler, so the listener
        // always has a handler to run on.
        if (cameraBackgroundHandler == null) {
            openBackgroundThread();
        }
        cameraImageReader.setOnImageAvailableListener(imageReaderListener, cameraBackgroundHandler);
        return cameraImageReader;
    }

    /**
     * Called from onPause and the surface listener on the main thread, and from onDisconnected and
     * onError on the camera thread. The session is aborted and closed first, then the device, then
     * the reader.
     */
    private void closeCamera() {
        Log.d(TAG, "closeCamera called");
        try {
            cameraOpenCloseLock.acquire();
        } catch (InterruptedException e) {
            Log.d(TAG, "Exception acquiring camera lock while closing camera: " + e.getMessage());
        } finally {
            // Release the session, device and reader even if the lock could not be acquired
            if (cameraCaptureSession != null) {
                try {
                    cameraCaptureSession.abortCaptures();
                } catch (CameraAccessException e) {
                    Log.d(TAG, "Exception closing camera: " + e.getMessage());
                }
                cameraCaptureSession.close();
                cameraCaptureSession = null;
            }

            if (cameraDevice != null) {
                cameraDevice.close();
                cameraDevice = null;
            }

            if (cameraImageReader != null) {
                cameraImageReader.close();
                cameraImageReader = null;
            }

            cameraOpenCloseLock.release();
        }
    }

    private void openBackgroundThread() {
        Log.d(TAG, "openBackgroundThread called");
        // Each call makes a fresh thread. onResume always calls it, and getImageReader calls it
        // only when the handler is null.
        cameraBackgroundThread = new HandlerThread("camera_background_thread");
        cameraBackgroundThread.start();
        cameraBackgroundHandler = new Handler(cameraBackgroundThread.getLooper());
    }

    /**
     * quitSafely lets messages already due still run, and join waits for the thread to end. Both
     * fields are cleared so getImageReader can start a new thread.
     */
    private void closeBackgroundThread() {
        Log.d(TAG, "closeBackgroundThread called");
        if (cameraBackgroundHandler != null) {
            cameraBackgroundThread.quitSafely();
            try {
                cameraBackgroundThread.join();
            } catch (InterruptedException e) {
                Log.d(TAG, "Exception joining background thread: " + e.getMessage());
            }
            cameraBackgroundThread = null;
            cameraBackgroundHandler = null;
        }
    }

    /**
     * The parameter shadows the field of the same name. helpText and cancelButtonText are shared
     * by both sides, while the overlay and capture button texts come from the Front or Back extra.
     */
    private void updateMode(boolean isFrontMode) {
        Log.d(TAG, "updateMode called");
        // Set up the view for capturing the front or the back
        Intent intent = getIntent();
        String helpText = intent.getStringExtra("helpText");
        String overlayText = isFrontMode ? intent.getStringExtra("overlayTextFront") : intent.getStringExtra("overlayTextBack");
        String captureButtonText = isFrontMode ? intent.getStringExtra("captureButtonTextFront") : intent.getStringExtra("captureButtonTextBack");
        String cancelButtonText = intent.getStringExtra("cancelButtonText");

        // The last argument is the negation, so back mode turns on the endorsement message check.
        updateUIText(helpText, overlayText, captureButtonText, cancelButtonText, !isFrontMode);
    }

    /**
     * Runs after the front image, once captureStillPicture has stopped the repeating request. A
     * one-shot capture sends the cancel triggers to release the focus and exposure locks. The
     * state is reset before the repeating preview restarts, so its results are ignored again; that
     * repeating request carries the same cancel values, because the builder keeps them.
     */
    private void returnToPreviewCapture() {
        try {
            // Cancel the precapture and auto focus triggers
            cameraCaptureRequestBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_CANCEL);
            cameraCaptureRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_CANCEL);
            cameraCaptureSession.capture(cameraCaptureRequestBuilder.build(), captureListener, cameraBackgroundHandler);
            // Go back to preview capture
            cameraState = STATE_PREVIEW;
            // Now set up preview capture
            cameraCaptureSession.setRepeatingRequest(cameraCaptureRequestBuilder.build(), captureListener, cameraBackgroundHandler);
        } catch (CameraAccessException e) {
            Log.d(TAG, "CameraAccessException in returnToPreviewCapture: " + e.getMessage());
        }
    }

    /**
     * The state is set before the capture is queued, so this capture's first result is handled as
     * WAITING_LOCK. The trigger is one-shot while the repeating preview keeps running, and START
     * stays in the builder for later builds. Needs a session and builder, which onClick checks and
     * which exist whenever process calls this.
     */
    private void startAutoFocus() {
        // Time to start focusing, best to get a lock
        cameraState = STATE_WAITING_LOCK;
        cameraCaptureRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_START);
        try {
            cameraCaptureSession.capture(cameraCaptureRequestBuilder.build(), captureListener, cameraBackgroundHandler);
        } catch (CameraAccessException e) {
            Log.d(TAG, "CameraAccessException in startAutoFocus: " + e.getMessage());
        }
    }

    /**
     * As with startAutoFocus, the state is set before the capture so its results are judged
     * against WAITING_PRECAPTURE.
     */
    private void runPrecaptureSequence() {
        try {
            cameraCaptureRequestBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_START);
            // PreCapture in waiting
            cameraState = STATE_WAITING_PRECAPTURE;
            cameraCaptureSession.capture(cameraCaptureRequestBuilder.build(), captureListener, cameraBackgroundHandler);
        } catch (CameraAccessException e) {
            Log.d(TAG, "CameraAccessException in runPrecaptureSequence: " + e.getMessage());
        }
    }

    /**
     * Picks the first back-facing camera in list order and stops there. With no back camera,
     * cameraId and imageCaptureSize stay null. The SurfaceTexture size list also sets the JPEG
     * ImageReader size.
     */
    private void setUpCamera() {
        Log.d(TAG, "setUpCamera called");
        try {
            // Must cycle through cameras to find which are available
            for (String camId : cameraManager.getCameraIdList()) {
                CameraCharacteristics cameraCharacteristics = cameraManager.getCameraCharacteristics(camId);
                // Looking for back facing camera
                Integer direction = cameraCharacteristics.get(CameraCharacteristics.LENS_FACING);
                if (direction == CameraMetadata.LENS_FACING_BACK) {
                    cameraId = camId;
                    // Select the size of the image capture
                    StreamConfigurationMap streamMap = cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                    // The SurfaceTexture is used for the preview because of the TextureView
                    Size[] previewSizes = streamMap.getOutputSizes(SurfaceTexture.class);
                    // Set the preview size by using the preview size we need, which is the size of the surface
                    imageCaptureSize = getImageCaptureSize(previewSizes, FINAL_IMAGE_WIDTH, FINAL_IMAGE_HEIGHT,
                            new Size(camera2PreviewView.getWidth(), camera2PreviewView.getHeight()));
                    // Now we know the size we need to request an image capture at, make sure the custom view can
                    // adapt based on the image size
                    camera2PreviewView.setAspectRatio(imageCaptureSize.getWidth(), imageCaptureSize.getHeight());
                    // Set the default buffer size as well so we don't get the default
                    camera2PreviewView.getSurfaceTexture().setDefaultBufferSize(imageCaptureSize.getWidth(), imageCaptureSize.getHeight());
                    break;
                }
            }
        } catch (CameraAccessException e) {
            Log.d(TAG, "Camera Access Exception setting camera up: " + e.getMessage());
        }
    }

    /**
     * Does nothing until setUpCamera has chosen a size. The buffer rectangle swaps width and
     * height so that a landscape capture size lines up with the view's sides before scaling.
     */
    private void transformImage(int previewWidth, int previewHeight) {
        Log.d(TAG, "transformImage called");
        if (imageCaptureSize == null || camera2PreviewView == null) {
            return;
        }
        Matrix matrix = new Matrix();
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        RectF viewRect = new RectF(0, 0, previewWidth, previewHeight);
        RectF bufferRect = new RectF(0, 0, imageCaptureSize.getHeight(), imageCaptureSize.getWidth());
        float centerX = viewRect.centerX();
        float centerY = viewRect.centerY();

        bufferRect.offset(centerX - bufferRect.centerX(), centerY - bufferRect.centerY());
        matrix.setRectToRect(viewRect, bufferRect, Matrix.ScaleToFit.FILL);
        // Scales the buffer to fill the view, for example a 1080x1440 view with a 1600x1200 buffer
        // uses the larger of 1440/1200 and 1080/1600 for both axes.
        float scale = Math.max((float) previewHeight / imageCaptureSize.getHeight(), (float) previewWidth / imageCaptureSize.getWidth());
        matrix.postScale(scale, scale, centerX, centerY);
        if (Surface.ROTATION_90 == rotation || Surface.ROTATION_270 == rotation) {
            // Surface.ROTATION_90 is 1 and ROTATION_270 is 3, so this rotates by -90 or +90
            // degrees. ROTATION_0 and ROTATION_180 get no rotation here.
            matrix.postRotate(90 * (rotation - 2), centerX, centerY);
        }
        camera2PreviewView.setTransform(matrix);
    }

    /**
     * Reached from captureListener on the camera thread. The state is set first, so any further
     * preview results fall into process's default branch. Returns early with no request when the
     * device has been closed.
     */
    private void captureStillPicture() {
        cameraState = STATE_PICTURE_TAKEN;
        try {
            if (cameraDevice == null) {
                return;
            }
            CaptureRequest.Builder captureBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            captureBuilder.addTarget(cameraImageReader.getSurface());
            captureBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            // JPEG_QUALITY takes a byte, so the value 30 is narrowed. ORIENTATIONS.get gives 0 for
            // a rotation missing from the map.
            captureBuilder.set(CaptureRequest.JPEG_QUALITY, (byte) FINAL_IMAGE_COMPRESSION);
            int rotation = getWindowManager().getDefaultDisplay().getRotation();
            captureBuilder.set(CaptureRequest.JPEG_ORIENTATION, ORIENTATIONS.get(rotation));
            CameraCaptureSession.CaptureCallback stillCaptureCallback = new CameraCaptureSession.CaptureCallback() {
                @Override
                public void onCaptureCompleted(@NonNull CameraCaptureSession session,
                                               @NonNull CaptureRequest request,
                                               @NonNull TotalCaptureResult result) {
                    Log.d(TAG, "Image capture completed");
                    cameraState = STATE_PICTURE_TAKEN;
                }
            };

            // Stopping the repeating preview and aborting queued trigger captures leaves the still
            // request alone in the queue. The resulting image reaches imageReaderListener.
            cameraCaptureSession.stopRepeating();
            cameraCaptureSession.abortCaptures();
            // A null handler makes this callback run on the current thread's looper, which is the
            // camera thread here.
            cameraCaptureSession.capture(captureBuilder.build(), stillCaptureCallback, null);

        } catch (CameraAccessException e) {
            Log.d(TAG, "CameraAccessException in captureStillPicture: " + e.getMessage());
        }
    }

    /**
     * Returns the allowed size whose height to width ratio is closest to the preview's short to long side ratio. Sizes over
     * maxWidth or maxHeight are skipped. An exact ratio match returns at once, and a tie keeps the
     * earlier size.
     */
    private Size getImageCaptureSize(Size[] choices, int maxWidth, int maxHeight, Size previewSize) {
        Log.d(TAG, "getImageCaptureSize called");

        // A 0x0 marker meaning no size has been picked yet. If no choice fits within the limits,
        // this 0x0 size is returned as is.
        Size imageWithRatio = new Size(0, 0);

        // Get preview ratio, forcing a width of 1
        int width = previewSize.getWidth();
        // For a 1080x1440 view the ratio is 1080/1440 = 0.75, matching a 1600x1200 candidate's
        // 1200/1600 = 0.75.
        float ratio = (float) Math.min(previewSize.getHeight(), width) / Math.max(previewSize.getHeight(), width);
        Log.d(TAG, "Got aspect ratio " + Float.toString(ratio));
        for (Size size : choices) {
            int possibleWidth = size.getWidth();
            int possibleHeight = size.getHeight();
            Log.d(TAG, "Got possible size " + Integer.toString(possibleWidth) + " x " + Integer.toString(possibleHeight));
            if (possibleWidth <= maxWidth && possibleHeight <= maxHeight) {
                float possibleRatio = (float) possibleHeight / possibleWidth;
                Log.d(TAG, "Got possible ratio " + Float.toString(possibleRatio));
                // This one takes priority immediately
                if (possibleRatio == ratio) {
                    Log.d(TAG, "Perfect Ratio, returning size");
                    return size;
                } else if (imageWithRatio.getWidth() == 0 || imageWithRatio.getHeight() == 0) {
                    Log.d(TAG, "Setting previewSize to option");
                    imageWithRatio = size;
                } else {
                    // Recomputed from the current best on each pass, rather than stored.
                    float bestRatio = (float) imageWithRatio.getHeight() / imageWithRatio.getWidth();
                    Log.d(TAG, "Got preview aspect ratio " + Float.toString(possibleRatio));
                    if (Math.abs(possibleRatio - ratio) < Math.abs(bestRatio - ratio)) {
                        Log.d(TAG, "Setting previewSize to option with better ratio");
                        imageWithRatio = size;
                    }
                }
            }
        }
        // Log the returned image Size just to get an idea of what it looks like
        Log.d(TAG, "Got preview size: " + Integer.toString(imageWithRatio.getWidth()) + " x " + Integer.toString(imageWithRatio.getHeight()));
        return imageWithRatio;
    }

    private void updateUIText(String helpText, String overlayText, String captureButtonText, String cancelButtonText, boolean isBackMode) {
        Log.d(TAG, "updateUIText called");
        TextView overlayTextView = findViewById(R.id.overlayText);
        TextView helpTextView = findViewById(R.id.helpText);
        Button captureButton = findViewById(R.id.captureButton);
        Button cancelButton = findViewById(R.id.cancelButton);

        overlayTextView.setText(overlayText);
        helpTextView.setText(helpText);
        captureButton.setText(captureButtonText);
        cancelButton.setText(cancelButtonText);

        // The endorsement container is shown only in back mode and only when that string resource
        // is not empty. Nothing here hides it again.
        if (isBackMode && !getResources().getString(R.string._t_mob_rdc_camera_back_endorsement_message).isEmpty()) {
            ConstraintLayout endorsementMessageContainer = findViewById(R.id.endorsement_message_Container);
            endorsementMessageContainer.setVisibility(View.VISIBLE);
            TextView endorsementMessage = findViewById(R.id.endorsement_message_TextView);
            endorsementMessage.setText(R.string._t_mob_rdc_camera_back_endorsement_message);

        }
    }
}
