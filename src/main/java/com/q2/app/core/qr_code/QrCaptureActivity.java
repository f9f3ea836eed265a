/*
 * Hosts the camera preview for scanning a QR code and hands the scanned value, or a failure code,
 * back to the launching activity as its result. It inflates the layout, creates the presenter and
 * gives the preview surface's callbacks to it. Lifecycle calls go to the presenter's resume and
 * pause, which open and close the camera. The presenter calls back through the View methods to
 * check or request camera permission, draw the code's bounds on the overlay, show the settings
 * dialog and finish. A permission answer arrives in onRequestPermissionsResult and goes to the
 * single pending callback.
 */
package com.q2.app.core.qr_code;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.q2.app.core.R;

public class QrCaptureActivity extends AppCompatActivity implements QrCaptureContract.View {
  private static final String TAG = "QrCaptureActivity";

  // key for getting failure type in the result data in onActivityResult method of calling
  // activity.
  public static final String QR_FAILURE_TYPE = "com.q2.app.code.qr_code.qr_failure_type";
  // key for getting returned qr code value from the result data in onActivityResult method of
  // calling activity.
  public static final String CAPTURED_QR_CODE_VALUE =
      "com.q2.app.code.qr_code.capture_qr_code_value";
  // key for setting message to be displayed in the QR Code capture screen. This message is
  // passed in the intent.
  public static final String CAPTURE_QR_CODE_MSG = "com.q2.app.code.qr_code.capture_qr_code_msg";
  /**
   * Passed to setResult on both success and failure, so callers tell the two apart by which extra
   * is present: CAPTURED_QR_CODE_VALUE or QR_FAILURE_TYPE.
   */
  public static final int CAPTURED_QR_CODE_REQUEST = 8;

  /**
   * Values stored under QR_FAILURE_TYPE when the screen closes without a code.
   */
  public static final int QR_FAILURE_CANCELED_BY_USER = 0;
  public static final int QR_FAILURE_CAMERA_ACCESS_DENIED = 1;
  public static final int QR_FAILURE_QR_CAPTURE_NOT_SUPPORTED = 2;

