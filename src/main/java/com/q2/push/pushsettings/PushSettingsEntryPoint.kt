/*
 * Opens the push settings screen for a host activity when the SDK starts this UI module; stopping
 * does nothing.
 */
package com.q2.push.pushsettings

import android.app.Activity
import com.q2.sdk_interfaces.SdkUtils
import com.q2.sdk_interfaces.UIModule
import org.json.JSONObject

/**
 * Entry point responsible for showing [PushSettingsActivity]
 */
class PushSettingsEntryPoint(
    private val sdkUtils: SdkUtils
) : UIModule {
    override fun start(activity: Activity?, jsonObject: JSONObject?, reqcode: Int) {
        // With a null activity nothing is started.
        activity?.apply {
            startActivityForResult(
                PushSettingsActivity.createIntent(applicationContext, sdkUtils),
                1)
        }

    }
    override fun stop() { }
}
