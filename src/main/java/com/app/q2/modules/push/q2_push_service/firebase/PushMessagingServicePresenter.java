/*
 * Decides what the messaging service does with FCM events. An incoming message reaches the view's
 * notifyUser only while the repository reports push as enabled. A new token is saved locally, sent
 * to the webservice with the stored device settings, and then passed to every PushReceiverModule.
 */
package com.app.q2.modules.push.q2_push_service.firebase;

import com.app.q2.modules.push.q2_push_service.data.PushDataRepository;
import com.app.q2.modules.push.q2_push_service.networking.PushWebservice;
import com.google.firebase.messaging.RemoteMessage;
import com.q2.app.q2_modules.SdkModuleStore;
import com.q2.sdk_interfaces.PushReceiverModule;

public class PushMessagingServicePresenter implements PushMessagingServiceContract.Presenter {

    private PushMessagingServiceContract.View view;
    private PushWebservice webservice;
    private PushDataRepository pushDataRepository;

    PushMessagingServicePresenter(PushMessagingServiceContract.View view, PushDataRepository pushDataRepository, PushWebservice webservice) {
        this.pushDataRepository = pushDataRepository;
        this.webservice = webservice;
        this.view = view;
    }

    private void updatePushTargetForDevice(String token) {
        // Saved before the webservice call so the stored token matches the one just sent.
        pushDataRepository.saveFcmPushToken(token);
        webservice.updatePushTarget(
                pushDataRepository.getPushDeviceID(),
                token,
                pushDataRepository.getDeviceNickname(),
                pushDataRepository.pushIsEnabled(),
                pushDataRepository.getPushCategories(),
                null);
        for (PushReceiverModule module : SdkModuleStore.INSTANCE.getPushReceiverModuleList()) {
            module.onNewToken(token);
        }
    }

    @Override
    public void onFcmMessageReceived(RemoteMessage remoteMessage) {
        // When push is disabled the message is dropped, and neither receiver modules nor the
        // default notification see it.
        if (pushDataRepository.pushIsEnabled()) {
            view.notifyUser(remoteMessage);
        }
    }

    @Override
    public void onFcmTokenGenerated(String token) {
        updatePushTargetForDevice(token);
    }
}
