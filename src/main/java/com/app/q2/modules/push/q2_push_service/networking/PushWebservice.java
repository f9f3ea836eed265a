/*
 * Declares the asynchronous push-target calls. Each takes the device string and reports through a
 * callback. Lookups, creates, updates and undeletes share PushTargetCallback, while delete uses
 * its own callback that also carries a message.
 */
package com.app.q2.modules.push.q2_push_service.networking;

import com.app.q2.modules.push.q2_push_service.data.model.Q2PushCategories;
import com.q2.app.ws.models.PushResponseEntity;

/**
 * The server's push targets, one per device string. A null callback drops the outcome.
 */
public interface PushWebservice {
    void getPushTargetForDeviceID(String deviceId, PushTargetCallback callback);

    /**
     * Takes no enabled flag, unlike update and undelete.
     */
    void createPushTarget(String deviceId, String fcmToken, String nickname, Q2PushCategories categories, PushTargetCallback callback);

    void updatePushTarget(String deviceId, String fcmToken, String nickname, boolean enabled, Q2PushCategories categories, PushTargetCallback callback);

    void undeletePushTarget(String deviceId, String fcmToken, String nickname, boolean enabled, Q2PushCategories categories, PushTargetCallback callback);

    void deletePushTarget(String deviceId, DeletePushTargetsCallback callback);

    interface PushTargetCallback {
        void onSuccess(PushResponseEntity pushTarget);

        /**
         * The server has no target for this device.
         */
        void onDeviceNotFound();

        void onFailure(String message);
    }

    interface DeletePushTargetsCallback {
        /**
         * The target may be null when the reply has no body or no data.
         */
        void onSuccess(PushResponseEntity pushTarget, String message);

        void onFailure(String message);
    }
}
