/*
 * Declares what an SDK module can ask of the host app: theme colors, fonts, settings and strings,
 * SSO content and config, page loads and JavaScript in the UUX web view, fragment and loading-view
 * display, event logging, and user, device, token and push details. Each instance carries the
 * SdkModuleConfig it was built with and must also implement Parcelable. Methods that take a
 * callback object return nothing, so their results come back only through that callback.
 */
package com.q2.sdk_interfaces

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Parcelable
import android.webkit.ValueCallback
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.q2.app.q2_modules.SdkModuleConfig
import org.json.JSONException
import org.json.JSONObject

abstract class SdkUtils(val sdkModuleConfig: SdkModuleConfig): Parcelable {
    /**
     * Declared to throw JSONException, so callers must be ready for it as well as for a null
     * result.
     */
    @Throws(JSONException::class)
    abstract fun getColor(colorName: String): String?

    abstract fun getFont(font: String): Typeface

    abstract fun getSetting(key: String): String?

    abstract fun getString(key: String): String?

    abstract fun getSSOContent(ssoIdentifier: Int, callback: SSOContentResponseCallback)

    abstract fun getQ2ConfigObject(callback: Q2ConfigResponseCallback)

    /**
     * Two variants split page loading by whether the user has logged on.
     */
    abstract fun loadPathInUuxViewBeforeLogon(path: String)
    abstract fun loadPathInUuxViewAfterLogon(path: String)

    /**
     * The callback type is nullable, so callers may pass null.
     */
    abstract fun runJavascriptInUUX(javascript: String, callback: ValueCallback<String>?)

    abstract fun showLoadingView()

    abstract fun hideLoadingView()

    abstract fun showFragment(fragment: Fragment)

    abstract fun hideFragment()

    abstract fun showDialogFragment(dialogFragment: DialogFragment)

    abstract fun logEvent(eventName: String, params: MutableMap<String, String>?)

    abstract fun getActivity(): Activity?

    abstract fun getApplication(): Application?

    abstract val applicationContext: Context?

    abstract fun getCurrentThemeName(): String

    @Throws(JSONException::class)
    abstract fun getCurrentTheme(): JSONObject

    abstract fun getCurrentUserId(): String?

    abstract fun getCurrentUserName(): String?

    abstract fun getUserDefinedDeviceName(): String

    abstract fun getDeviceID(): String

    abstract fun getBaseUrl(): String

    abstract fun getQ2Token(): String?

    abstract fun getUUXUrl(): String

    abstract fun getLaunchIntent(): Intent?

    abstract fun getSDKPushUtils(): SDKPushUtils

    abstract fun isSacViaPushAllowed(): Boolean
}
