package com.q2.q2_mrdc_camera.camera

import android.graphics.Rect
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.ImageProxy
import com.q2.module_interfaces.ImageCapture
import com.q2.q2_mrdc_camera.models.CapturedCheckImage
import java.io.File

/**
 * Contract to communicate between the view and presenter layers of the RDC module
 */
internal interface RDCCameraContract {

    /**
     * The view layer
     *
     * @property[isCapturingFrontImage] true if the user is currently attempting
     * to capture the front image of the check and false otherwise
     */
    interface View {
        /**
         * Chooses which side a capture becomes: true gives check side 0 (front), false gives side
         * 1 (back).
         */
        val isCapturingFrontImage: Boolean
        val isTabletDevice: Boolean
        val rdcDir: File

        /**
         * Called on the IO dispatcher, not the main thread, when a captured frame is written to
         * disk.
         */
        fun createOutputImageFile(): File
        fun getStringResource(resId: Int): String
        /**
         * Null images mean that side was not confirmed. A non-null error means capture ended
         * abnormally.
         */
        fun finishCheckCapture(frontImage: File?, backImage: File?, error: ImageCapture.ImageCaptureError? = null)
        fun showHelpScreenForTablet()
        fun showHelpScreenForPhone()
        fun showConfirmImageView(image: CapturedCheckImage)
        fun showCaptureBackImageView()
        fun logError(message: String?, throwable: Throwable? = null, code: Int? = null, source: String? = null)
        fun resetCamera()
    }

    /**
     * The presenter layer
     */
    interface Presenter {
        fun onActivityFinish()
        fun onCheckImageCaptured(image: ImageProxy)
        fun onExceptionCaught(throwable: Throwable)
        fun onCheckConfirmationResult(image: CapturedCheckImage?, requiredCheckCapture: String?)
        fun onHelpButtonClicked()
        fun onModuleCanceled()
        fun onImageCaptureFailed(exception: ImageCaptureException)
        /**
         * Returns a focus rectangle in the -1000..1000 space, 200 units wide and high, derived
         * from a tap in view pixels.
         */
        fun calculateFocusArea(x: Int, y: Int, width: Int, height: Int): Rect
        fun onModuleClosing()
        /**
         * Only the back-capture requirement changes the initial screen. Any other value, including
         * null, starts on the front image.
         */
        fun onViewCreate(requiredCheckCapture: String?)
    }
}
