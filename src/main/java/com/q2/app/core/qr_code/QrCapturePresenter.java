/*
 * Drives the camera and barcode detection for the QR screen. The camera starts only when the
 * preview surface has reported a size and camera permission is granted; every path into it goes
 * through cameraEventOccurred, which opens a CameraSource feeding a QR-only detector. Detections
 * pass through qrFocusingProcessor to barcodeTracker, which draws the scaled bounding box. Once
 * one raw value has been seen for two seconds, the tracker marks the capture and finishes with
 * that value two seconds later. pause releases the camera and detector; resume re-checks
 * permission, asks for it once, and falls back to a settings dialog.
 */
package com.q2.app.core.qr_code;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceHolder;

import com.google.android.gms.common.images.Size;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.io.IOException;

public class QrCapturePresenter implements QrCaptureContract.Presenter {
  private static final String TAG = "QrCapturePresenter";
  /**
   * Milliseconds a value must stay detected before capture, and also the delay before finishing.
   * Example: first seen at t=1000, an update at t=3000 captures it, and the result is delivered
   * near t=5000.
   */
  private static final long requiredDetectionTime = 2_000L;
  private QrCaptureContract.View qrView;
  private SurfaceHolder previewSurfaceHolder;
  /**
   * True between surfaceChanged and surfaceDestroyed; together with cameraPermissionGranted it
   * gates camera start.
   */
  private boolean previewSurfaceIsReady;
  private boolean cameraPermissionGranted;
  /**
   * The system prompt is shown at most once per presenter; later resumes without permission do
   * nothing unless the user is returning from settings.
   */
  private boolean cameraPermissionRequested;
  /**
   * Set when the user taps go to settings; the next resume clears it and either starts the camera
   * or finishes with access denied.
   */
  private boolean userReturningFromOsSettings;
  /**
   * Start time for the value in detectedValue; reset whenever a different raw value is detected.
   */
  private long firstDetectionTime;
  private String detectedValue;
  /**
   * Once true, the tracker stops drawing and timing, and it is never reset, so at most one result
   * is posted.
   */
  private boolean barcodeCaptured;
  private CameraSource cameraSource;
  private BarcodeDetector barcodeDetector;
  private Size cameraSize, surfaceSize;
  /**
   * Multiply camera-frame coordinates to get surface coordinates; while both are zero, every box
   * maps to an empty rect.
   */
  private float xScaleFactor;
  private float yScaleFactor;
  private SurfaceHolder.Callback previewSurfaceHolderCallback =
      new SurfaceHolder.Callback() {

        @Override
        public void surfaceChanged(
            SurfaceHolder surfaceHolder, int format, int width, int height) {
          Log.d(TAG, "surfaceChanged format: " + format + ", width: " + width + ", hieght: " + height);
          // The surface has its size only here, so the camera start is triggered here and not in
          // surfaceCreated.
          previewSurfaceIsReady = true;
          surfaceSize = new Size(width, height);
          cameraEventOccurred();
        }

        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
          Log.d(TAG, "surfaceCreated");
          previewSurfaceHolder = surfaceHolder;
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
          Log.d(TAG, "surfaceDestroyed");
          // Only the flag is cleared; the camera itself is released by pause.
          previewSurfaceIsReady = false;
        }
      };

  private Tracker<Barcode> barcodeTracker =
      new Tracker<Barcode>() {
        @Override
        public void onDone() {
          super.onDone();
          Log.d(TAG, "onDone:");
          // The box is kept after a capture, so it stays visible during the finishing delay.
          if (!barcodeCaptured) {
            qrView.clearRectangle();
          }
        }

        @Override
        public void onMissing(Detector.Detections<Barcode> detections) {
          super.onMissing(detections);
          Log.d(TAG, "onMissing:");
        }

        @Override
        public void onNewItem(int id, Barcode barcode) {
          super.onNewItem(id, barcode);
          Log.d(TAG, "onNewItem: " + id + " : " + barcode.displayValue);

          if (!barcodeCaptured) {
            // The timer restarts only for a different raw value, so the same code seen again under
            // a new id keeps its original start time.
            if (detectedValue == null || !detectedValue.equals(barcode.rawValue)) {
              firstDetectionTime = System.currentTimeMillis();
              detectedValue = barcode.rawValue;
              Log.d(TAG, "Set first detection time to: " + firstDetectionTime);
            }

                qrView.drawRectangle(translateBoundBox(barcode.getBoundingBox()));
          }
        }

        @Override
        public void onUpdate(Detector.Detections<Barcode> detections, Barcode barcode) {
          super.onUpdate(detections, barcode);
          Log.d(TAG, "onUpdate: " + barcode.displayValue);
          if (!barcodeCaptured) {
            qrView.drawRectangle(translateBoundBox(barcode.getBoundingBox()));

            Log.d(TAG, "Current Time: " + System.currentTimeMillis() + " First Detection Time: " + firstDetectionTime);
            if (System.currentTimeMillis() - firstDetectionTime >= requiredDetectionTime) {
              Log.d(TAG, "Captured QR Code: " + barcode.displayValue);
              // Set before posting, so later updates cannot post a second result.
              barcodeCaptured = true;

              Handler mainHandler = new Handler(Looper.getMainLooper());
              mainHandler.postDelayed(
                  () -> qrView.finishActivityWithResult(barcode.rawValue),
                  requiredDetectionTime);
            }
          }
        }
      };

  public QrCapturePresenter(QrCaptureContract.View qrView) {
    this.qrView = qrView;
    this.previewSurfaceIsReady = false;
  }

  @Override
  public SurfaceHolder.Callback getPreviewSurfaceCallback() {
    return previewSurfaceHolderCallback;
  }

  /**
   * Synchronized because it is reached from surface callbacks, resume and the permission answer.
   * Each call reopens the camera, so a repeated surfaceChanged restarts it. A SecurityException
   * finishes as access denied and an IOException as not supported, and the scale is still computed
   * after either.
   */
  private synchronized void cameraEventOccurred() {
    Log.d("TAG", "cameraEventOccurred called");
    if (previewSurfaceIsReady && cameraPermissionGranted) {
      Log.d("TAG", "surface is ready and permission is granted");
      openCameraSource();

      //noinspection MissingPermission
      try {
        cameraSource.start(previewSurfaceHolder);
      } catch (SecurityException se) {
        Log.d(TAG, "SEcurity Exception: " + se.getMessage());
        qrView.finishActivityWithFailure(QrCaptureActivity.QR_FAILURE_CAMERA_ACCESS_DENIED);
      } catch (IOException e) {
        Log.d(TAG, "IOException: " + e.getMessage());
        qrView.finishActivityWithFailure(
            QrCaptureActivity.QR_FAILURE_QR_CAPTURE_NOT_SUPPORTED);
      }

      setScaleFactor();
    }
  }

  /**
   * Either part may already be null; both are nulled so the next open builds fresh ones.
   */
  private synchronized void closeCameraSource() {
    Log.d(TAG, "closeCameraSource called");

    if (barcodeDetector != null) {
      barcodeDetector.release();
      barcodeDetector = null;
    }

    if (cameraSource != null) {
      cameraSource.stop();
      cameraSource.release();
      cameraSource = null;
    }
  }

  private synchronized void openCameraSource() {

    Log.d(TAG, "openCameraSource called");
    // Closing an open source also drops the detector, so the block below then builds a new one;
    // otherwise an existing detector is reused.
    if (cameraSource != null) {
      closeCameraSource();
    }

    if (barcodeDetector == null) {
      barcodeDetector = qrView.getBarcodeDetector(Barcode.QR_CODE);
      barcodeDetector.setProcessor(new qrFocusingProcessor(barcodeDetector, barcodeTracker));
    }

    // Requests the back camera at 2046x2046, 20 fps with autofocus; the library picks a supported
    // preview size, which setScaleFactor reads back with getPreviewSize.
    cameraSource =
        qrView
            .getCameraSourceBuilder(barcodeDetector)
            .setFacing(CameraSource.CAMERA_FACING_BACK)
            .setRequestedPreviewSize(2046, 2046)
            .setRequestedFps(20.0f)
            .setAutoFocusEnabled(true)
            .build();
  }

  @Override
  public void pause() {
    closeCameraSource();
  }

  @Override
  public void resume() {
    Log.d(TAG, "resume called");
    cameraPermissionGranted = qrView.cameraPermissionGranted();

    if (userReturningFromOsSettings) {
      userReturningFromOsSettings = false;

      if (cameraPermissionGranted) {
        cameraEventOccurred();
      } else {
        qrView.finishActivityWithFailure(QrCaptureActivity.QR_FAILURE_CAMERA_ACCESS_DENIED);
      }
    } else if (!cameraPermissionGranted && !cameraPermissionRequested) {

      // Set before the request so a resume that runs while the prompt is up does not ask again.
      cameraPermissionRequested = true;

      qrView.requestCameraPermission(
          permissionGranted -> {
            if (permissionGranted) {
              cameraPermissionGranted = true;
              cameraEventOccurred();
            } else {
              // On denial, cancel finishes as canceled by the user; going to settings only sets
              // the flag, and the real check happens on the resume after the user returns.
              qrView.displayCameraSettingsDialog(
                  new QrCaptureContract.CameraSettingsDialogCallback() {
                    @Override
                    public void cancelClicked() {
                      cancel();
                    }

                    @Override
                    public void goToSettingsClicked() {
                      Log.d(TAG, "Goto settings clicked");
                      userReturningFromOsSettings = true;
                    }
                  });
            }
          });
    } else if (cameraPermissionGranted) {
      // On an ordinary resume with permission the camera restarts if the surface is ready;
      // otherwise the later surfaceChanged starts it.
      cameraEventOccurred();
    }
  }

  public void cancel() {
    qrView.finishActivityWithFailure(QrCaptureActivity.QR_FAILURE_CANCELED_BY_USER);
  }

  /** Scales a detected bounding box from camera coordinates to preview surface coordinates. */
  private Rect translateBoundBox(Rect rect) {
    // Stays empty when the camera is closed or the surface is gone, and drawing it clears the box.
    Rect translatedRect = new Rect();

    if (cameraSource != null && previewSurfaceIsReady) {
      // Example: with a yScaleFactor of 0.9, a box top of 100 becomes 90.
      translatedRect.top = Math.round(rect.top * yScaleFactor);
      translatedRect.bottom = Math.round(rect.bottom * yScaleFactor);
      translatedRect.left = Math.round(rect.left * xScaleFactor);
      translatedRect.right = Math.round(rect.right * xScaleFactor);
    }
    return translatedRect;
  }

  private void setScaleFactor() {

    if (cameraSource != null && previewSurfaceIsReady) {
      // Read once after the first start and kept across later restarts.
      if (cameraSize == null) {
        cameraSize = cameraSource.getPreviewSize();
      }

      // Usually set by surfaceChanged; the holder's frame is read only if it is still missing.
      if (surfaceSize == null) {
        Rect surfaceRect = previewSurfaceHolder.getSurfaceFrame();
        surfaceSize = new Size(surfaceRect.width(), surfaceRect.height());
      }
    }

    if (cameraSize != null && surfaceSize != null) {
      // Scale is surface size divided by camera size, with the camera axes paired crosswise;
      // example: a surface width of 1080 over the height of a 1600x1200 camera preview gives 0.9.
      xScaleFactor = (float) surfaceSize.getWidth() / cameraSize.getHeight();
      yScaleFactor = (float) surfaceSize.getHeight() / cameraSize.getWidth();
    } else {
      // Without both sizes the factors are zero, so translateBoundBox yields empty boxes.
      xScaleFactor = 0.0f;
      yScaleFactor = 0.0f;
    }
  }
}
