package com.app.q2.modules.push.q2_push_service.data;

import com.app.q2.modules.push.q2_push_service.data.model.Q2PushCategories;

/**
 * Read/write access to the device's stored push registration for the service, the Firebase
 * service and its presenter.
 */
public interface PushDataRepository {
    String getPushUsername();

    String getDeviceNickname();

    String getFCMToken();

    String getPushDeviceID();

    boolean getPushEnabledForAccountAlerts();

    boolean getPushEnabledForSAC();

    boolean getPushEnabledForSecAlerts();

    long getPushLastModifiedDate();

    int getPushUserId();

    /**
     * False only while push still awaits its first setup. Push that was turned off still counts as
     * initialized.
     */
    boolean pushHasBeenInitialized();

    boolean pushIsEnabled();

    /**
     * The system's notification switch, separate from the app's stored push state.
     */
    boolean pushIsEnabledAtOS();

    /**
     * May be null; the per-category getters read null as disabled.
     */
    Q2PushCategories getPushCategories();

    void saveDeviceNickname(String nickname);

    void savePushCategories(Q2PushCategories pushCategories);

    void saveFcmPushToken(String token);
}
