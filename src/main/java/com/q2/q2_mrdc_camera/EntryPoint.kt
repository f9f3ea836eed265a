/*
 * Launches RDCCameraActivity for a result when an ImageCapture caller starts a capture.
 */
package com.q2.q2_mrdc_camera

import android.app.Activity
import com.q2.module_interfaces.ImageCapture
import com.q2.q2_mrdc_camera.camera.RDCCameraActivity

class EntryPoint : ImageCapture {

    override fun start(activity: Activity, requestCode: Int, requiredCheckCapture: String) {
        // The outcome returns to the calling activity's onActivityResult, tagged with requestCode.
        activity.startActivityForResult(RDCCameraActivity.getIntent(activity,requiredCheckCapture), requestCode)
    }
}
