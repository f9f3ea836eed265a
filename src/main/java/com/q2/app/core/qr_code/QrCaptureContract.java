/*
 * Splits QR capture into a View, implemented by the activity, and a Presenter. The View handles
 * permission, box drawing, dialogs and finishing, and builds the detector and camera source. The
 * Presenter drives the camera from surface and lifecycle events. Two callback interfaces bring the
 * answers of the asynchronous permission request and settings dialog back to the presenter.
 */
package com.q2.app.core.qr_code;

import android.graphics.Rect;
import android.view.SurfaceHolder;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.barcode.BarcodeDetector;

public interface QrCaptureContract {
  interface View {
    boolean cameraPermissionGranted();

    void clearRectangle();

    void requestCameraPermission(PermissionRequestCallback permissionRequestCallback);

    void displayCameraSettingsDialog(final CameraSettingsDialogCallback callback);

    void displaySuccessMsg(String msg);

    void drawRectangle(Rect rect);

    void finishActivity();

    void finishActivityWithFailure(int failureType);

    void finishActivityWithResult(String value);

    BarcodeDetector getBarcodeDetector(int formats);

    CameraSource.Builder getCameraSourceBuilder(BarcodeDetector detector);
  }

  interface Presenter {
    SurfaceHolder.Callback getPreviewSurfaceCallback();

    void resume();

    void pause();

    void cancel();
  }

  interface PermissionRequestCallback {
    void permissionResult(Boolean permissionGranted);
  }

  interface CameraSettingsDialogCallback {
    void goToSettingsClicked();

    void cancelClicked();
  }
}
