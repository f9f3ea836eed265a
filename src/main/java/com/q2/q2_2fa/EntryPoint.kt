/*
 * Receives push messages for the SDK and takes only those tagged SAC_VIA_PUSH, turning each into
 * an authorization request. When the app is in the foreground, the request opens
 * UserAuthorizationActivity at once. Otherwise it is posted as a notification on the "sac" channel
 * built in _2FactorNotification. The constructor also stores the SdkUtils in the companion, for
 * code that has no EntryPoint instance.
 */
package com.q2.q2_2fa

import android.app.NotificationManager
import android.content.Context
import app.settings.AppSettings
import appstate.ForegroundChecker
import com.google.firebase.messaging.RemoteMessage
import com.q2.q2_2fa.data.Q22faRemoteMessage
import com.q2.q2_2fa.data.mapRemoteMessageTo2faMessage
import com.q2.q2_2fa.userauthorization.UserAuthorizationActivity
import com.q2.sdk_interfaces.PushReceiverModule
import com.q2.sdk_interfaces.SdkUtils
import ids.IdGenerator
import logging.Logger

// Logging tag
const val TAG = "2FA"

class EntryPoint(private val sdkUtils: SdkUtils) : PushReceiverModule {
    init {
        // Each new EntryPoint overwrites this shared value, and reading it before any instance
        // exists throws because it is lateinit.
        Companion.sdkUtils = sdkUtils
    }

    private fun showSACNotification(context: Context, message: Q22faRemoteMessage) {
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val notificationChannelName =
            context.getString(R.string._t_mob_android_sac_channel_name)
        // The channel is created before notify so that the notification's channel id always
        // exists.
        createSACNotificationChannel(notificationManager, notificationChannelName)
        // A fresh id per message keeps notifications, and the PendingIntents keyed on this id,
        // from replacing one another.
        val notificationId = IdGenerator.next()
        Logger.log("Creating notification id: $notificationId")
        notificationManager.notify(
            notificationId,
            createNotification(context, notificationId, message)
        )
    }

    override fun createNotificationChannel(context: Context, notificationManager: NotificationManager) {
        val notificationChannelName = context.getString(R.string._t_mob_android_sac_channel_name)
        createSACNotificationChannel(notificationManager, notificationChannelName)
    }

    override fun willConsumeNotification(context: Context, remoteMessage: RemoteMessage): Boolean {
        val remoteMessageMapped = mapRemoteMessageTo2faMessage(remoteMessage)
        // Returning false leaves messages with any other tag to other receivers.
        if (remoteMessageMapped.tag != "SAC_VIA_PUSH") return false
        Logger.forTag(TAG).log("q2_2fa is handling SAC_VIA_PUSH remote message.")
        val isInForeground = ForegroundChecker(AppSettings).isInForeground(context)
        if (isInForeground) {
            Logger.forTag(TAG).log("App is in the foreground, launching UserAuthorizationActivity...")
            val intent = UserAuthorizationActivity.getIntent(context, remoteMessageMapped)
            context.startActivity(intent)
        } else {
            Logger.forTag(TAG).log("App is not in the foreground, creating push notification...")
            showSACNotification(context, remoteMessageMapped)
        }
        // Both branches consume the message.
        return true
    }

    override fun onNewToken(token: String) { }

    companion object {
        lateinit var sdkUtils: SdkUtils
    }
}
