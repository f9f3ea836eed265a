/*
 * Runs the camera step of a check capture: it binds a back-camera preview and still-image capture
 * with CameraX, and each tap on the preview focuses there and then takes a picture. Captured
 * frames go to the presenter, which drives the flow through the View methods here: the
 * confirmation screen, switching to the back side, help, resetting touch, and finishing. Results
 * return through onActivityResult and are handed back to the presenter with the required-capture
 * extra from the launching intent. Every exit goes through finishCheckCapture, which always sets
 * RESULT_OK and reports failure only through the error title and message extras.
 */
package com.q2.q2_mrdc_camera.camera

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.util.Size
import android.view.View
import android.view.accessibility.AccessibilityManager
import android.view.accessibility.AccessibilityNodeInfo

import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.FocusMeteringAction
import androidx.camera.core.FocusMeteringResult
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat

import com.bugsnag.android.BreadcrumbType
import com.bugsnag.android.Bugsnag
import com.google.common.util.concurrent.ListenableFuture
import com.q2.module_interfaces.ImageCapture.ImageCaptureError
import com.q2.q2_mrdc_camera.R
import com.q2.q2_mrdc_camera.checkconfirmation.CheckConfirmationActivity
import com.q2.q2_mrdc_camera.databinding.ActivityRdccameraBinding
import com.q2.q2_mrdc_camera.models.CapturedCheckImage
import com.q2.q2_mrdc_camera.rdchelp.RDCCameraHelp
import com.q2.q2_mrdc_camera.storage.ConfirmedCheckImages
import com.q2.q2_mrdc_camera.widgets.MRDCHelpModal
import com.q2.q2_ui_components.utils.Strings

import reporting.ErrorReport

import logging.LogHolder

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel

/**
 * Implements CoroutineScope itself, so coroutines launched on the activity use the Job, main
 * dispatcher and error handler built below.
 */
internal class RDCCameraActivity : AppCompatActivity(), RDCCameraContract.View, CoroutineScope {

    companion object {
        private const val TAG = "RDCCameraActivity"
        private const val REQUEST_CODE_IMAGE_CONFIRMATION = 0
        /**
         * Extra key for the nullable required-capture string; it is written by getIntent and read
         * both in onCreate and again in onActivityResult.
         */
        private const val REQUIRED_CHECK_CAPTURE = "com.q2.q2_mrdc_camera.required_check_capture"
        /**
         * Extra key under which onActivityResult reads the CapturedCheckImage from the
         * confirmation result.
         */
        const val ACTIVITY_RESULT_CAPTURED_IMAGE = "com.q2.q2_mrdc_camera.activity_result_captured_image"

        @JvmStatic
        fun getIntent(context: Context, requiredImageCapture: String?): Intent {
            return Intent(context, RDCCameraActivity::class.java).apply {
                putExtra(REQUIRED_CHECK_CAPTURE, requiredImageCapture)
            }
        }
    }

    //region Initializers
    private val coroutineExceptionHandler: CoroutineExceptionHandler = CoroutineExceptionHandler { _, throwable ->
        logError(throwable.message, throwable, null, TAG)
    }
    /**
     * The presenter is given this same context, so the single cancel in onDestroy cancels the Job
     * for work in both, and uncaught coroutine failures reach logError with TAG as their context.
     */
    override val coroutineContext: CoroutineContext =
        Job() +
        Dispatchers.Main +
        coroutineExceptionHandler

    /**
     * Built during construction, before onCreate, with this activity as its view and the
     * ConfirmedCheckImages store.
     */
    val presenter: RDCCameraContract.Presenter =
        RDCCameraPresenter(
            this,
            ConfirmedCheckImages,
            coroutineContext,
            Dispatchers.Main
        )

    // region Binding Shortcuts
    private lateinit var binding: ActivityRdccameraBinding
    // endregion

    // region CameraX Use Cases
    private var imageCapture: ImageCapture? = null
    private var camera: Camera? = null
    // endregion

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The permission check comes first: when it is denied, finishCheckCapture has already set
        // the result and called finish, so this returns before the layout is inflated or the
        // presenter is started.
        if (!isCameraPermissionsEnabled()) return
        Strings.getLanguageAndApply(this@RDCCameraActivity)

        binding = ActivityRdccameraBinding.inflate(layoutInflater)
        setContentView(binding.root)

        //Initialize presenter with requiredCheckCapture
        val requiredCheckCapture = intent.getStringExtra(REQUIRED_CHECK_CAPTURE)
        // A null extra is passed through unchanged when the launcher gave no required capture.
        presenter.onViewCreate(requiredCheckCapture)

