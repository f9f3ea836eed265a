package com.q2.sdk_interfaces

import android.app.NotificationManager
import android.content.Context
import com.google.firebase.messaging.RemoteMessage

interface PushReceiverModule : SDKModule {
    fun onNewToken(token: String)
    /**
     * Abstract, so every push module must decide whether it takes a given message.
     */
    fun willConsumeNotification(context: Context, remoteMessage: RemoteMessage) : Boolean
    fun createNotificationChannel(context: Context, notificationManager: NotificationManager)

    /**
     * Enable and disable hooks default to no-ops, so modules override only the ones they need.
     */
    fun onPushEnabled() {
        // By default all things are ignored
    }

    fun onPushDisabled() {
        // By default all things are ignored
    }

    /**
     * Holds a constant channel id that notifications and channel creation can share.
     */
    object NotificationChannelId {
        /**
         * The notification channel `id` to be used for security alerts.
         */
        const val SECURITY_ALERTS: String = "com.q2.sdk_interfaces.security_alerts"
    }
}