  private BarcodeOverlayView barcodeOverlayView;
  private SurfaceView previewSurfaceView;
  /**
   * Callback for the one outstanding camera permission request; it is set by
   * requestCameraPermission and cleared once answered.
   */
  private QrCaptureContract.PermissionRequestCallback permissionRequestCallback;
  /**
   * Matched in onRequestPermissionsResult so answers to other requests count as denied.
   */
  private static final int REQUEST_CODE_CAMERA_PERMISSION = 9;
  private Button qrCancelButton;
  private QrCaptureContract.Presenter presenter;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_qr_code_capture);

    qrCancelButton = findViewById(R.id.qr_cancel_button);
    previewSurfaceView = findViewById(R.id.qr_capture_preview);

    // The lambda reads presenter only when clicked, and clicks are handled on the main thread
    // after onCreate returns, so presenter is assigned by then.
    qrCancelButton.setOnClickListener(view -> presenter.cancel());

    presenter = new QrCapturePresenter(this);

    // The presenter starts the camera only after the surface reports its size and permission is
    // granted, so it must receive these surface events.
    previewSurfaceView.getHolder().addCallback(presenter.getPreviewSurfaceCallback());

    // Starts with an empty rect so no box shows until a code is detected; it is added on top of
    // the preview layout.
    barcodeOverlayView = new BarcodeOverlayView(getApplicationContext(), new Rect(0, 0, 0, 0));
    barcodeOverlayView.setLayoutParams(
        new RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

    ConstraintLayout previewLayout = findViewById(R.id.qr_capture_layout);
    previewLayout.addView(barcodeOverlayView);

    // Optional instruction text from the launching intent; null or empty keeps the layout's
    // default text.
    String captureMessage = getIntent().getStringExtra(CAPTURE_QR_CODE_MSG);
    if (null != captureMessage && !captureMessage.isEmpty()) {
      TextView tv = findViewById(R.id.qr_inst_textview);
      tv.setText(captureMessage);
    }
  }

  @Override
  protected void onPause() {
    // The presenter releases the detector and camera before the activity finishes pausing.
    presenter.pause();
    super.onPause();
  }

  @Override
  public void onRequestPermissionsResult(
      int requestCode, String[] permissions, @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    if (null != permissionRequestCallback) {
      // Counts as granted only when the code matches and the first result is a grant; an empty
      // grantResults array counts as denied.
      permissionRequestCallback.permissionResult(
          requestCode == REQUEST_CODE_CAMERA_PERMISSION
              && grantResults.length > 0
              && grantResults[0] == PackageManager.PERMISSION_GRANTED);
      // Cleared so the same callback is not answered twice.
      permissionRequestCallback = null;
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // The presenter re-checks permission on each resume, so a grant made in system settings is
    // seen here.
    presenter.resume();
  }

  @Override
  public boolean cameraPermissionGranted() {
    return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
        == PackageManager.PERMISSION_GRANTED;
  }

  @Override
  public void clearRectangle() {
    // A zero-size rect clears the drawn box.
    barcodeOverlayView.setBoundsRect(new Rect(0, 0, 0, 0));
  }

  @Override
  public void displayCameraSettingsDialog(
      final QrCaptureContract.CameraSettingsDialogCallback callback) {

    AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
    alertDialog.setTitle(R.string._t_mob_push_warning);
    alertDialog.setMessage(R.string._t_mob_qrcode_alert_message);
    // The settings button opens the app's settings and flags the presenter, which re-checks
    // permission on the next resume; cancel closes the screen as canceled by the user.
    alertDialog.setPositiveButton(
        R.string._t_mob_gotosettings,
        new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            showNotificationSettings();
            callback.goToSettingsClicked();
            dialog.dismiss();
          }
        });
    alertDialog.setNegativeButton(
        R.string._t_cancel,
        new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            callback.cancelClicked();
          }
        });
    alertDialog.show();
  }

  /**
   * Opens the system app-details settings screen for this package, where camera permission can be
   * granted; NEW_TASK starts it in its own task, and the extras carry the package name and uid.
   */
  private void showNotificationSettings() {
    Intent settingsIntent = new Intent();
    settingsIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
    settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    settingsIntent.setData(Uri.fromParts("package", getPackageName(), null));
    settingsIntent.putExtra("app_package", getApplicationContext().getPackageName());
    settingsIntent.putExtra("app_uid", getApplicationContext().getApplicationInfo().uid);
    settingsIntent.putExtra(
        Settings.EXTRA_APP_PACKAGE, getApplicationContext().getPackageName());
    startActivity(settingsIntent);
  }

  public void displaySuccessMsg(String msg) {
    // Posting to the main looper lets this be called from a non-UI thread, such as a detector
    // callback.
    Handler mainHandler = new Handler(Looper.getMainLooper());
    mainHandler.post(() -> Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show());
  }

  @Override
  public void drawRectangle(Rect rect) {
    barcodeOverlayView.setBoundsRect(rect);
  }

  @Override
  public void finishActivity() {
    finish();
  }

  @Override
  public void finishActivityWithFailure(int failureType) {
    Intent intent = new Intent();
    intent.putExtra(QR_FAILURE_TYPE, failureType);
    // The failure type goes in the result intent; callers read it with QR_FAILURE_TYPE.
    setResult(CAPTURED_QR_CODE_REQUEST, intent);
    finishActivity();
  }

  @Override
  public BarcodeDetector getBarcodeDetector(int formats) {
    // Built with the application context and limited to the given format bitmask; the presenter
    // asks for Barcode.QR_CODE only.
    return new BarcodeDetector.Builder(getApplicationContext()).setBarcodeFormats(formats).build();
  }

  @Override
  public CameraSource.Builder getCameraSourceBuilder(BarcodeDetector detector) {
    // Returned unbuilt so the presenter can set facing, preview size, frame rate and autofocus
    // before building.
    return new CameraSource.Builder(getApplicationContext(), detector);
  }

  @Override
  public void finishActivityWithResult(String value) {
    Intent intent = new Intent();
    intent.putExtra(CAPTURED_QR_CODE_VALUE, value);
    setResult(CAPTURED_QR_CODE_REQUEST, intent);
    finishActivity();
  }

  @Override
  public void requestCameraPermission(
      QrCaptureContract.PermissionRequestCallback permissionRequestCallback) {
    // Stored before requesting so the answer can reach it; a second request before the first is
    // answered replaces it.
    this.permissionRequestCallback = permissionRequestCallback;
    requestPermissions(new String[] {Manifest.permission.CAMERA}, REQUEST_CODE_CAMERA_PERMISSION);
  }
}
