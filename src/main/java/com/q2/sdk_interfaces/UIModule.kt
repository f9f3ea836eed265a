package com.q2.sdk_interfaces

import android.app.Activity
import org.json.JSONObject

/**
 * A module that shows its own screen. SdkModuleStore builds a new instance for every start; the
 * result comes back to the caller's activity under the given request code. Callers may pass no
 * data.
 */
interface UIModule : SDKModule {
    /**
     * Activity and data may both be null; the result arrives under requestCode.
     */
    fun start(activity: Activity?, data: JSONObject?, requestCode: Int)

    fun stop()
}
