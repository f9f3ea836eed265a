/*
 * A full-screen capture screen built on the legacy Camera API: it opens the camera once permission
 * is held, shows the preview on a SurfaceView, and on a capture tap grabs one preview frame,
 * encodes it and stores it in CameraExtension.storage. Intent extras choose the on-screen texts
 * and whether a second, back-side shot follows the first. onResume, openCamera and the surface
 * callback set up the camera in that order, while onPause, onDestroy and surfaceDestroyed all tear
 * it down through cleanUpResources. When capture is complete the activity returns RESULT_OK with
 * an empty intent.
 */
package com.q2.app.core.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.Parameters;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.q2.app.core.R;
import com.q2.app.core.imaging.ImageProcessor;
import com.q2.app.core.web.CameraExtension;

import java.io.IOException;
import java.util.List;

public class CameraActivity extends AppCompatActivity {
	/**
	 * The width and height act as the upper bound for the preview size chosen in surfaceChanged;
	 * the compression value is handed to the image encoder.
	 */
	public static final int FINAL_IMAGE_HEIGHT = 1200;
	public static final int FINAL_IMAGE_WIDTH = 1600;
	public static final int FINAL_IMAGE_COMPRESSION = 30;

	public static final int CAMERA_REQUEST = 22;
	/**
	 * Display orientation in degrees, set on each surfaceChanged and passed to the encoder so
	 * stored images are rotated to match the screen.
	 */
	private int rotation = 0;
	private Context context;

	private Intent returnIntent;
	private Camera mCamera;
	/**
	 * True only while a preview is running and no frame has been requested; onClick checks it so
	 * each preview yields at most one capture.
	 */
	private boolean inPreview;
	private boolean touchFocus;
	private boolean oneAndDone;
	private boolean isFrontMode;
	private SurfaceView preview;
	private SurfaceHolder previewHolder;

	public CameraActivity() {
		returnIntent = new Intent();
		mCamera = null;
		inPreview = false;
		touchFocus = true;
		oneAndDone = false;
		isFrontMode = true;
		preview = null;
		previewHolder = null;
	}

	@Override
	protected void onCreate(Bundle state) {
		super.onCreate(state);
		context = this;
		setContentView(R.layout.activity_camera);

		preview = (SurfaceView) findViewById(R.id.surface);

		/**
		 * Determine if this dialog should close after a single photo
		 */
		Intent intentThatStartedThis = getIntent();
		// A missing extra counts as true, so by default the screen closes after one photo.
		oneAndDone = intentThatStartedThis.getBooleanExtra("oneAndDone", true);

		/**
		 * Determine whether this is launched as front or back mode
		 */
		isFrontMode = intentThatStartedThis.getBooleanExtra("frontMode", true);
		updateMode(isFrontMode);
	}

