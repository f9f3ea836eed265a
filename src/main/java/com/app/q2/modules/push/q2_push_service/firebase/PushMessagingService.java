/*
 * Receives Firebase Cloud Messaging callbacks and forwards them to a
 * PushMessagingServicePresenter. The presenter calls back through notifyUser, which first offers
 * the message to every registered PushReceiverModule and shows a default high-priority
 * notification only if none consumes it. The webservice is created in the constructor, while the
 * presenter and its repository are only built in onCreate, so the message and token callbacks rely
 * on onCreate having run first.
 */
package com.app.q2.modules.push.q2_push_service.firebase;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.core.app.NotificationCompat;

import com.app.q2.modules.push.q2_push_service.R;
import com.app.q2.modules.push.q2_push_service.data.PushDataRepository;
import com.app.q2.modules.push.q2_push_service.data.PushDataRepositoryImpl;
import com.app.q2.modules.push.q2_push_service.networking.PushWebservice;
import com.app.q2.modules.push.q2_push_service.networking.PushWebserviceImpl;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.q2.app.q2_modules.SdkModuleStore;
import com.q2.sdk_interfaces.PushReceiverModule;

import logging.LogHolder;

public class PushMessagingService extends FirebaseMessagingService implements PushMessagingServiceContract.View {

    private PushWebservice webservice;
    private PushMessagingServiceContract.Presenter presenter;

    public PushMessagingService() {
        super();
        this.webservice = new PushWebserviceImpl();
    }

    /**
     * Builds an auto-cancelling notification with the default notification sound, and big-text
     * style so long bodies expand in full.
     */
    private Notification buildSecurityNotification(String title, String message) {
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle()
                .bigText(message)
                .setBigContentTitle(title);

        // Posts to the fixed "com.q2.sdk_interfaces.security_alerts" channel ID, not to the
        // package-name channel made in createNotificationChannel.
        return new NotificationCompat.Builder(this, "com.q2.sdk_interfaces.security_alerts")
                .setSmallIcon(R.drawable.status_icon)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setStyle(bigTextStyle)
                .build();
    }

    private void sendDefaultNotification(RemoteMessage remoteMessage) {
        NotificationManager notificationManager;

        try {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // The fixed ID 0 means each default notification replaces the one before it.
            notificationManager.notify(0, buildSecurityNotification(
                    remoteMessage.getNotification().getTitle(),
                    remoteMessage.getNotification().getBody()));
        } catch (NullPointerException ex) {
            ex.getMessage();
        }
    }

    @Override
    public void createNotificationChannel(String channelName, String channelDescription) {
        // The package name serves as the channel ID, so there is one such channel per app.
        String channelId = getApplicationContext().getPackageName();
        int importance = NotificationManager.IMPORTANCE_HIGH;
        NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
        channel.setDescription(channelDescription);
        channel.enableLights(true);
        channel.setLightColor(Color.RED);
        // Pattern is 0 ms wait, 1000 ms vibrate, 500 ms pause, 1000 ms vibrate.
        channel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
        channel.enableVibration(true);
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(channel);
    }

    @Override
    public void notifyUser(RemoteMessage remoteMessage) {
        // A receiver module that consumes the message suppresses the default notification
        for (PushReceiverModule module : SdkModuleStore.INSTANCE.getPushReceiverModuleList()) {
            if (module.willConsumeNotification(getApplicationContext(), remoteMessage)) {
                return;
            }
        }
        sendDefaultNotification(remoteMessage);
    }

    //region +Lifecycle

    @Override
    public void onCreate() {
        // Built here rather than in the constructor because the repository needs this service as
        // its Context.
        PushDataRepository pushDataRepository = new PushDataRepositoryImpl(this);
        this.presenter = new PushMessagingServicePresenter(this, pushDataRepository, this.webservice);
    }

    //endregion

    //region +FirebaseMessagingService

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        presenter.onFcmMessageReceived(remoteMessage);
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        // Logs only that a token arrived, not the token's value.
        LogHolder.tag("FCM_Token").log("New FCM token received");
        presenter.onFcmTokenGenerated(s);
    }

    //endregion

}
