/*
 * Decides what the user's choice means and loads the preview bytes for the view. onViewCreate
 * starts a coroutine on defaultDispatcher, reads the image file on ioDispatcher and passes the
 * bytes to the view. Confirm and retake both set isUserConfirmed on the shared CapturedCheckImage
 * instance and then finish the view. The dispatchers are constructor parameters with defaults, so
 * callers can pass other ones.
 */
package com.q2.q2_mrdc_camera.checkconfirmation

import com.q2.q2_mrdc_camera.models.CapturedCheckImage
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import java.io.File
import java.io.IOException
import kotlin.coroutines.CoroutineContext

class CheckConfirmationPresenter(
    private val view: CheckConfirmationContract.View,
    private val capturedCheckImage: CapturedCheckImage,
    override val coroutineContext: CoroutineContext,
    private val defaultDispatcher: CoroutineDispatcher = Dispatchers.Main,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) : CheckConfirmationContract.Presenter, CoroutineScope {

    override fun onImageConfirmed() {
        // This changes the instance that was passed in, and the same object is handed back to the
        // view.
        capturedCheckImage.isUserConfirmed = true
        view.finishViewWithResult(capturedCheckImage)
    }

    override fun onRetakeImage() {
        capturedCheckImage.isUserConfirmed = false
        view.finishViewWithResult(capturedCheckImage)
    }

    override fun onViewCreate() {
        launch(defaultDispatcher) {
            val file: File = capturedCheckImage.imageBytesFile
            val imageBytes: ByteArray = try {
                readImageFileAsync(file).await()
            } catch (e: IOException) {
                // An IOException ends the coroutine quietly, with no preview shown; exceptions of
                // other types are not caught here.
                return@launch
            }
            view.loadPreviewImage(imageBytes)
        }
    }

    /**
     * coroutineScope waits for its async child, so the Deferred returned here is already complete,
     * and a read failure is rethrown from this call.
     */
    private suspend fun readImageFileAsync(file: File): Deferred<ByteArray> = coroutineScope {
        async(ioDispatcher) { file.readBytes() }
    }

}