        //Listen for button press on the help and cancel buttons
        binding.rdccameraCameraHelpButton.setOnClickListener(clickListener)
        // Both buttons share one listener that dispatches on view id.
        binding.rdccameraCameraCancelButton.setOnClickListener(clickListener)

        //Listen for tap from the user to focus the camera
        binding.rdccameraCameraTapToFocusPreviewView.onViewTouched = { x, y ->
            binding.rdccameraCameraTapToFocusPreviewView.isTouchDisabled = true
            focusCamera(x, y)
        }
        //Initialize Camera
        binding.rdccameraCameraTapToFocusPreviewView.cameraPreviewView.run {
            // Deferred with post so it runs after the preview view is attached, because
            // startCamera reads that view's display rotation, which is unavailable before
            // attachment.
            post {
                startCamera()
            }
        }
    }

    private val clickListener: View.OnClickListener = View.OnClickListener {
        // Ids other than the two buttons are ignored.
        when (it.id) {
            R.id.rdccamera_camera_help_button -> {
                presenter.onHelpButtonClicked()
            }
            R.id.rdccamera_camera_cancel_button -> {
                presenter.onModuleCanceled()
            }
        }
    }

    override fun onDestroy() {
        coroutineContext.cancel()
        super.onDestroy()
    }

    //region Camera

    private fun startCamera() {
        // The provider is fetched asynchronously; the listener below runs on the main thread once
        // it is ready, so get() there does not block.
        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)

        cameraProviderFuture.addListener(
            {
                // Used to bind the lifecycle of cameras to the lifecycle owner
                val cameraProvider = cameraProviderFuture.get()
                // Assigned before binding, so captureImage finds a non-null use case even if
                // binding then fails. The 1920x1080 size is a target that CameraX may adjust to a
                // supported size.
                imageCapture = ImageCapture
                    .Builder()
                    .setTargetRotation(binding.rdccameraCameraTapToFocusPreviewView.cameraPreviewView.display.rotation)
                    .setTargetResolution(Size(1920, 1080))
                    .build()
                // Select back camera as a default
                val cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA
                // unbindAll clears any earlier binding so this bind does not conflict with it;
                // bindToLifecycle ties the preview and capture use cases to this activity's
                // lifecycle. All three catch branches end the activity through
                // processCameraException and differ only in breadcrumb name.
                try {
                    // Unbind use cases before rebinding
                    cameraProvider.unbindAll()
                    // Bind use cases to camera
                    camera = cameraProvider.bindToLifecycle(
                        this,
                        cameraSelector,
                        buildCameraPreview(),
                        imageCapture
                    )
                } catch (exception: IllegalStateException) {
                    processCameraException("Lifecycle binding exception", exception)
                } catch (exception: IllegalArgumentException) {
                    processCameraException("Camera selector exception", exception)
                } catch (throwable: Exception) {
                    processCameraException("Exception in startCamera()", throwable)
                }
            }, ContextCompat.getMainExecutor(this)
        )
    }

    /**
     * Logs the message, leaves an error breadcrumb carrying it, then finishes with no files and
     * the generic camera-error title and message.
     */
    private fun processCameraException(breadcrumbName: String, exception: Exception) {
        LogHolder.tag(TAG).log(exception.message)
        Bugsnag.leaveBreadcrumb(breadcrumbName, object : HashMap<String, Any?>() {
            init {
                put("message", exception.message)
            }
        }, BreadcrumbType.ERROR)
        finishCheckCapture(
            frontFile = null,
            backFile = null,
            imageCaptureError = ImageCaptureError(
                title = getStringResource(R.string._t_mob_rdc_error_camera_error_title),
                message = getStringResource(R.string._t_mob_rdc_error_camera_error_message)
            )
        )
    }

    /**
     * Each call creates a new Preview that renders into the tap-to-focus view's surface.
     */
    private fun buildCameraPreview(): Preview {
        return Preview
            .Builder()
            .build().apply {
                setSurfaceProvider(binding.rdccameraCameraTapToFocusPreviewView.cameraPreviewView.surfaceProvider)
            }
    }

    private fun captureImage() {
        Log.d(TAG, "RDCCameraActivity::captureImage()")
        // Returns quietly while imageCapture is still null, i.e. before the provider listener has
        // run.
        val imageCapture = imageCapture ?: return

        // An in-memory capture whose callbacks run on the main thread; success hands the
        // ImageProxy to the presenter and failure hands it the exception.
        imageCapture.takePicture(
            ContextCompat.getMainExecutor(this),
            object : ImageCapture.OnImageCapturedCallback() {
                override fun onCaptureSuccess(image: ImageProxy) {
                    Log.d(TAG, "image capture successful")
                    presenter.onCheckImageCaptured(image)
                }

                override fun onError(exception: ImageCaptureException) {
                    Log.e(TAG, "image capture error ${exception.message}")
                    presenter.onImageCaptureFailed(exception)
                }
            }
        )
    }

    /**
     * Focuses the camera at the specified location using Camerax MeteringPoint abstraction. This allows the coordinates of the preview view to be converted
     * to camera sensor coordinates
     **/
    private fun focusCamera(x: Float, y: Float) {
        // x and y are the view-relative touch coordinates passed in by onViewTouched.
        val point = binding.rdccameraCameraTapToFocusPreviewView.cameraPreviewView.meteringPointFactory.createPoint(x, y)
        val action = FocusMeteringAction.Builder(point).build()
        val future: ListenableFuture<FocusMeteringResult> = camera?.cameraControl?.startFocusAndMetering(action)
            ?: return resetCamera()
        // The capture runs when the focus future completes, whether focusing succeeded or failed,
        // so a tap always leads to a picture. If camera is still null (binding not finished or
        // failed) there is no future and touch is re-enabled so the user can tap again.
        future.addListener(
            {
                captureImage()
            }, ContextCompat.getMainExecutor(this)
        )
    }

    /**
     * Returns false only on an explicit PERMISSION_DENIED, after ending the activity with the
     * missing-permission error.
     */
    private fun isCameraPermissionsEnabled(): Boolean {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
            finishCheckCapture(
                null, null,
                ImageCaptureError(
                    title = getStringResource(R.string._t_mob_rdc_error_missing_camera_permissions_title),
                    message = getStringResource(R.string._t_mob_rdc_error_missing_camera_permissions_message)
                )
            )
            return false
        }
        return true
    }

    @SuppressLint("SimpleDateFormat")
    override fun createOutputImageFile(): File {
        // The name resolves only to the second, so two calls within the same second return the
        // same path.
        val timeStamp: String = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        return File(rdcDir.path + File.separator + "IMG_$timeStamp.jpg")
    }

    /**
     * Every read checks for cache/rdc and creates it when missing; a failed mkdirs is only logged
     * and the directory is still returned.
     */
    override val rdcDir: File get() {
        val dir = File(cacheDir, "rdc")
        if (!dir.exists() && !dir.mkdirs()) {
            Log.e(TAG, "Required dir (${dir.path}) does not exist")
        }
        return dir
    }

    //endregion

    //region Check and Image Capture UI Flow

    private fun shouldShowRestrictiveEndorsementMessage(): Boolean {
        // An empty endorsement string turns the back-side endorsement message off.
        val endorsementMessage = resources.getString(R.string._t_mob_rdc_camera_back_endorsement_message)
        return endorsementMessage.isNotEmpty()
    }

    /**
     * Accessibility Selection of title After a short delay. (Accessibility Focus)
     */
    private fun accessibilitySelectTitleAfterDelay(context: Context?) {
        context ?: return
        // Focus is requested only when an accessibility service is enabled, and only after the 500
        // ms postDelayed delay, so a screen reader is moved to the header after it has changed.
        val accessibilityManager = context.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
        try {
            if (accessibilityManager.isEnabled) {
                Handler(Looper.getMainLooper())
                    .postDelayed({
                        binding.rdccameraCameraHeaderText
                            .performAccessibilityAction(
                                AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS,
                                null
                            )
                    }, 500) // show after short delay
            }
        } catch (exception: NullPointerException) {
            Log.e(TAG, exception.message!!)
        }
    }

    //endregion

    //region Presenter

    override fun getStringResource(id: Int): String = getString(id)

    /**
     * Request code 0; onActivityResult does not check the code, so any result with data is treated
     * as a confirmation result.
     */
    override fun showConfirmImageView(capturedImage: CapturedCheckImage) {
        val intent = CheckConfirmationActivity.getIntent(this, capturedImage)
        startActivityForResult(intent, REQUEST_CODE_IMAGE_CONFIRMATION)
    }

    /**
     * Changing the header to the back-view text is also what makes isCapturingFrontImage become
     * false.
     */
    override fun showCaptureBackImageView() {
        binding.rdccameraCameraHeaderText.setText(R.string._t_mob_rdc_camera_backview)
        binding
            .rdccameraCameraTapToFocusPreviewView
            .contentDescription = getString(R.string._t_mob_rdc_camera_tap_back)

        // When the endorsement string is non-empty, it replaces the tap-back prompt and the
        // notification icon is made visible.
        if (shouldShowRestrictiveEndorsementMessage()) {
            binding.rdccameraCameraCheckOverlayMessageGroup.checkOverlayMessage
                .setText(R.string._t_mob_rdc_camera_back_endorsement_message)
            binding.rdccameraCameraCheckOverlayMessageGroup.cameraNotificationImageView
                .visibility = View.VISIBLE
        } else {
            binding.rdccameraCameraCheckOverlayMessageGroup.checkOverlayMessage
                .setText(R.string._t_mob_rdc_camera_tap_back)
        }
        binding.rdccameraCameraTapToFocusPreviewView.cameraPreviewView.contentDescription =
            resources.getString(R.string._t_mob_rdc_camera_tap_back)
        // Run last, after the header text has been set.
        accessibilitySelectTitleAfterDelay(this)
    }

    /**
     * Touch is re-enabled here when focusing finds no camera, after every confirmation result, and
     * whenever the presenter asks.
     */
    override fun resetCamera() {
        // allow users to tap focus again on preview view
        binding.rdccameraCameraTapToFocusPreviewView.isTouchDisabled = false
    }

    /**
     * Reads a boolean resource, so the answer depends on which resource qualifier the device
     * matches.
     */
    override val isTabletDevice: Boolean get() =
        resources.getBoolean(R.bool.isTablet)

    override fun showHelpScreenForPhone() {
        startActivity(RDCCameraHelp.getIntent(this))
    }

    override fun showHelpScreenForTablet() {
        val modal = MRDCHelpModal()
        modal.show(supportFragmentManager, "MrdcHelpModal")
    }

    /**
     * Decided from the header text: true only while it equals the front-view string, so it depends
     * on the header set by showCaptureBackImageView.
     */
    override val isCapturingFrontImage: Boolean get() {
        return binding.rdccameraCameraHeaderText.text.toString() == getString(R.string._t_mob_rdc_camera_frontview)
    }

    //endregion

    protected override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        //regardless of the error code when the activity finishes reset the camera state to listen for tap to focus events
        resetCamera()

        // A null data intent skips the presenter entirely; only touch is reset.
        if (data != null) {
            //if there is a valid result process the captured checks
            val requiredCheckCapture = intent.getStringExtra(REQUIRED_CHECK_CAPTURE)
            // capturedCheck may be null if the result carries no image under this key, and it is
            // passed on to the presenter unchanged.
            val capturedCheck = data.getParcelableExtra<CapturedCheckImage>(ACTIVITY_RESULT_CAPTURED_IMAGE)
            presenter.onCheckConfirmationResult(capturedCheck, requiredCheckCapture)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * File is Serializable, so both files travel as Serializable extras; null files and a null
     * error leave those extras null. With an error such as a denied permission, both files are
     * null and only the title and message are set.
     */
    override fun finishCheckCapture(frontFile: File?, backFile: File?, imageCaptureError: ImageCaptureError?) {
        val intent = Intent().apply {
            putExtra(
                "com.q2.module_interface.rdccamera.intentresultkeys.image_result_front",
                frontFile
            )
            putExtra(
                "com.q2.module_interface.rdccamera.intentresultkeys.image_result_back",
                backFile
            )
            putExtra(
                "com.q2.module_interface.rdccamera.intentresultkeys.image_result_error_title",
                imageCaptureError?.title
            )
            putExtra(
                "com.q2.module_interface.rdccamera.intentresultkeys.image_result_error_message",
                imageCaptureError?.message
            )
        }
        // RESULT_OK is set even on failure, so the caller has to inspect the error extras; the
        // presenter is notified before finish.
        setResult(RESULT_OK, intent)
        presenter.onActivityFinish()
        finish()
    }

    /**
     * This function will log errors
     * @param errorMessage A message that describes the error condition
     * @param cause Optional exception that may have caused the error condition
     * @param imageCaptureErrorCode The error code known to the library
     * @param context Optional context string to attempt to allow developers to find the source of the error
     */
    override fun logError(
        errorMessage: String?,
        cause: Throwable?,
        imageCaptureErrorCode: Int?,
        context: String?
    ) {
        // Only non-null arguments become attributes: a call from the coroutine handler with a null
        // code adds the message, cause and TAG as errorContext, but no imageCaptureErrorCode.
        val errorReport = ErrorReport("error_image_capture")
        errorMessage?.let { errorReport.addAttribute("errorMessage", it) }
        cause?.let { errorReport.addAttribute("cause", it.toString()) }
        imageCaptureErrorCode?.let { errorReport.addAttribute("imageCaptureErrorCode", it.toString()) }
        context?.let { errorReport.addAttribute("errorContext", it) }
        errorReport.send()
        // The local log line prints every value, including those that are null.
        Log.e(TAG, "logging error from $context\nmessage: $errorMessage\ncause: $cause\nerror code: $imageCaptureErrorCode\ncontext: $context")
    }
    //endregion
}
