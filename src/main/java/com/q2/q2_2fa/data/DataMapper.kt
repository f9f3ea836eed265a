/*
 * Turns either an Intent's string extras or an FCM message's data map into a Q22faRemoteMessage,
 * reading the same keys and applying the same fallbacks in both. A missing key and an empty value
 * are treated alike, so no field in the result is null. The device_id value is not a field of its
 * own but the single entry of the data map.
 */
package com.q2.q2_2fa.data

import android.content.Intent
import com.google.firebase.messaging.RemoteMessage

/**
 * For example, an intent with channel_id "" and no tag extra yields channelID SAC_NOTIFY_CH and
 * tag "".
 */
fun mapIntentTo2faMessage(intent: Intent): Q22faRemoteMessage {
    // channelID defaults to SAC_NOTIFY_CH, priority to PRIORITY_MAX and clickAction to
    // SAC_ACTIVITY. Every other field defaults to an empty string.
    return Q22faRemoteMessage(
        tag = if (!intent.getStringExtra("tag").isNullOrEmpty()) intent.getStringExtra("tag")!! else "",
        title = if (!intent.getStringExtra("title").isNullOrEmpty()) intent.getStringExtra("title")!! else "",
        body = if (!intent.getStringExtra("body").isNullOrEmpty()) intent.getStringExtra("body")!! else "",
        channelID = if (!intent.getStringExtra("channel_id").isNullOrEmpty())
            intent.getStringExtra("channel_id")!! else "SAC_NOTIFY_CH",
        priority = if (!intent.getStringExtra("notification_priority").isNullOrEmpty())
            intent.getStringExtra("notification_priority")!! else "PRIORITY_MAX",
        device_type = if (!intent.getStringExtra("device_type").isNullOrEmpty()) intent.getStringExtra("device_type")!! else "",
        data = mutableMapOf<String, String>().apply {
            // The device_id key is always put, and it holds "" when the extra is null or empty.
            put("device_id", if (!intent.getStringExtra("device_id").isNullOrEmpty()) intent.getStringExtra("device_id")!! else "")
        },
        clickAction = if (!intent.getStringExtra("click_action").isNullOrEmpty())
            intent.getStringExtra("click_action")!! else "SAC_ACTIVITY",
        authenticationCode = if (!intent.getStringExtra("authentication_code").isNullOrEmpty())
            intent.getStringExtra("authentication_code")!! else "",
        sessionGuid = if (!intent.getStringExtra("session_guid").isNullOrEmpty())
            intent.getStringExtra("session_guid")!! else ""
    )
}

/**
 * Applies the same mapping as mapIntentTo2faMessage to the FCM data payload only. For example,
 * data {tag=SAC_VIA_PUSH} gives tag SAC_VIA_PUSH, channelID SAC_NOTIFY_CH, an empty body and data
 * {device_id=""}.
 */
fun mapRemoteMessageTo2faMessage(remoteMessage: RemoteMessage): Q22faRemoteMessage {
    // Each key is read twice, once for the isNullOrEmpty check and once for the value, and the
    // second read is asserted non-null because the check has already excluded null.
    return Q22faRemoteMessage(
        tag = if (!remoteMessage.data["tag"].isNullOrEmpty()) remoteMessage.data["tag"]!! else "",
        title = if (!remoteMessage.data["title"].isNullOrEmpty()) remoteMessage.data["title"]!! else "",
        body = if (!remoteMessage.data["body"].isNullOrEmpty()) remoteMessage.data["body"]!! else "",
        channelID = if (!remoteMessage.data["channel_id"].isNullOrEmpty())
            remoteMessage.data["channel_id"]!! else "SAC_NOTIFY_CH",
        priority = if (!remoteMessage.data["notification_priority"].isNullOrEmpty())
            remoteMessage.data["notification_priority"]!! else "PRIORITY_MAX",
        device_type = if (!remoteMessage.data["device_type"].isNullOrEmpty()) remoteMessage.data["device_type"]!! else "",
        data = mutableMapOf<String, String>().apply {
            // As in the intent version, the data map holds only device_id, and an absent device_id
            // maps to "". No other data keys are copied into it.
            put("device_id", if (!remoteMessage.data["device_id"].isNullOrEmpty())
                remoteMessage.data["device_id"]!! else "")
        },
        clickAction = if (!remoteMessage.data["click_action"].isNullOrEmpty())
            remoteMessage.data["click_action"]!! else "SAC_ACTIVITY",
        authenticationCode = if (!remoteMessage.data["authentication_code"].isNullOrEmpty())
            remoteMessage.data["authentication_code"]!! else "",
        sessionGuid = if (!remoteMessage.data["session_guid"].isNullOrEmpty())
            remoteMessage.data["session_guid"]!! else ""
    )
}
