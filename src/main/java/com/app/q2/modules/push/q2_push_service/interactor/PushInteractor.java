/*
 * Declares the push-registration operations for this device: enabling, disabling, deleting and
 * syncing with the server, each reporting through PushCallBack. It also offers a synchronous read
 * of the stored registration.
 */
package com.app.q2.modules.push.q2_push_service.interactor;

import com.app.q2.modules.push.q2_push_service.data.model.PushRegistration;
import com.app.q2.modules.push.q2_push_service.data.model.Q2PushCategories;

public interface PushInteractor {
    void enablePush(String fcmToken, String deviceNickname, String username, Q2PushCategories categories, PushCallBack pushCallBack);

    void disablePush(PushCallBack pushCallBack);

    void deletePush(PushCallBack pushCallBack);

    PushRegistration getCurrentPushRegistration();

    void syncPush(String username, PushCallBack pushCallBack);

    interface PushCallBack {
        void onSuccess();

        void onFailure(String message);
    }
}
