/*
 * Drives the check-capture flow between the camera view and the stored check images. A captured
 * frame has its first plane's bytes copied and is then closed. The bytes are written to a new file
 * on the IO dispatcher, and the view is asked to show it for confirmation. The confirmation result
 * either stores the file by check side or deletes it. Once the required sides are present, the
 * view finishes with them; otherwise the view is told to capture the back. Errors, cancel and help
 * requests are passed to the view, and failures also end capture, returning whatever images are
 * already held.
 */
package com.q2.q2_mrdc_camera.camera

import android.graphics.Rect
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.ImageProxy
import com.q2.module_interfaces.ImageCapture
import com.q2.q2_mrdc_camera.R
import com.q2.q2_mrdc_camera.models.CapturedCheckImage
import com.q2.q2_mrdc_camera.storage.ConfirmedCheckImages
import java.io.File
import java.nio.ByteBuffer
import kotlin.coroutines.CoroutineContext
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/**
 * Default implementation of [RDCCameraContract.Presenter]
 *
 * This class contains the bulk of the camera's logic and is responsible for
 * handling user input and most of the camera functionality
 *
 * @property[view] the presenter's view layer
 * @property[defaultDispatcher] the default coroutine dispatcher, used for processing
 * items on a background thread
 */
internal class RDCCameraPresenter(private val view: RDCCameraContract.View,
                                  private val confirmedCheckImages: ConfirmedCheckImages,
          _coroutineContext: CoroutineContext,
                                  private val defaultDispatcher: CoroutineDispatcher
)
    : RDCCameraContract.Presenter, CoroutineScope {

    /**
     * Coroutines started with plain launch run in this injected context.
     */
    override val coroutineContext: CoroutineContext = _coroutineContext

    companion object {
        const val TAG = "RDCCameraPresenter"
    }

    /**
     * coroutineScope waits for its IO child, so callers suspend until the delete has run; the
     * Boolean result of delete is dropped.
     */
    private suspend fun deleteFile(file: File) = coroutineScope {
        launch(Dispatchers.IO) {
            file.delete()
        }
    }

    /**
     * A null or unrecognised requirement string gives false, so capture is never finished from a
     * confirmation result. For front_and_back both files must be present.
     */
    private fun isCheckCaptureRequirementMet(requiredCheckCapture: String?): Boolean {
        return when (requiredCheckCapture) {
            "com.q2.module_interfaces.rdccamera.requiredcheckcapture.back_capture" -> confirmedCheckImages.backCheckImage != null
            "com.q2.module_interfaces.rdccamera.requiredcheckcapture.front_capture" -> confirmedCheckImages.frontCheckImage != null
            "com.q2.module_interfaces.rdccamera.requiredcheckcapture.front_and_back_capture" -> (confirmedCheckImages.frontCheckImage != null) && (confirmedCheckImages.backCheckImage != null)
            else -> false
        }
    }

    /**
     * Any checkSide other than the two known constants stores nothing.
     */
    private fun saveConfirmedImage(image: CapturedCheckImage) {
        when (image.checkSide) {
            CapturedCheckImage.CHECK_SIDE_FRONT -> ConfirmedCheckImages.frontCheckImage = image.imageBytesFile
            CapturedCheckImage.CHECK_SIDE_BACK -> ConfirmedCheckImages.backCheckImage = image.imageBytesFile
        }
    }

    private fun toByteArray(buffer: ByteBuffer): ByteArray {
        // Rewinding sets the position to zero, so the whole buffer is copied even if it was read
        // before.
        buffer.rewind()
        val data = ByteArray(buffer.remaining())
        buffer.get(data)
        return data
    }

    /**
     * coroutineScope returns only after its async child finishes, so the returned Deferred is
     * already complete and await yields at once.
     */
    private suspend fun writeImageToFileAsync(bytes: ByteArray): Deferred<File> = coroutineScope {
        async(Dispatchers.IO) {
            val file = view.createOutputImageFile()
            file.writeBytes(bytes)
            file
        }
    }

    override fun onActivityFinish() {
        ConfirmedCheckImages.frontCheckImage = null
        ConfirmedCheckImages.backCheckImage = null
    }

    override fun onCheckConfirmationResult(image: CapturedCheckImage?, requiredCheckCapture: String?) {
        // A missing result is logged, and nothing is stored or shown.
        if (image == null) {
            view.logError(
                message = "Missing captured check image result",
                source = "$TAG::onCheckConfirmationResult"
            )
            return
        }
        if (image.isUserConfirmed) {
            saveConfirmedImage(image)
        } else {
            // A rejected image's file is deleted and never recorded.
            launch { deleteFile(image.imageBytesFile) }
        }
        // The check runs after storing, so confirming the last required side finishes at once. For
        // example, with front_and_back and only the front confirmed, the requirement is unmet and
        // the back view is shown. A rejected image with the requirement unmet calls nothing on the
        // view.
        if (isCheckCaptureRequirementMet(requiredCheckCapture)) {
            view.finishCheckCapture(frontImage = confirmedCheckImages.frontCheckImage,
                backImage = confirmedCheckImages.backCheckImage)
            return
        } else if (image.isUserConfirmed) {
            view.showCaptureBackImageView()
        }
    }

    override fun onCheckImageCaptured(image: ImageProxy) {
        val imageBuffer= image.planes[0].buffer
        val imageBytes = toByteArray(imageBuffer)
        // The proxy is closed right after its bytes are copied, before the slower file write.
        image.close()

        // The side is read now, at capture time, not after the write completes.
        val checkSide = if (view.isCapturingFrontImage) CapturedCheckImage.CHECK_SIDE_FRONT else CapturedCheckImage.CHECK_SIDE_BACK

        // File creation and the confirm-view call run off the injected context, on the given
        // background dispatcher.
        launch(defaultDispatcher) {
            val file = writeImageToFileAsync(imageBytes).await()
            val capturedImage = CapturedCheckImage(file, checkSide)
            view.showConfirmImageView(capturedImage)
        }
    }

    override fun onExceptionCaught(throwable: Throwable) {
        val imageCaptureError = ImageCapture.ImageCaptureError(
            title = view.getStringResource(R.string._t_mob_error_unexpected_error),
            message = view.getStringResource(R.string._t_mob_rdc_error_image_capture_generic)
        )
        view.logError(message = throwable.message,
            throwable = throwable,
            source = "$TAG::onExceptionCaught"
        )
        // Any exception ends capture with a generic error, passing along whatever images are
        // already held.
        view.finishCheckCapture(frontImage = confirmedCheckImages.frontCheckImage, backImage = confirmedCheckImages.backCheckImage, error = imageCaptureError)
    }

    override fun onHelpButtonClicked() {
        if (view.isTabletDevice) {
            view.showHelpScreenForTablet()
        } else {
            view.showHelpScreenForPhone()
        }
    }

    override fun onImageCaptureFailed(exception: ImageCaptureException) {
        val error = when (exception.imageCaptureError) {
            // camera closed error code
            3 -> {
                ImageCapture.ImageCaptureError(
                    title = view.getStringResource(R.string._t_mob_error_unexpected_error),
                    message = view.getStringResource(R.string._t_mob_rdc_error_camera_closed)
                )
            }
            else -> {
                ImageCapture.ImageCaptureError(
                    title = view.getStringResource(R.string._t_mob_error_unexpected_error),
                    message = view.getStringResource(R.string._t_mob_rdc_error_image_capture_generic)
                )
            }
        }
        // The raw error code is logged alongside the message so it can be traced.
        view.logError(message = exception.message,
            throwable = exception,
            source = "$TAG::onImageCaptureFailed",
            code = exception.imageCaptureError
        )
        view.finishCheckCapture(frontImage = confirmedCheckImages.frontCheckImage, backImage = confirmedCheckImages.backCheckImage, error = error)
    }

    override fun onModuleCanceled() {
        // Cancelling returns the current images without an error.
        view.finishCheckCapture(frontImage = confirmedCheckImages.frontCheckImage, backImage = confirmedCheckImages.backCheckImage)
    }

    override fun onModuleClosing() {
        confirmedCheckImages.resetCapturedImages()
    }

    /**
     * Maps a tap in view pixels to the -1000..1000 range and returns a 200-unit square, with its
     * top-left corner clamped to -1000..800 so the square stays in range. Example: x=540,
     * width=1080 gives 0.5*2000-1000=0, so the square is (0,0,200,200). x=1080 gives 1000, which
     * is clamped to 800, so the square is (800,...,1000,...).
     */
    override fun calculateFocusArea(x: Int, y: Int, width: Int, height: Int): Rect {
        val focusAreaSize = 200
        val start = -1000
        val end = 1000 - focusAreaSize
        val xNormal = (x / width.toFloat() * 2000 - 1000).toInt()
        val yNormal = (y / height.toFloat() * 2000 - 1000).toInt()
        val tapAreaLeft = min(max(xNormal, start), end)
        val tapAreaTop = min(max(yNormal, start), end)
        return Rect(
            //L, T, R, B coordinates
            tapAreaLeft, tapAreaTop,
            tapAreaLeft + focusAreaSize, tapAreaTop + focusAreaSize
        )
    }

    override fun onViewCreate(requiredCheckCapture: String?) {
        // For back-only capture the front step is skipped; any other value leaves the view's
        // initial state unchanged.
        if (requiredCheckCapture == "com.q2.module_interfaces.rdccamera.requiredcheckcapture.back_capture") {
            view.showCaptureBackImageView()
        }
    }
}
