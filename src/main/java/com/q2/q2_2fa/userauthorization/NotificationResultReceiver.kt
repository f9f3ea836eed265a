/*
 * Handles the authorize and deny actions tapped on a two-factor notification. onReceive reads the
 * message and the notification id from the intent extras. It posts true for ACTION_AUTHORIZED or
 * false for ACTION_DENIED through TwoFactorAuthService, then cancels the notification.
 */
package com.q2.q2_2fa.userauthorization

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.q2.q2_2fa.data.Q22faRemoteMessage
import com.q2.q2_2fa.service.TwoFactorAuthService
import logging.LogHolder

class NotificationResultReceiver : BroadcastReceiver() {

    companion object {
        const val ACTION_AUTHORIZED = "com.q2.q2_2fa.userauthorization.action_authorized"
        const val ACTION_DENIED = "com.q2.q2_2fa.userauthorization.action_denied"
        const val NOTIFICATION_ID = "com.q2.q2_2fa.userauthorization.notification_id"
        /**
         * This is the same key string as UserAuthorizationActivity.REMOTE_MESSAGE.
         */
        const val REMOTE_MESSAGE = "com.q2.q2_2fa.userauthorization.remote_message"
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        LogHolder.logger.log("SAC quick action received")
        val remoteMessage = intent?.extras?.get(REMOTE_MESSAGE) as Q22faRemoteMessage
        val notificationId = intent?.extras?.getInt(NOTIFICATION_ID)

        // Any other action posts nothing, but the notification is still cancelled below.
        when (intent?.action) {
            ACTION_DENIED -> TwoFactorAuthService.postAuthorizationResponse(false, remoteMessage)
            ACTION_AUTHORIZED -> TwoFactorAuthService.postAuthorizationResponse(true, remoteMessage)
        }


        // notificationId is null only when the intent or its extras are null; a missing id key
        // yields 0 from getInt.
        if (notificationId != null) {
            val notificationManager: NotificationManager = context?.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.cancel(notificationId)
            LogHolder.logger.log("Cancel called for notification $notificationId")
        }
    }
}
