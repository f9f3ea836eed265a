/*
 * Implements SdkUtils for SDK modules by forwarding each request to app-wide singletons:
 * CoreApplication for context and activity, Settings for configuration, ServiceBuilder for network
 * calls, Theme and FontManager for styling, and MainActivity, WebFragment and ObserverBus for UI
 * work. The only state held here is the module config passed to the base class, and it is also the
 * only thing written to and read back from a Parcel. Some UI requests call MainActivity directly,
 * while others post events on the ObserverBus for other components to handle. Methods that use
 * MainActivity.mInstance, MainActivity.getInstance() or WebFragment.mWebView need those to exist
 * when they are called.
 */
package com.q2.app.core.modules.sdk

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.os.Parcel
import android.os.Parcelable
import android.webkit.ValueCallback

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment

import com.bugsnag.android.Bugsnag
import com.q2.app.core.CoreApplication
import com.q2.app.core.events.ObserverBus
import com.q2.app.core.events.core.RunJavascriptEvent
import com.q2.app.core.events.core.ShowLoadingEvent
import com.q2.app.core.events.network.WebNavigationEvent
import com.q2.app.core.modules.MobModuleStore
import com.q2.app.core.modules.ModuleTypes
import com.q2.app.core.online.WebFragment
import com.q2.app.core.ui.MainActivity
import com.q2.app.core.utils.Settings
import com.q2.app.core.utils.SystemUtils
import com.q2.app.core.utils.Utils
import com.q2.app.core.utils.login.UserCredentialsHolder
import com.q2.app.q2_modules.SdkModuleConfig
import com.q2.app.ws.ServiceBuilder
import com.q2.app.ws.ServiceCalls
import com.q2.module_interfaces.PushManager
import com.q2.q2_ui_components.theme.Theme
import com.q2.q2_ui_components.utils.Device
import com.q2.q2_ui_components.utils.FontManager
import com.q2.sdk_interfaces.Q2ConfigResponseCallback
import com.q2.sdk_interfaces.SDKPushUtils
import com.q2.sdk_interfaces.SSOContentResponseCallback
import com.q2.sdk_interfaces.SdkUtils

