package com.app.q2.modules.push.q2_push_service.utilities

import android.app.NotificationChannel
import android.app.NotificationManager
import android.os.Build
import com.q2.sdk_interfaces.PushReceiverModule

/**
 * Creates the channels the push service posts to itself; modules create their own.
 */
object NotificationChannelCreator {

    private const val SECURITY_CHANNEL_NAME = "Security Alerts"

    /**
     * The channel of the default notification; channels exist only from API 26.
     */
    fun createSecurityChannel(notificationManager: NotificationManager) {
        // Below API 26 there is no channel to create, and notifications are posted without one.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        // Calling again with the same ID keeps the existing channel. The system lets its name
        // change, but the app cannot change its importance once created.
        val channel = NotificationChannel(
            PushReceiverModule.NotificationChannelId.SECURITY_ALERTS,
            SECURITY_CHANNEL_NAME,
            NotificationManager.IMPORTANCE_HIGH
        )
        notificationManager.createNotificationChannel(channel)
    }
}
