/*
 * Pairs the package-private interfaces through which PushMessagingService (the View) and its
 * presenter call each other.
 */
package com.app.q2.modules.push.q2_push_service.firebase;

import com.google.firebase.messaging.RemoteMessage;

public class PushMessagingServiceContract {

    interface View {
        void createNotificationChannel(String channelName, String channelDescription);
        void notifyUser(RemoteMessage remoteMessage);
    }

    interface Presenter {
        void onFcmMessageReceived(RemoteMessage remoteMessage);
        void onFcmTokenGenerated(String token);
    }

}