import analytics.AnalyticsEvent

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SdkUtilsImpl(sdkModuleConfig: SdkModuleConfig): SdkUtils(sdkModuleConfig) {

    /**
     * Rebuilds the object from the single config that writeToParcel writes; the non-null assertion
     * throws if the parcel holds null at that position.
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable(SdkUtilsImpl::class.java.classLoader)!!
    )

    /**
     * A getter with no backing field, so each access asks CoreApplication again instead of keeping
     * a context.
     */
    override val applicationContext: Context get() {
        return CoreApplication.getAppContext()
    }

    override fun getApplication(): Application {
       return CoreApplication.getApplication()
    }

    override fun getActivity(): Activity? {
        return CoreApplication.getCurrentActivity()
    }

    /**
     * A JSONException while reading settings is swallowed and returned as null, so callers cannot
     * tell a read error from a missing value.
     */
    override fun getSetting(name: String): String? {
        return try {
            Settings.getInstance().getSetting(applicationContext, name)
        } catch (ignore: JSONException) {
            null
        }
    }

    override fun getBaseUrl(): String {
        return Settings.getInstance().getBaseUrl(applicationContext)
    }

    override fun getLaunchIntent(): Intent {
        return Intent(applicationContext, MainActivity::class.java)
    }

    override fun getUUXUrl(): String {
        return Utils.constructUrl(applicationContext)
    }

    override fun getUserDefinedDeviceName(): String {
        return Device.getUserDefinedDeviceName(applicationContext)
    }

    override fun getQ2Token(): String? {
        return ServiceBuilder.getQ2Token()
    }

    override fun isSacViaPushAllowed(): Boolean {
        return Settings.getInstance().isSacViaPushAllowed(applicationContext)
    }

    /**
     * Asynchronous: the Retrofit call is enqueued and the result reaches the caller later, through
     * the callback only.
     */
    override fun getSSOContent(vendorId: Int, callback: SSOContentResponseCallback) {
        val mainService = ServiceBuilder.getMainService().create(ServiceCalls::class.java)
        mainService.getSSOContent(vendorId).enqueue(object : Callback<ResponseBody?> {

            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                try {
                    // A successful response reads its body and a failed one reads its error body.
                    // If neither stream is present, the caller gets an "Empty response" failure
                    // and the method returns early. For example, an HTTP 500 with an error body
                    // "denied" ends in onReceivingErrorContent("denied").
                    val inputStream= if (response.isSuccessful && response.body() != null) {
                         response.body()!!.byteStream()
                    } else if (response.errorBody() != null) {
                        response.errorBody()!!.byteStream()
                    } else {
                        callback.onFailure(Exception("Empty response"))
                        return
                    }

                    // Both use blocks close the stream once the whole body has been read as text.
                    inputStream.use { inputStream ->
                        val responseString: String = inputStream.bufferedReader().use { it.readText() }
                        if (response.isSuccessful) {
                            callback.onReceivingSSOContent(responseString)
                        } else {
                            callback.onReceivingErrorContent(responseString)
                        }

                    }
                } catch (exception: Exception) {
                    // Any exception raised while reading, including one thrown inside the callback
                    // methods above, is passed to the caller's onFailure and reported to Bugsnag.
                    callback.onFailure(exception)
                    Bugsnag.notify(exception)
                }
            }

            // Failures from Retrofit's own callback are passed straight to the caller and are not
            // reported to Bugsnag.
            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                callback.onFailure(t)
            }
        })
    }

    override fun getFont(id: String):Typeface {
        return FontManager.getFont(id)
    }


    override fun getCurrentUserName(): String? {
        return UserCredentialsHolder.getInstance().username
    }

    override fun getCurrentUserId(): String? {
        return UserCredentialsHolder.getInstance().userId
    }

    /**
     * Returns the ANDROID_ID from the system secure settings; the lint suppression is there
     * because this reads a hardware-linked identifier.
     */
    @SuppressLint("HardwareIds")
    override fun getDeviceID(): String {
        return android.provider.Settings.Secure.getString(
            applicationContext.contentResolver,
            android.provider.Settings.Secure.ANDROID_ID
        )
    }


    override fun getCurrentThemeName(): String {
        return Theme.getCurrentThemeName()
    }

    /**
     * Looks the id up in the current theme's colour JSON; a missing key gives null through
     * optString's fallback argument.
     */
    override fun getColor(id: String): String? {
        return getCurrentTheme().optString(id, null)
    }

    /**
     * Parses a new JSONObject on every call, so changing the returned object leaves the theme as
     * it was, and each getColor call parses the string again.
     */
    override fun getCurrentTheme(): JSONObject {
        return JSONObject(Theme.getThemeColorsAsJsonString(applicationContext))
    }

    /**
     * Resources are resolved by name in the app's package, where the merged resources of every
     * module live. Identifier 0 means no such string, so null is returned.
     */
    override fun getString(id: String): String? {
        val identifier: Int = MainActivity.getInstance().applicationContext.resources
            .getIdentifier(id, "string", MainActivity.getInstance().packageName)
        return if (identifier != 0) {
            MainActivity.getInstance().applicationContext.getResources().getString(identifier)
        } else {
            null
        }
    }

    override fun getQ2ConfigObject(callback: Q2ConfigResponseCallback) {
        SystemUtils.getQ2ConfigObject(callback)
    }

    /**
     * Each map entry becomes one event parameter. An empty or null map still sends the event with
     * no parameters.
     */
    override fun logEvent(eventName: String, data: MutableMap<String, String>?) {
        val eventBuilder = AnalyticsEvent(eventName)
        for (map in data.orEmpty()) {
            eventBuilder.putParam(map.key,map.value)
        }
        eventBuilder.send()
    }

    /**
     * The !! throws when no module of type PUSH is registered. Each call builds a new
     * Q2PushSdkUtils, which captures the push state as it is at that moment.
     */
    override fun getSDKPushUtils(): SDKPushUtils {
        val moduleByType: PushManager? = MobModuleStore.getInstance().getModuleByType(
            PushManager::class.java,
            ModuleTypes.PUSH
        )
        return Q2PushSdkUtils(moduleByType!!)
    }

    /**
     * Calls the same MainActivity method as showFragment, with the same second argument but a null
     * fragment.
     */
    override fun hideFragment() {
        MainActivity.mInstance.showSDkFragment(null, 4)
    }

    override fun showLoadingView() {
        // Posted through the main looper, so the event is sent from the UI thread whichever thread
        // calls this; hideLoadingView does the same with false.
        Handler(Looper.getMainLooper()).post {
            ObserverBus.getInstance().postToDefault(ShowLoadingEvent(true))
        }
    }

    override fun hideLoadingView() {
        Handler(Looper.getMainLooper()).post {
            ObserverBus.getInstance().postToDefault(ShowLoadingEvent(false))
        }
    }

    override fun showFragment(fragment: Fragment) {
        MainActivity.mInstance.showSDkFragment(fragment, 4)
    }

    override fun loadPathInUuxViewAfterLogon(path: String) {
        // Prefixes "#/" and loads the result as a subpage of the existing web view; for example,
        // path "accounts" becomes "#/accounts".
        WebFragment.mWebView.LoadSubPage("#/${path}")
    }

    /**
     * Unlike the after-logon variant, this passes the path unchanged, without "#/", and goes
     * through the event bus with the FULLSCREEN_LOAD_NO_FRAG_ACTIONS action.
     */
    override fun loadPathInUuxViewBeforeLogon(path: String) {
        ObserverBus.getInstance().postToDefault(
            WebNavigationEvent(
                path,
                WebNavigationEvent.WebNavigationAction.FULLSCREEN_LOAD_NO_FRAG_ACTIONS
            )
        )
    }

    override fun showDialogFragment(dialog: DialogFragment) {
        MainActivity.mInstance.showSDKDialogFragment(dialog)
    }

    /**
     * The JavaScript is not run here; it is posted as an event, and the callback, which may be
     * null, is carried with it.
     */
    override fun runJavascriptInUUX(javaScript: String, callback: ValueCallback<String>?) {
        ObserverBus.getInstance().postToDefault(RunJavascriptEvent(javaScript, callback))
    }

    /**
     * Writes only the module config, since everything else is looked up from singletons. This must
     * stay in step with the Parcel constructor, which reads back that one parcelable.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(sdkModuleConfig, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android's Parcelable handling looks for a static member named CREATOR, and naming the
     * companion object this way provides it.
     */
    companion object CREATOR : Parcelable.Creator<SdkUtilsImpl> {
        override fun createFromParcel(parcel: Parcel) = SdkUtilsImpl(parcel)

        override fun newArray(size: Int) = arrayOfNulls<SdkUtilsImpl>(size)
    }
}
