/*
 * Handles "pushV1" web messages by parsing them into a PushExtensionItem and sending enroll,
 * unenroll or getEnrollment to the PushManager module from MobModuleStore. The callback id of the
 * latest message is kept in enrollCallbackId and reused by the replies that come later from
 * onPushInit and the unenroll callback. A newer message therefore changes where a pending reply
 * goes. Each reply is JSON with a status and a message, plus enrollment details when the status is
 * 0.
 */
package com.q2.app.core.web.push_notification.v1

import android.webkit.WebView
import com.bugsnag.android.Bugsnag
import com.bugsnag.android.BreadcrumbType
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonSyntaxException
import com.q2.app.core.models.PushExtensionItem
import com.q2.app.core.modules.MobModuleStore
import com.q2.app.core.modules.ModuleTypes
import com.q2.app.core.utils.login.UserCredentialsHolder
import com.q2.app.core.web.push_notification.PushNotificationExtension
import com.q2.module_interfaces.PushManager
import logging.LogHolder
import org.json.JSONException
import org.json.JSONObject

/*
    Extension to expose the ability for web app users to communicate with the PushManager module
 */

open class PushNotificationExtensionV1(webView: WebView) : PushNotificationExtension("pushV1", webView), PushManager.PushInitListener {
    /**
     * Status 0 empties the message and adds the enrollment data, dropping the passed text. Any
     * other status carries the passed message, e.g. {"status":1,"message":"Push is not enabled for
     * this app"}.
     */
    private fun createJSONResponse(status: Int, message: String?): JsonObject {
        val pushManager = MobModuleStore.getInstance().getModuleByType(PushManager::class.java, ModuleTypes.PUSH)
        val result = JsonObject()
        if (status == 0) {
            result.addProperty(CALLBACK_PARAM_STATUS, status)
            result.addProperty(CALLBACK_PARAM_MESSAGE, "")
            addEnrollmentData(result, pushManager)
        } else {
            result.addProperty(CALLBACK_PARAM_STATUS, status)
            result.addProperty(CALLBACK_PARAM_MESSAGE, message)
        }
        return result
    }

    /**
     * These values are read from PushManager when the reply is built, not from the arguments of
     * onPushInit.
     */
    private fun addEnrollmentData(result: JsonObject, pushManager: PushManager) {
        result.addProperty(CALLBACK_PARAM_NICKNAME, pushManager.deviceNickname)
        result.addProperty(CALLBACK_PARAM_FCM_TOKEN, pushManager.fcmToken)
        result.addProperty(CALLBACK_PARAM_DEVICE_STRING_V1, pushManager.pushDeviceID)
    }

    @Throws(JSONException::class)
    override fun onMessage(callbackId: Int, message: String) {
        val actionItem = extractPushExtensionItem(message)

        val data = actionItem?.data
        val jsonObject = if (data != null) JSONObject(data) else null

        // The id is stored before the null check, so even a message that fails to parse replaces
        // the stored callback id.
        enrollCallbackId = callbackId

        // No reply is posted for an unparseable message.
        if (actionItem == null) {
            LogHolder.logger.logMessage("PushExtensionItem is null")
            return
        }

        // Unknown actions are ignored and get no reply.
        when (actionItem.action) {
            "enroll" -> enroll(jsonObject)
            "unenroll" -> unenroll()
            "getEnrollment" -> getEnrollment()
        }
    }

    private fun extractPushExtensionItem(message: String): PushExtensionItem? {
        val gson = Gson()
        var actionItem: PushExtensionItem? = null
        try {
            actionItem = gson.fromJson(message, PushExtensionItem::class.java)
        } catch (e: Exception) {
            // Only parse errors are swallowed, yielding null. Any other exception is rethrown.
            if (e is JsonSyntaxException || e is JSONException) {
                LogHolder.logger.logException(e, "Exception parsing String {$message} into PushExtensionItem")
                Bugsnag.leaveBreadcrumb("Exception parsing string into PushExtensionItem", mapOf(
                        "message" to e.message,
                        "string" to message
                ), BreadcrumbType.ERROR)
                return actionItem
            } else {
                throw e
            }
        }
        return actionItem
    }

    /**
     * If there is no data, the nickname is null. If the data lacks "nickname", getString throws
     * and enrollment is retried with a null nickname. The result arrives later through onPushInit,
     * since this object is passed as the listener.
     */
    private fun enroll(jsonObject: JSONObject?) {
        val pushManager = MobModuleStore.getInstance().getModuleByType(PushManager::class.java, ModuleTypes.PUSH)
        val userCredentialsHolder = UserCredentialsHolder.getInstance()

        try {
            val nickname = jsonObject?.getString("nickname")
            pushManager.enroll(userCredentialsHolder.username, nickname, true, true, false, this)
        } catch (e: Exception) {
            pushManager.enroll(userCredentialsHolder.username, null, true, true, false, this)
        }
    }

    private fun getEnrollment() {
        val pushManager = MobModuleStore.getInstance().getModuleByType(PushManager::class.java, ModuleTypes.PUSH)
        // Replies at once: status 0 if push is enabled on the manager, otherwise 1.
        val result = createJSONResponse(if (pushManager.pushIsEnabled()) 0 else 1, "Push is not enabled for this app")
        postMessage(enrollCallbackId, result.toString())
    }

    private fun unenroll() {
        val pushManager = MobModuleStore.getInstance().getModuleByType(PushManager::class.java, ModuleTypes.PUSH)
        pushManager.unenroll { success, message ->
            if (enrollCallbackId > 0) {
                val result = createJSONResponse(if (success) 0 else 1, message)
                postMessage(enrollCallbackId, result.toString())
            }
        }
    }

    override fun onPushInit(status: Int, nickname: String?, fcmToken: String?, deviceId: String?, message: String?) {
        if (enrollCallbackId > 0) {
            val result = createJSONResponse(status, message)
            postMessage(enrollCallbackId, result.toString())
        }
    }

    /**
     * Stays 0 until the first message arrives.
     */
    private var enrollCallbackId: Int = 0
}
