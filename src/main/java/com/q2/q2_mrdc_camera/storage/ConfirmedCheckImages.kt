/*
 * Process-wide holder for the confirmed front and back check image files. resetCapturedImages
 * clears both to null.
 */
package com.q2.q2_mrdc_camera.storage

import java.io.File

object ConfirmedCheckImages {
    var frontCheckImage: File? = null
    var backCheckImage: File? = null

    fun resetCapturedImages() {
        frontCheckImage = null
        backCheckImage = null
    }
}