	@Override
	public void onResume() {
		// Without the permission a request is started and the camera is opened later in
		// onRequestPermissionsResult; with it, the null check keeps a resume from opening a second
		// camera.
		if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[]{android.Manifest.permission.CAMERA}, 1);
		} else if (mCamera == null) {
			openCamera();
		}
		super.onResume();
	}

	@Override
	public void onRequestPermissionsResult(
			int requestCode,
			String[] permissions,
			int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Opens the camera whatever grantResults holds; any failure goes through the delayed retry
		// in openCamera.
		openCamera();
	}

	@Override
	public void onPause() {

		/**
		 * Destroy and release the camera resource.
		 */
		cleanUpResources();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		cleanUpResources();
		super.onDestroy();
	}

	/**
	 * Called from onPause, onDestroy and surfaceDestroyed, so it must tolerate running twice;
	 * nulling mCamera is what lets onResume open the camera again.
	 */
	private void cleanUpResources() {
		if (previewHolder != null)
			previewHolder.removeCallback(surfaceCallback);

		if (mCamera != null) {
			mCamera.stopPreview();
			// cancelAutoFocus is wrapped because a camera with no focus in progress may throw, and
			// release must still run.
			try {
				mCamera.cancelAutoFocus();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mCamera.release();
			mCamera = null;
		}
		inPreview = false;
	}

	/**
	 * The surface callbacks are invoked by hand because on a resume the SurfaceView may already
	 * exist and would not report surfaceCreated again.
	 */
	private void openCamera() {
		try {
			mCamera = Camera.open();

			previewHolder = preview.getHolder();
			previewHolder.addCallback(surfaceCallback);

			surfaceCallback.surfaceCreated(previewHolder);
			surfaceCallback.surfaceChanged(previewHolder, 0, FINAL_IMAGE_WIDTH, FINAL_IMAGE_HEIGHT);

		} catch (Exception e) {

			/**
			 * Retry opening the camera after a short delay.
			 */
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						mCamera = Camera.open();

						previewHolder = preview.getHolder();
						previewHolder.addCallback(surfaceCallback);

						surfaceCallback.surfaceCreated(previewHolder);
						surfaceCallback.surfaceChanged(previewHolder, 0, FINAL_IMAGE_WIDTH, FINAL_IMAGE_HEIGHT);
					} catch (Exception e) {
						Toast.makeText(context, "Unable to connect to camera.", Toast.LENGTH_SHORT).show();
						finish();
					}
				}
			}, 1000);
		}
	}

	/*
	  Handles the surface that draws the camera viewfinder.
 	*/
	SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			Log.d("SurfaceCallback!!!", "surfacecreated");
			try {
				if (previewHolder != null) {
					mCamera.setPreviewDisplay(holder);
				}
			} catch (Throwable t) {
				Toast.makeText(CameraActivity.this, "Error starting camera", Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int maxWidth, int maxHeight) {
			// Parameters are read before anything else, so mCamera must already be open when this
			// runs.
			Parameters params = mCamera.getParameters();
			Log.d("SurfaceCallback!!!", "surfacechange");
			if (previewHolder.getSurface() == null) {
				return;
			}

			// stopPreview may throw when no preview is running yet, which is expected on the first
			// call and is ignored.
			try {
				mCamera.stopPreview();
			} catch (Exception e) {

			}

			try {
				mCamera.setPreviewDisplay(previewHolder);
			} catch (IOException e) {
				Toast.makeText(CameraActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
			}

			List<String> els = params.getSupportedFocusModes();
			boolean triggerAutoFocus = false;
			// Continuous focus needs no trigger; plain auto focus only focuses when autoFocus is
			// called, hence the flag.
			if ( els.contains(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				params.setFocusMode(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			} else if (els.contains(Parameters.FOCUS_MODE_AUTO)) {
				params.setFocusMode(Parameters.FOCUS_MODE_AUTO);
				triggerAutoFocus = true;
			}

			int bestWidth = 0;
			int bestHeight = 0;

			// Keeps the widest supported size that fits both bounds; with bounds 1600x1200 and
			// sizes 1920x1080, 1280x720 and 640x480, 1920 is too wide and 1280x720 wins. If
			// nothing fits, or a bound is zero, 0x0 is set.
			if (maxWidth != 0 && maxHeight != 0) {
				List<Camera.Size> sizes = params.getSupportedPreviewSizes();

				/**
				 * Now go over all of the sizes and find the best preview size that will fit
				 * within the max width and max height, while being as close to that as
				 * possible.
				 */
				for (Camera.Size currentSize : sizes) {
					if (currentSize.width <= maxWidth && currentSize.height <= maxHeight) {
						if (currentSize.width > bestWidth) {
							bestWidth = currentSize.width;
							bestHeight = currentSize.height;
						}
					}
				}
			}

			params.setPreviewSize(bestWidth, bestHeight);

			mCamera.setParameters(params);
			mCamera.startPreview();
			if (triggerAutoFocus) {
				mCamera.autoFocus(afCallback);
			}
			rotation = setCameraDisplayOrientation(CameraActivity.this, mCamera);
			inPreview = true;
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			// Losing the surface ends the whole capture screen rather than waiting for it to
			// return.
			cleanUpResources();
			finish();
		}
	};

	/**
	 * The focus result is not used; the callback exists only because autoFocus requires one.
	 */
	Camera.AutoFocusCallback afCallback = new AutoFocusCallback() {
		@Override
		public void onAutoFocus(boolean success, Camera camera) {
		}
	};

	/**
	 * Runs once per capture tap, on the frame requested by setOneShotPreviewCallback in onClick.
	 */
	Camera.PreviewCallback previewCll = new Camera.PreviewCallback() {
		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			if (data == null)
				return;
			camera.stopPreview();
			Parameters parameters = camera.getParameters();

			// Slot 0 is filled first and any later shot goes to slot 1, so a front-then-back
			// capture leaves front in storage[0] and back in storage[1].
			int i = CameraExtension.storage[0] == null ? 0 : 1;

			CameraExtension.storage[i] = ImageProcessor.EncodePreviewImage(data,
					parameters.getPreviewSize().height,
					parameters.getPreviewSize().width,
					rotation,
					FINAL_IMAGE_COMPRESSION);

			// After a front shot with oneAndDone false, the screen switches to back mode and
			// restarts the preview for the second photo; every other case returns.
			if (!oneAndDone && isFrontMode) {
				isFrontMode = false;
				inPreview = true;
				updateMode(isFrontMode);
				camera.startPreview();
			} else {

				setResult(RESULT_OK, returnIntent);

				finish();
				overridePendingTransition(0, android.R.anim.slide_out_right);
			}
		}
	};

	/**
	 * Clearing inPreview before requesting the frame makes extra taps do nothing until the frame
	 * callback restarts the preview.
	 */
	public void onClick(View view) {
		if (!inPreview)
			return;
		inPreview = false;
		mCamera.setOneShotPreviewCallback(previewCll);

	}

	/**
	 * Combines camera 0's sensor orientation with the screen rotation. Front example: sensor 270,
	 * screen 90 gives (270+90)%360=0, then (360-0)%360=0. Back example: sensor 90, screen 0 gives
	 * (90-0+360)%360=90.
	 */
	public static int setCameraDisplayOrientation(Activity activity, Camera camera) {
		int result;
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(0, info);

		int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
		int degrees = 0;
		switch (rotation) {
			case Surface.ROTATION_0:
				degrees = 0;
				break;
			case Surface.ROTATION_90:
				degrees = 90;
				break;
			case Surface.ROTATION_180:
				degrees = 180;
				break;
			case Surface.ROTATION_270:
				degrees = 270;
				break;
		}

		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			result = (info.orientation + degrees) % 360;
			result = (360 - result) % 360;  // compensate the mirror
		} else {  // back-facing
			result = (info.orientation - degrees + 360) % 360;
		}
		camera.setDisplayOrientation(result);
		return result;
	}

	/**
	 * This button is tapped to cancel the capture of another photograph.
	 */
	public void onCancel(View arg0) {
		finish();
	}

	/**
	 * Updates the mode (front/back) via changing the on-screen instructions etc
	 */
	protected void updateMode(boolean isFrontMode) {
		// Texts come from intent extras, with a front or back variant picked by the flag; a
		// missing extra leaves the matching view with null text.
		Intent callingIntent = getIntent();
		String helpText = callingIntent.getStringExtra("helpText");
		String captureButtonText = callingIntent.getStringExtra(isFrontMode ? "captureButtonTextFront" : "captureButtonTextBack");
		String cancelButtonText = callingIntent.getStringExtra("cancelButtonText");
		String overlayText = callingIntent.getStringExtra(isFrontMode ? "overlayTextFront" : "overlayTextBack");

		updateUIText(helpText, overlayText, captureButtonText, cancelButtonText, !isFrontMode);
	}

	/**
	 * Updates the UI text
	 */
	private void updateUIText(String helpText, String overlayText, String captureButtonText, String cancelButtonText, boolean showEndorsement) {
		TextView tvOverlay = (TextView) findViewById(R.id.overlayText);
		TextView tvHelpText = (TextView) findViewById(R.id.helpText);
		Button btnCapture = (Button) findViewById(R.id.captureButton);
		Button btnCancel = (Button) findViewById(R.id.cancelButton);
		tvOverlay.setText(overlayText);
		tvHelpText.setText(helpText);
		btnCapture.setText(captureButtonText);
		btnCancel.setText(cancelButtonText);

		// The endorsement note appears only in back mode and only when its string resource is not
		// empty.
		if (showEndorsement) {
			String backEndorsementText = getResources().getString(R.string._t_mob_rdc_camera_back_endorsement_message);
			if (!backEndorsementText.isEmpty()) {
				ConstraintLayout endorsementContainer = (ConstraintLayout) findViewById(R.id.endorsement_message_Container);
				endorsementContainer.setVisibility(View.VISIBLE);

				TextView endorsementMessageTextView = (TextView) findViewById(R.id.endorsement_message_TextView);
				endorsementMessageTextView.setText(R.string._t_mob_rdc_camera_back_endorsement_message);
			}
		}
	}

	/**
	 * Requires an open camera; mCamera is null after onPause until the camera is reopened.
	 */
	public void refocus(View view) {
		mCamera.autoFocus(afCallback);
	}
}
