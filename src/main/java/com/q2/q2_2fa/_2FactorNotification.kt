/*
 * Builds the 2FA authorization notification and its high-importance channel. Tapping the
 * notification opens UserAuthorizationActivity with the message. Its two action buttons broadcast
 * an authorized or a denied intent to NotificationResultReceiver, each carrying the notification
 * id and the message. Every PendingIntent uses the notification id as its request code, so a later
 * notification does not overwrite the extras of an earlier one.
 */
package com.q2.q2_2fa

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import com.q2.q2_2fa.data.Q22faRemoteMessage
import com.q2.q2_2fa.userauthorization.NotificationResultReceiver
import com.q2.q2_2fa.userauthorization.UserAuthorizationActivity

/**
 * The builder and the channel share this id, so notifications land on the channel created below.
 */
const val SAC_NOTIFICATION_CHANNEL_ID = "sac"

fun createNotification(
    context: Context,
    notificationId: Int,
    remoteMessage: Q22faRemoteMessage
): Notification {
    // The notification id as request code keeps each notification's message in its own
    // PendingIntent.
    val tapIntent = PendingIntent.getActivity(
        context,
        notificationId,
        UserAuthorizationActivity.getIntent(context, remoteMessage),
        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    )

    // The body is used both as the collapsed text and in the expanded big-text style, so long
    // messages can be read in full.
    val bodyText = remoteMessage.body

    // PRIORITY_MAX matters only before Android O; from O on, the channel's IMPORTANCE_HIGH decides
    // how the notification is shown.
    return NotificationCompat
        .Builder(context, SAC_NOTIFICATION_CHANNEL_ID)
        .setContentText(bodyText)
        .setStyle(NotificationCompat.BigTextStyle().bigText(bodyText))
        .setContentIntent(tapIntent)
        .setAutoCancel(true)
        .setSmallIcon(R.drawable.status_icon)
        .setPriority(NotificationCompat.PRIORITY_MAX)
        .addAction(
            0,
            context.getString(R.string._t_mob_two_factor_auth_quick_action_authorized),
            createUserAuthorizedQuickActionIntent(context, notificationId, remoteMessage)
        )
        .addAction(
            0,
            context.getString(R.string._t_mob_two_factor_auth_quick_action_denied),
            createUserDeniedQuickActionIntent(context, notificationId, remoteMessage)
        )
        .build()
}

/**
 * Creating a channel whose id already exists does not add a second channel, so this can run before
 * every notification.
 */
@RequiresApi(Build.VERSION_CODES.O)
fun createSACNotificationChannel(
    notificationManager: NotificationManager,
    channelName: String
) {
    val notificationChannel = NotificationChannel(
        SAC_NOTIFICATION_CHANNEL_ID,
        channelName,
        NotificationManager.IMPORTANCE_HIGH
    ).apply {
        enableLights(true)
        lightColor = Color.RED
        enableVibration(true)
    }
    notificationManager.createNotificationChannel(notificationChannel)
}

private fun createUserAuthorizedQuickActionIntent(
    context: Context,
    notificationId: Int,
    remoteMessage: Q22faRemoteMessage
): PendingIntent {
    val intent = Intent(context, NotificationResultReceiver::class.java)
    // The authorize and deny intents share the notification id as request code but differ in
    // action, so they remain separate PendingIntents, and each notification keeps its own.
    intent.action = "com.q2.q2_2fa.userauthorization.action_authorized"
    // Tells the receiver which notification the button came from.
    intent.putExtra("com.q2.q2_2fa.userauthorization.notification_id", notificationId)
    intent.putExtra(NotificationResultReceiver.REMOTE_MESSAGE, remoteMessage)
    // FLAG_UPDATE_CURRENT replaces the extras of a matching PendingIntent with these, and
    // FLAG_IMMUTABLE stops anyone who holds the PendingIntent from altering its intent.
    return PendingIntent
        .getBroadcast(
            context,
            notificationId,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
}

private fun createUserDeniedQuickActionIntent(
    context: Context,
    notificationId: Int,
    remoteMessage: Q22faRemoteMessage
): PendingIntent {
    val intent = Intent(context, NotificationResultReceiver::class.java)
    // The receiver tells the denied button from the authorized one by this action.
    intent.action = "com.q2.q2_2fa.userauthorization.action_denied"
    intent.putExtra("com.q2.q2_2fa.userauthorization.notification_id", notificationId)
    intent.putExtra(NotificationResultReceiver.REMOTE_MESSAGE, remoteMessage)
    return PendingIntent
        .getBroadcast(
            context,
            notificationId,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
}
