package com.q2.q2_mrdc_camera.checkconfirmation

import com.q2.q2_mrdc_camera.models.CapturedCheckImage

/**
 * Contract to communicate between the view and presenter layers of the check confirmation screen
 */
interface CheckConfirmationContract {

    /**
     * The view layer
     */
    interface View {
        /**
         * Closes the screen with the confirmed image as its result.
         */
        fun finishViewWithResult(capturedCheckImage: CapturedCheckImage)
        /**
         * The bytes of the image to show for confirmation.
         */
        fun loadPreviewImage(imageData: ByteArray)
    }

    /**
     * The presenter layer
     */
    interface Presenter {
        fun onImageConfirmed()
        fun onRetakeImage()
        fun onViewCreate()
    }
}
