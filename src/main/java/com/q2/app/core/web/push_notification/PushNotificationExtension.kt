/*
 * Serves as the abstract base for push notification web extensions. It registers the extension
 * under the given name and holds the JSON key names that subclasses use when they build callback
 * replies.
 */
package com.q2.app.core.web.push_notification

import android.webkit.WebView
import com.q2.module_interfaces.BaseExtension

abstract class PushNotificationExtension(
        name: String,
        webView: WebView,
) : BaseExtension(name, webView) {

    protected val CALLBACK_PARAM_STATUS = "status"
    protected val CALLBACK_PARAM_MESSAGE = "message"
    protected val CALLBACK_PARAM_FCM_TOKEN = "fcmToken"
    protected val CALLBACK_PARAM_NICKNAME = "nickname"
    protected val CALLBACK_PARAM_DEVICE_STRING = "deviceString"
    /**
     * The v1 reply puts the push device ID under this key.
     */
    protected val CALLBACK_PARAM_DEVICE_STRING_V1 = "q2PushToken"
    protected val CALLBACK_PARAM_ACCOUNT_ALERTS_ENABLED = "useForAlerts"
    protected val CALLBACK_PARAM_SEC_ALERTS_ENABLED = "useForSecAlerts"
    protected val CALLBACK_PARAM_SAC_ALERTS_ENABLED = "useForSac"
    protected val CALLBACK_PARAM_PUSH_ENABLED_ON_DEVICE = "enabled"
}
